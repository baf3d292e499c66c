/*
 * Covers app start: a normal launch into the five main tabs with its data loaded; the dialog the
 * splash screen shows when the server supplies a redirect URL, with both answers; the installation
 * record sent for push registration; and a push-open broadcast that shows a web page. All tests
 * reach the same server through AppHost.server(), so anything a test sets on it has to be reset
 * afterwards.
 */
package com.norraro.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.host.AppHost;
import com.norraro.musicplayer.setting.SettingManager;
import com.yello.musicplayer.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StartTest extends AppTestBase {

    @After
    public void noRedirect() {
        // The server is shared across tests, so a redirect left set would bring its dialog into
        // later launches.
        AppHost.server().setRedirectUrl(null);
    }

    @Test
    public void startLoadsTheDataThenOpensTheMainTabs() {
        startApp();
        assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
        // The open counter reads 1 after this single launch.
        assertEquals(1, SettingManager.getNumberOpenApp(app));
        assertTrue(SettingManager.getOnline(app));
        TotalDataManager data = TotalDataManager.getInstance();
        assertTrue(data.isAllowDownload());
        // Six genres and a selected "us" country are what the loaded data must contain.
        assertEquals(6, data.getListGenreObjects().size());
        assertTrue(data.getCountryObject("us").isSelect());
        assertNotNull(data.getListPlaylistObjects());
        assertNotNull(data.getListDownloadedObjects());
        // The splash screen has finished and left the host stack once the tabs are open.
        assertNull(AppHost.find(SplashActivity.class));
    }

    @Test
    public void redirectUrlAskedFirstAndAcceptOpensItThenBackCloses() {
        AppHost.server().setRedirectUrl("http://example.org/new-version");
        AppHost.launch();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        // The main tabs stay unopened while the dialog is showing.
        assertNull(AppHost.find(TabMainActivity.class));
        clickPositive();
        // Accepting hands the URL to a browser. The host records intents for other packages
        // instead of starting them.
        Intent browser = AppHost.externalIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/new-version", browser.getDataString());
        SplashActivity splash = AppHost.find(SplashActivity.class);
        // Back on the splash screen after the browser intent finishes it, without going on to the
        // main tabs.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());
        assertNull(AppHost.find(TabMainActivity.class));
    }

    @Test
    public void redirectDeclinedClosesTheApp() {
        AppHost.server().setRedirectUrl("https://example.org/new-version");
        AppHost.launch();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        // Declining sends no intent and finishes the splash screen, which leaves no app activity
        // on the host stack.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppHost.externalIntents().isEmpty());
        assertNull(AppHost.find(SplashActivity.class));
        assertNull(AppHost.find(TabMainActivity.class));
    }

    @Test
    public void pushRegistrationSavesTheInstallationFields() throws Exception {
        Map<String, List<String>> installations = AppHost.server().getInstallations();
        // The ids that exist before the launch are copied, so the new installation can be told
        // apart from ones that earlier tests left on the shared server.
        Set<String> before = new HashSet<String>(installations.keySet());
        startApp();
        // The wait needs a second saved body for the new id, because the fields are read from the
        // body at index 1.
        waitFor(() -> installations.keySet().stream().anyMatch(id -> !before.contains(id)
                && installations.get(id).size() > 1));
        JSONObject saved = null;
        // If several new ids appear, the last one iterated is the one checked.
        for (String id : installations.keySet()) {
            if (!before.contains(id)) {
                saved = new JSONObject(installations.get(id).get(1));
            }
        }
        assertEquals("en", saved.getString("language"));
        assertEquals("US", saved.getString("country"));
        // WIFI is the type name that AppHost.setOnline gives the active network.
        assertEquals("WIFI", saved.getString("connectionType"));
        // Only the presence of these three fields is checked.
        assertTrue(saved.has("carrierName") && saved.has("systemVersion") && saved.has("platformType"));
    }

    @Test
    public void openedPushWithASiteShowsIt() {
        startApp();
        // The broadcast acts as an opened push: setPackage limits it to the app's own receivers,
        // and the site field in the data names the page to show.
        app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", "{\"alert\":\"News\",\"site\":\"http://example.org/news\"}"));
        waitFor(() -> AppHost.find(ShowUrlActivity.class) != null);
        WebView webView = (WebView) AppHost.find(ShowUrlActivity.class).findViewById(R.id.webview);
        // The shadow WebView records the last URL it was asked to load.
        assertEquals("http://example.org/news", shadowOf(webView).getLastLoadedUrl());
        // The page stays open and does not finish right away.
        assertFalse(AppHost.find(ShowUrlActivity.class).isFinishing());
    }
}
