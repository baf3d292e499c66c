/*
 * Checks what ends with the app and what outlives its process. Leaving through back keys must stop
 * playback and clear the player data. Playlists, saved tracks, and finished and pending downloads
 * made in one run must be read back after restartProcess() and a new startApp(). Both tests drive
 * the screens through clicks and dialog items, and wait on the shared data managers where work
 * completes later.
 */
package com.norraro.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.host.AppHost;
import com.norraro.musicplayer.object.PlaylistObject;
import com.norraro.musicplayer.setting.SettingManager;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.norraro.musicplayer.soundclound.object.DownloadObject;
import com.yello.musicplayer.R;

import org.junit.Test;

import java.util.ArrayList;

public class PersistenceTest extends AppTestBase {

    @Test
    public void leavingTheAppStopsPlaybackAndReleasesItsData() {
        startApp();
        click(row(exploreList(), 2).findViewById(R.id.layout_root));
        waitFor(() -> SoundCloundDataMng.getInstance().getPlayer() != null
                && SoundCloundDataMng.getInstance().getPlayer().isPlaying());
        // The first back press leaves the player screen opened by the row click, and the playing
        // flag is expected to stay set.
        AppHost.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.step();
        assertTrue(SettingManager.getPlayingState(app));
        // Tab 2 is the songs tab. A back press from there finishes the main screen, after which
        // both flags are off and the player and its track list are null.
        main.showTab(2);
        AppHost.step();
        AppHost.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.step();
        assertTrue(main.isFinishing());
        assertFalse(SettingManager.getPlayingState(app));
        assertFalse(SettingManager.getOnline(app));
        assertNull(SoundCloundDataMng.getInstance().getPlayer());
        assertNull(SoundCloundDataMng.getInstance().getListPlayingTrackObjects());
    }

    @Test
    public void playlistsSavedTracksDownloadsAndSongsAreReadBackAtTheNextStart() throws Exception {
        startApp();
        // Menu item 2 on row 1 queues a download. Waiting until the downloaded list holds one
        // entry lets the later check find Broken Sky, id 1001, as a finished download.
        click(row(exploreList(), 1).findViewById(R.id.img_menu));
        clickDialogItem(2);
        waitFor(() -> TotalDataManager.getInstance().getListDownloadedObjects().size() == 1);
        main.showTab(3);
        AppHost.step();
        TabPlaylistActivity playlists = AppHost.find(TabPlaylistActivity.class);
        click(playlists.findViewById(R.id.btn_add_playlist));
        ((android.widget.EditText) org.robolectric.Shadows.shadowOf(latestDialog()).getView()).setText("Road trip");
        clickPositive();
        main.showTab(0);
        AppHost.step();
        // On row 2's menu, item 0 and then item 1 of the next dialog put that track, Blue Heart
        // with id 1002, into the second playlist, Road trip.
        click(row(exploreList(), 2).findViewById(R.id.img_menu));
        clickDialogItem(0);
        clickDialogItem(1);
        click(row(exploreList(), 3).findViewById(R.id.img_menu));
        clickDialogItem(2);
        TabDownloadActivity downloads = AppHost.find(TabDownloadActivity.class);
        // Pausing all once the first pending download has some progress is what leaves it stored
        // for id 1003 with status 0.
        waitFor(() -> TotalDataManager.getInstance().getListDownloadingObjects().get(0).getPercent() > 0);
        click(downloads.findViewById(R.id.btn_pause_all));

        // Everything asserted below is the state seen after restartProcess() and a fresh
        // startApp().
        restartProcess();
        startApp();
        TotalDataManager data = TotalDataManager.getInstance();
        ArrayList<PlaylistObject> saved = data.getListPlaylistObjects();
        // Two playlists are expected: the default one at index 0 and Road trip at index 1.
        assertEquals(2, saved.size());
        assertEquals("Road trip", saved.get(1).getName());
        assertEquals("Blue Heart", saved.get(1).getTrackObject(1002).getTitle());
        DownloadObject song = data.getListDownloadedObjects().get(0);
        assertEquals("Broken Sky", song.getName());
        assertEquals(1001, data.getListDownloadedTrackObjects().get(0).getId());
        DownloadObject pending = data.getListDownloadingObjects().get(0);
        assertEquals(1003, pending.getIdSong());
        assertEquals(0, pending.getStatusDownload());
        main.showTab(2);
        AppHost.step();
        ListView songs = (ListView) AppHost.find(TabSongsActivity.class).findViewById(R.id.list_downloaded_songs);
        assertEquals("Broken Sky", ((TextView) row(songs, 0).findViewById(R.id.tv_song)).getText().toString());
    }
}
