/*
 * Starts the app before each test and checks the main screen. Each of the five tabs must host the
 * expected screen, with the main screen as its parent. Clicking the explore search field must hide
 * the banner layout until a back key sent before the input method shows it again.
 */
package com.norraro.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.host.AppHost;
import com.norraro.musicplayer.view.VoleEditText;
import com.yello.musicplayer.R;

import org.junit.Before;
import org.junit.Test;

public class MainScreenTest extends AppTestBase {

    @Before
    public void open() {
        startApp();
    }

    @Test
    public void theFiveTabsHostTheirScreensUnderTheMainScreen() {
        Class<?>[] screens = { TabExploreActivity.class, TabDownloadActivity.class, TabSongsActivity.class,
                TabPlaylistActivity.class, TabSettingActivity.class };
        // Tab index i must match screens[i], so reordering the tabs means reordering this array.
        for (int i = 0; i < screens.length; i++) {
            main.showTab(i);
            AppHost.step();
            Activity screen = main.getCurrentActivity();
            assertSame(screens[i], screen.getClass());
            assertSame(main, screen.getParent());
        }
        // Even after all five tabs have been shown, the interstitial is expected to still be
        // unloaded.
        assertFalse(TotalDataManager.getInstance().getInterstitialApp().isLoaded());
    }

    @Test
    public void theBannerHidesWhileASearchIsEdited() {
        View banner = main.findViewById(R.id.layout_ads);
        VoleEditText search = (VoleEditText) AppHost.find(TabExploreActivity.class).findViewById(R.id.ed_seach);
        click(search);
        assertEquals(View.GONE, banner.getVisibility());
        // Back goes through onKeyPreIme as an ACTION_UP event, the call the framework makes before
        // the input method sees the key.
        search.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
