/*
 * Drives the track player screen. Most tests begin with playTheThirdTrack(), which starts the app,
 * clicks the third explore row and waits until the shared player is playing id 1003. The checks
 * cover the stream source and header, play and pause, next, previous and a track's end, shuffle,
 * seeking, music volume, the list and download buttons, and offline playback. The player field is
 * the activity that text() and playButtonImage() read from, so it must be set before either is
 * called.
 */
package com.norraro.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.host.AppHost;
import com.norraro.musicplayer.setting.SettingManager;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.yello.musicplayer.R;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

public class PlayerTest extends AppTestBase {
    private PlayTrackActivity player;

    private void playTheThirdTrack() {
        startApp();
        click(row(exploreList(), 3).findViewById(R.id.layout_root));
        player = (PlayTrackActivity) AppHost.top();
        waitForPlaying(1003);
    }

    private void waitForPlaying(long id) {
        // Waits until three things hold together: a player exists, it is playing, and its current
        // track has the given id. AppHost.step() is then called once before callers read any
        // views.
        waitFor(() -> SoundCloundDataMng.getInstance().getPlayer() != null
                && SoundCloundDataMng.getInstance().getPlayer().isPlaying()
                && SoundCloundDataMng.getInstance().getCurrentTrackObject().getId() == id);
        AppHost.step();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int playButtonImage() {
        // The play and pause icons are told apart by the resource the button's background was
        // created from.
        return shadowOf(player.findViewById(R.id.btn_play).getBackground()).getCreatedFromResId();
    }

    @Test
    public void aChosenTrackPlaysFromItsStreamLink() {
        playTheThirdTrack();
        MediaPlayer mediaPlayer = SoundCloundDataMng.getInstance().getPlayer();
        // The expected source is AppHost.server()'s base URL plus /tracks/<id>/audio.mp3, so track
        // 1003 maps to /tracks/1003/audio.mp3.
        assertEquals(DataSource.toDataSource(AppHost.server().getBaseUrl() + "/tracks/1003/audio.mp3"),
                shadowOf(mediaPlayer).getDataSource());
        // The header reads position/list size, so the third row of a 50-track list gives 3/50.
        assertEquals("Now playing 3/50", text(R.id.tv_header));
        assertEquals("Broken Garden", ((TextView) player.findViewById(R.id.layout_current_song)
                .findViewById(R.id.tv_song)).getText().toString());
        assertEquals(R.drawable.ic_pause_circle_fill_green_36dp, playButtonImage());
        assertTrue(SettingManager.getPlayingState(app));
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_download).getVisibility());
    }

    @Test
    public void playPauseTogglesPlayback() {
        playTheThirdTrack();
        click(player.findViewById(R.id.btn_play));
        // Waits until the player has stopped and the button also shows the play icon.
        waitFor(() -> !SoundCloundDataMng.getInstance().getPlayer().isPlaying()
                && playButtonImage() == R.drawable.ic_play_circle_fill_green_36dp);
        assertFalse(SettingManager.getPlayingState(app));
        click(player.findViewById(R.id.btn_play));
        waitForPlaying(1003);
        assertEquals(R.drawable.ic_pause_circle_fill_green_36dp, playButtonImage());
    }

    @Test
    public void nextAndPreviousMoveThroughTheListAndAnEndedTrackPlaysTheNext() {
        playTheThirdTrack();
        click(player.findViewById(R.id.btn_next));
        waitForPlaying(1004);
        assertEquals("Now playing 4/50", text(R.id.tv_header));
        click(player.findViewById(R.id.btn_prev));
        waitForPlaying(1003);
        assertEquals("Now playing 3/50", text(R.id.tv_header));
        // Idling the main looper for the current track's full duration lets the track end, after
        // which track 1004 is expected to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                SoundCloundDataMng.getInstance().getCurrentTrackObject().getDuration()));
        waitForPlaying(1004);
    }

    @Test
    public void shuffleMakesNextPickAnyTrack() {
        playTheThirdTrack();
        CheckBox shuffle = (CheckBox) player.findViewById(R.id.cb_shuffle);
        click(shuffle);
        assertTrue(SettingManager.getShuffle(app));
        Set<Integer> steps = new HashSet<Integer>();
        // Each next press is recorded as the step (after - before + 50) % 50, so wrapping from
        // index 49 to 0 counts as a step of 1, the same as a plain next.
        for (int i = 0; i < 5; i++) {
            int before = SoundCloundDataMng.getInstance().getCurrentIndex();
            click(player.findViewById(R.id.btn_next));
            waitFor(() -> SoundCloundDataMng.getInstance().getPlayer() != null
                    && SoundCloundDataMng.getInstance().getPlayer().isPlaying());
            steps.add((SoundCloundDataMng.getInstance().getCurrentIndex() - before + 50) % 50);
        }
        // The check fails only when all five steps were exactly 1, meaning shuffle behaved like
        // plain next every time.
        assertTrue(steps.size() > 1 || !steps.contains(1));
    }

    @Test
    public void seekingTheBarMovesThePlayerAndThePositionIsShown() {
        playTheThirdTrack();
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar1);
        seekBar.setProgress(50);
        // The listener is called by hand with fromUser true, as a drag by the user would report
        // it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        AppHost.step();
        long duration = SoundCloundDataMng.getInstance().getCurrentTrackObject().getDuration();
        int position = SoundCloundDataMng.getInstance().getPlayer().getCurrentPosition();
        // Progress 50 of 100 must seek into [duration/2, duration/2 + 1000) ms; for a 200000 ms
        // track that is 100000 to 100999.
        assertTrue(position >= duration / 2 && position < duration / 2 + 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppHost.step();
        // the last position broadcast is at most a second old
        long seconds = SoundCloundDataMng.getInstance().getPlayer().getCurrentPosition() / 1000;
        String shown = text(R.id.tv_current_time);
        // The shown time is mm:ss of either the current second or the one before it. For example,
        // 101500 ms gives 01:41 or 01:40.
        assertTrue(shown, shown.equals(String.format("%02d:%02d", seconds / 60, seconds % 60))
                || shown.equals(String.format("%02d:%02d", (seconds - 1) / 60, (seconds - 1) % 60)));
        // After five more seconds the bar is expected at 52, give or take one.
        assertEquals(52, seekBar.getProgress(), 1);
    }

    @Test
    public void volumeBarAndButtonsSetTheMusicVolume() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        playTheThirdTrack();
        SeekBar volume = (SeekBar) player.findViewById(R.id.seekVolumne);
        // showing the volume on the bar leaves the volume as it was
        assertEquals(100 * (max / 2) / max, volume.getProgress());
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(player.findViewById(R.id.btn_max_volumne));
        // The max and min buttons step the volume by one, while dragging the bar to 100 sets the
        // volume to the maximum.
        assertEquals(max / 2 + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.setProgress(100);
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 100, true);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(player.findViewById(R.id.btn_min_volumne));
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(100 * (max - 1) / max, volume.getProgress());
    }

    @Test
    public void listButtonShowsTheListAndTheHeaderImageTheCurrentTrack() {
        playTheThirdTrack();
        click(player.findViewById(R.id.btn_playlist));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.layout_current_song).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.img_track_header).getVisibility());
        assertEquals(50, player.<android.widget.ListView>findViewById(R.id.list_track).getAdapter().getCount());
        click(player.findViewById(R.id.img_track_header));
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_current_song).getVisibility());
    }

    @Test
    public void downloadButtonQueuesTheCurrentTrack() {
        playTheThirdTrack();
        click(player.findViewById(R.id.btn_download));
        assertTrue(TotalDataManager.getInstance().isAddedDownload(1003));
        // A second press on a track already queued shows the already-downloaded toast.
        click(player.findViewById(R.id.btn_download));
        assertEquals(player.getString(R.string.info_already_downloaded),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineThePlayerPlaysTheDownloadedSongs() throws Exception {
        // Two downloaded songs are written before start, and the app is set offline before
        // goToPlayer. The player list is then those two songs, and the download button is hidden.
        writeDownloadedSongs(2001, 2002);
        startApp();
        AppHost.setOnline(false);
        ((DBFragmentActivity) main.getCurrentActivity()).goToPlayer();
        AppHost.step();
        player = (PlayTrackActivity) AppHost.top();
        waitForPlaying(2001);
        assertNotNull(shadowOf(SoundCloundDataMng.getInstance().getPlayer()).getDataSource());
        assertEquals("Now playing 1/2", text(R.id.tv_header));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.btn_download).getVisibility());
    }
}
