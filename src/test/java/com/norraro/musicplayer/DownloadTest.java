/*
 * Drives the download tab end to end against the HTTP server AppHost runs: a track queued from the
 * explore list downloads and becomes a song, and downloads left by an earlier run are paused,
 * resumed, deleted or fail. Those earlier downloads are written to download.dat before startApp,
 * and each check re-reads TotalDataManager's lists and the tab badge.
 */
package com.norraro.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.host.AppHost;
import com.norraro.musicplayer.soundclound.object.DownloadObject;
import com.sun.net.httpserver.HttpServer;
import com.yello.musicplayer.R;
import com.ypyproductions.utils.IOUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;

public class DownloadTest extends AppTestBase {

    /**
     * Where finished songs and their artwork land; AppTestBase deletes it after each test.
     */
    private File folder() {
        return new File(Environment.getExternalStorageDirectory(), app.getPackageName());
    }

    private ArrayList<DownloadObject> downloads() {
        return TotalDataManager.getInstance().getListDownloadingObjects();
    }

    /**
     * Tab 1 is the download tab; the step lets its activity be created before it is looked up.
     */
    private TabDownloadActivity openDownloads() {
        main.showTab(1);
        AppHost.step();
        return AppHost.find(TabDownloadActivity.class);
    }

    /**
     * A hidden badge reads as "", so an empty queue compares as "" rather than "0".
     */
    private String indicator() {
        TextView badge = (TextView) main.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tv_number_download);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** Downloads left unfinished by an earlier run, paused (status 0) or running (status 1). */
    private void writePendingDownloads(long id, int status, long otherId) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cache = IOUtils.getDiskCacheDir(app, "cache");
        assertTrue(cache.mkdirs() || cache.isDirectory());
        JSONArray pending = new JSONArray();
        // The first id is written first, so it is row 0 and downloads().get(0) in the tests.
        for (long each : new long[] { id, otherId }) {
            pending.put(new JSONObject().put("id", each).put("name", "Track " + each).put("streamable", true)
                    .put("maxSize", 0).put("status", status).put("duration", 200000).put("format", "mp3")
                    .put("artwork", "").put("username", "Someone").put("permalinkUrl", ""));
        }
        // This must be in place before startApp; endProcess deletes the cache folder, so the next
        // test starts without it.
        Files.write(new File(cache, "download.dat").toPath(), pending.toString().getBytes("UTF-8"));
    }

    @Test
    public void aQueuedTrackDownloadsToItsFileWithArtworkThenMovesToTheSongs() {
        startApp();
        // Row 0 is the chart header, so row 1 is the first track; item 2 of its menu is the
        // download option.
        click(row(exploreList(), 1).findViewById(R.id.img_menu));
        clickDialogItem(2);
        assertEquals("1", indicator());
        TabDownloadActivity tab = AppHost.find(TabDownloadActivity.class);
        ListView list = (ListView) tab.findViewById(R.id.list_download);
        // Waiting for a percent above zero means the row shows progress when its status text is
        // read.
        waitFor(() -> list.getAdapter().getCount() == 1 && downloads().get(0).getPercent() > 0);
        String status = ((TextView) row(list, 0).findViewById(R.id.tv_status)).getText().toString();
        // Matches e.g. "0.50 MB / 4.01 MB (12.47 %)"; only the total is fixed.
        assertTrue(status, status.matches("[0-9.]+ MB / 4\\.01 MB \\([0-9.]+ %\\)"));
        waitFor(() -> downloads().isEmpty() && TotalDataManager.getInstance().getListDownloadedObjects().size() == 1);
        File file = new File(folder(), "Broken Sky.mp3");
        // Evaluated left to right in integer arithmetic, so each division truncates: a 1000 ms
        // duration gives 44100000, /1152 = 38281, /1000 = 38, *417 = 15846 bytes.
        assertEquals(AppHost.server().getDuration("/tracks/1001/audio.mp3") * 44100 / 1152 / 1000 * 417, file.length());
        DownloadObject song = TotalDataManager.getInstance().getListDownloadedObjects().get(0);
        assertEquals(file.getAbsolutePath(), song.getUrl());
        // Artwork is saved beside the song as "<id>-crop.png" and the song keeps its absolute
        // path.
        assertEquals(new File(folder(), "1001-crop.png").getAbsolutePath(), song.getArtwork());
        assertTrue(new File(song.getArtwork()).length() > 0);
        // With the queue empty the badge is hidden and the tab shows its no-result text.
        assertEquals("", indicator());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_no_result).getVisibility());
        assertEquals(1, TotalDataManager.getInstance().getListDownloadedTrackObjects().size());
        assertEquals("Anna Rivers", TotalDataManager.getInstance().getListDownloadedTrackObjects().get(0).getUsername());
    }

    @Test
    public void downloadsPauseAndResumeOneByOneAndAllTogether() throws Exception {
        writePendingDownloads(1010, 1, 1011);
        startApp();
        TabDownloadActivity tab = openDownloads();
        TextView all = (TextView) tab.findViewById(R.id.btn_pause_all);
        ListView list = (ListView) tab.findViewById(R.id.list_download);
        // Pausing only after progress has begun makes the paused value a mid-download one.
        waitFor(() -> downloads().get(0).getPercent() > 0);
        assertEquals(tab.getString(R.string.title_pause_all), all.getText().toString());
        click(all);
        assertEquals(tab.getString(R.string.title_resume_all), all.getText().toString());
        // Fixed waits: 200 ms lets a chunk already in flight land, then 300 ms more must add
        // nothing.
        AppHost.waitFor(() -> false, 200);
        float paused = downloads().get(0).getPercent();
        AppHost.waitFor(() -> false, 300);
        assertEquals(paused, downloads().get(0).getPercent(), 0);
        // Below 100 proves the pause caught the download before it finished.
        assertTrue(paused < 100);

        // Resuming only row 1 sets its status to 1, and with one download running the all button
        // offers pause again.
        click(row(list, 1).findViewById(R.id.btn_pause));
        assertEquals(1, downloads().get(1).getStatusDownload());
        assertEquals(tab.getString(R.string.title_pause_all), all.getText().toString());
        // When 1011 finishes and leaves the list, 1010 is still at its paused percent.
        waitFor(() -> downloads().size() == 1);
        assertEquals(1010, downloads().get(0).getIdSong());
        assertEquals(paused, downloads().get(0).getPercent(), 0);

        // Resume all restarts 1010, and both files end up in the song folder.
        click(all);
        waitFor(() -> downloads().isEmpty());
        assertTrue(new File(folder(), "Track 1010.mp3").isFile());
        assertTrue(new File(folder(), "Track 1011.mp3").isFile());
    }

    @Test
    public void aDownloadIsDeletedAfterConfirmation() throws Exception {
        writePendingDownloads(1020, 0, 1021);
        startApp();
        TabDownloadActivity tab = openDownloads();
        ListView list = (ListView) tab.findViewById(R.id.list_download);
        File file = new File(folder(), "Track 1020.mp3");
        // Waiting for the file means the later check shows the delete removed it, not that it was
        // never made.
        waitFor(file::isFile);
        assertEquals("2", indicator());
        // The close button asks first; only the positive button deletes.
        click(row(list, 0).findViewById(R.id.btn_close));
        clickPositive();
        assertFalse(file.exists());
        assertEquals(1, downloads().size());
        assertEquals(1021, downloads().get(0).getIdSong());
        assertEquals("1", indicator());
    }

    @Test
    public void anIoErrorDropsTheTaskWithItsMessage() throws Exception {
        // Neither track downloads: each shows its own toast, leaves no file and never reaches the
        // songs.
        writePendingDownloads(9999, 1, 9998);
        startApp();
        openDownloads();
        waitFor(() -> downloads().isEmpty());
        assertTrue(ShadowToast.showedToast("Could not download Track 9999"));
        assertTrue(ShadowToast.showedToast("Could not download Track 9998"));
        assertFalse(new File(folder(), "Track 9999.mp3").exists());
        assertTrue(TotalDataManager.getInstance().getListDownloadedObjects().isEmpty());
        assertEquals("", indicator());
    }

    @Test
    public void aStreamThatEndsBeforeItsLengthDropsTheTask() throws Exception {
        // track 1030's audio comes from a server that closes after 1000 of the 100000 bytes it announces
        ServerSocket cutShort = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        // Answers every connection on the loopback socket until that socket is closed.
        new Thread(() -> {
            while (true) {
                try (Socket socket = cutShort.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String line;
                    // Headers are read up to the blank line so the request is fully received
                    // before answering.
                    while ((line = request.readLine()) != null && !line.isEmpty()) {
                    }
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                    // Only 1000 bytes follow; leaving the try closes the socket, so the client
                    // meets end of stream early.
                    socket.getOutputStream().write(new byte[1000]);
                } catch (IOException e) {
                    // Any I/O error ends the thread, including accept failing once cutShort is
                    // closed in finally.
                    return;
                }
            }
        }).start();
        // The HttpServer inside AppHost's server is reached by reflection so a route for track
        // 1030 can be added.
        HttpServer standIn = ReflectionHelpers.getField(AppHost.server(), "server");
        standIn.createContext("/tracks/1030/audio.mp3", exchange -> {
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + cutShort.getLocalPort() + "/");
            // Length -1 sends no body; the 302 points the client at the socket above.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        try {
            writePendingDownloads(1030, 1, 1031);
            startApp();
            openDownloads();
            waitFor(() -> downloads().isEmpty());
            assertTrue(ShadowToast.showedToast("Could not download Track 1030"));
            assertFalse(new File(folder(), "Track 1030.mp3").exists());
            assertEquals(1031, TotalDataManager.getInstance().getListDownloadedObjects().get(0).getIdSong());
        } finally {
            // Removing the route and closing the socket keep later tests on the usual audio and
            // stop the thread.
            standIn.removeContext("/tracks/1030/audio.mp3");
            cutShort.close();
        }
    }
}
