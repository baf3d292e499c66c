/*
 * Opens the settings tab, index 4, before each test and checks the version text, the rate entry
 * and the share entry. alert() reads the alert image on the fifth tab's indicator in the main
 * screen's tab widget.
 */
package com.norraro.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norraro.musicplayer.host.AppHost;
import com.norraro.musicplayer.setting.SettingManager;
import com.yello.musicplayer.R;

import org.junit.Before;
import org.junit.Test;

public class SettingsTest extends AppTestBase {
    private TabSettingActivity settings;

    @Before
    public void openSettings() {
        startApp();
        main.showTab(4);
        AppHost.step();
        settings = AppHost.find(TabSettingActivity.class);
    }

    private View alert() {
        return main.getTabWidget().getChildTabViewAt(4).findViewById(R.id.img_alert);
    }

    @Test
    public void theVersionIsShown() {
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void rateOpensTheStorePageAndClearsTheAlert() {
        // The alert is visible before rating. Clicking rate sends a view intent for the store
        // page, sets the rate flag, hides the alert and switches the indicator to a chevron.
        assertEquals(View.VISIBLE, alert().getVisibility());
        click(settings.findViewById(R.id.layout_rate_me));
        Intent store = AppHost.externalIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.yello.musicplayer", store.getDataString());
        assertTrue(SettingManager.getRateApp(app));
        assertEquals(View.GONE, alert().getVisibility());
        ImageView indicator = (ImageView) settings.findViewById(R.id.img_indicator);
        assertEquals(R.drawable.ic_chevron_right_grey600_36dp, shadowOf(indicator.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareSendsTheAppNameAndItsStoreLink() {
        click(settings.findViewById(R.id.layout_share));
        // The share arrives wrapped in an outer intent's EXTRA_INTENT. Its text is the app line
        // and the store link joined by a newline.
        Intent share = AppHost.externalIntents().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I listen to music with Music Player\n"
                + "https://play.google.com/store/apps/details?id=com.yello.musicplayer",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
