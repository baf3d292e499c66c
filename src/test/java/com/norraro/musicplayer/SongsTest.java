/*
 * Checks the downloaded-songs tab end to end. Each test writes three downloaded songs before the
 * app starts, opens tab 2 of the main screen and drives its list through inherited helpers for row
 * clicks and dialog choices. The assertions then read the list adapter, the shared data managers,
 * the player and the intents AppHost records.
 */
package com.norraro.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.host.AppHost;
import com.norraro.musicplayer.object.PlaylistObject;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.norraro.musicplayer.soundclound.object.DownloadObject;
import com.yello.musicplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class SongsTest extends AppTestBase {
    private ListView songs;

    @Before
    public void openSongs() throws Exception {
        // The songs are written before startApp so they exist when the tab opens. The asserts
        // below match ids 2001, 2002 and 2003 to list positions 0, 1 and 2.
        writeDownloadedSongs(2001, 2002, 2003);
        startApp();
        main.showTab(2);
        // A host step runs the main looper so the tab switch takes effect before the tab's
        // activity is looked up.
        AppHost.step();
        songs = (ListView) AppHost.find(TabSongsActivity.class).findViewById(R.id.list_downloaded_songs);
    }

    /**
     * Reads the object straight from the adapter, so it follows the current filter: after
     * filtering to one song, position 0 is that song.
     */
    private DownloadObject song(int position) {
        return (DownloadObject) songs.getAdapter().getItem(position);
    }

    @Test
    public void theDownloadedSongsAreListedAndFilteredAsYouType() {
        assertEquals(3, songs.getAdapter().getCount());
        assertEquals("Song 2001", song(0).getName());
        EditText search = (EditText) AppHost.find(TabSongsActivity.class).findViewById(R.id.ed_seach);
        // The query differs in case from the name "Song 2002", so getting one row shows the filter
        // ignores case.
        search.setText("SONG 2002");
        // The count is polled through host steps, because the filtered list may arrive after
        // setText returns.
        waitFor(() -> songs.getAdapter().getCount() == 1);
        assertEquals(2002, song(0).getIdSong());
        // An empty query brings back all three songs.
        search.setText("");
        waitFor(() -> songs.getAdapter().getCount() == 3);
    }

    @Test
    public void aSongPlaysOfflineFromItsFile() {
        // With no active network, playback has to come from the local file, and the last assertion
        // checks this.
        AppHost.setOnline(false);
        // Row 1 is song 2002.
        click(row(songs, 1).findViewById(R.id.layout_root));
        waitFor(() -> SoundCloundDataMng.getInstance().getPlayer() != null
                && SoundCloundDataMng.getInstance().getPlayer().isPlaying());
        assertTrue(AppHost.top() instanceof PlayTrackActivity);
        assertEquals(2002, SoundCloundDataMng.getInstance().getCurrentTrackObject().getId());
        // toDataSource builds the same key that the shadow player stores, so a matching file path
        // compares equal.
        assertEquals(DataSource.toDataSource(song(1).getUrl()),
                shadowOf(SoundCloundDataMng.getInstance().getPlayer()).getDataSource());
    }

    @Test
    public void aSongAddedToAPlaylistThenDeletedLeavesFileAndPlaylist() throws Exception {
        // Menu item 0, then item 0 of the next dialog, add song 2001 to the first playlist, as the
        // next assertion checks.
        click(row(songs, 0).findViewById(R.id.img_menu));
        clickDialogItem(0);
        clickDialogItem(0);
        PlaylistObject favourites = TotalDataManager.getInstance().getListPlaylistObjects().get(0);
        assertTrue(favourites.isSongAlreadyExited(2001));
        // The path is read before deletion, because the row leaves the adapter afterwards.
        File file = new File(song(0).getUrl());

        click(row(songs, 0).findViewById(R.id.img_menu));
        // Menu item 2 asks for deletion and the positive button confirms it. drainQueue runs
        // before the checks so the deletion's effects can be seen.
        clickDialogItem(2);
        clickPositive();
        drainQueue();
        // Deleting removes the file, the list row, the playlist entry and the downloaded record
        // alike.
        assertFalse(file.exists());
        assertEquals(2, songs.getAdapter().getCount());
        assertFalse(favourites.isSongAlreadyExited(2001));
        assertTrue(TotalDataManager.getInstance().getTrackDownloaded(2001) == null);
    }

    @Test
    public void aSongIsSharedAsItsFile() {
        // Menu item 1 of the last row shares it. The share leaves as a chooser intent, whose
        // EXTRA_INTENT holds the ACTION_SEND.
        click(row(songs, 2).findViewById(R.id.img_menu));
        clickDialogItem(1);
        Intent share = AppHost.externalIntents().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        // The stream is a file Uri of the song's own path.
        assertEquals(Uri.fromFile(new File(song(2).getUrl())), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
