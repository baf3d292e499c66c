/*
 * Covers three cases. A track saved for playlists stays saved until no playlist holds it.
 * Unreadable files read back as empty lists with one default playlist. A downloaded song whose
 * audio file has been deleted is dropped at start. cache() gives the disk cache folder that the
 * read methods are pointed at.
 */
package com.norraro.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.object.PlaylistObject;
import com.norraro.musicplayer.soundclound.object.TrackObject;
import com.ypyproductions.utils.IOUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * The rules the saved files follow, through the data manager as the screens use it.
 */
public class SavedDataTest extends AppTestBase {

    private File cache() {
        return IOUtils.getDiskCacheDir(app, "cache");
    }

    @Test
    public void aTrackStaysSavedUntilItsLastPlaylistIsDeleted() throws Exception {
        startApp();
        TotalDataManager data = TotalDataManager.getInstance();
        DBFragmentActivity screen = (DBFragmentActivity) main.getCurrentActivity();
        PlaylistObject favourites = data.getListPlaylistObjects().get(0);
        // A second playlist, id 5, lets the same track be held by two playlists while a single
        // saved copy is kept.
        PlaylistObject other = new PlaylistObject(5, "Other");
        data.addPlaylistObject(screen, other);
        TrackObject track = new TrackObject(7, 1000, "Seven", "http://example.org/7");
        data.addTrackToPlaylist(screen, track, favourites, false);
        data.addTrackToPlaylist(screen, track, other, false);
        // Two playlists share one saved track, and it survives the first removal because the other
        // playlist still holds it.
        assertEquals(1, data.getListSavedTrackObjects().size());
        data.removePlaylistObject(screen, favourites);
        assertEquals(1, data.getListSavedTrackObjects().size());
        data.removePlaylistObject(screen, other);
        assertTrue(data.getListSavedTrackObjects().isEmpty());
        // Rereading from cache() after drainQueue() expects the file to agree with memory and give
        // no saved tracks.
        drainQueue();
        data.readSavedTrack(app, cache());
        assertTrue(data.getListSavedTrackObjects().isEmpty());
    }

    @Test
    public void damagedFilesReadBackEmptyAndTheDefaultPlaylistOnlyOnce() throws Exception {
        startApp();
        TotalDataManager data = TotalDataManager.getInstance();
        // Saving and rereading first confirms that a normal file gives back just the default
        // playlist.
        data.savePlaylistObjects(app);
        data.readPlaylistCached(app, cache());
        assertEquals(1, data.getListPlaylistObjects().size());
        for (String name : new String[] { "playlists.dat", "tracks.dat", "download.dat" }) {
            // Each file is overwritten with text that is not JSON. Reading all three must then
            // leave empty lists and a single default playlist with id -1, not a second copy.
            Files.write(new File(cache(), name).toPath(), "not json".getBytes("UTF-8"));
        }
        data.readSavedTrack(app, cache());
        data.readPlaylistCached(app, cache());
        data.readDownloadingCache(app, cache());
        assertTrue(data.getListSavedTrackObjects().isEmpty());
        assertEquals(1, data.getListPlaylistObjects().size());
        assertEquals(-1L, data.getListPlaylistObjects().get(0).getId());
        assertTrue(data.getListDownloadingObjects().isEmpty());
    }

    @Test
    public void aDownloadedSongWhoseFileIsGoneIsDropped() throws Exception {
        writeDownloadedSongs(2001, 2002);
        File folder = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
        // Deleting the 2001 audio file before start leaves only 2002 in both downloaded lists,
        // with its singer name kept.
        assertTrue(new File(folder, "Song 2001.mp3").delete());
        startApp();
        TotalDataManager data = TotalDataManager.getInstance();
        assertEquals(1, data.getListDownloadedObjects().size());
        assertEquals(2002, data.getListDownloadedObjects().get(0).getIdSong());
        assertEquals(1, data.getListDownloadedTrackObjects().size());
        assertEquals("Singer 2002", data.getListDownloadedTrackObjects().get(0).getUsername());
    }
}
