/*
 * Resolves a playable link for the current track off the main thread, then builds a MediaPlayer,
 * stores it in SoundCloundDataMng and starts it once it is prepared. That shared player slot is
 * the service's handle to the player: releasePlayer clears it, and the methods check it for null
 * together with isPrepared. Completion and the next and previous actions move the current index
 * and play again, while errors release the player and broadcast a stop. A focus loss pauses or
 * ducks, and a later gain resumes only a pause that the loss caused.
 */
package com.norraro.musicplayer.playerservice;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.norraro.musicplayer.dataMng.LugeSoftNetUtils;
import com.norraro.musicplayer.setting.SettingManager;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.norraro.musicplayer.soundclound.object.TrackObject;
import com.ypyproductions.task.DBTask;
import com.ypyproductions.task.IDBTaskListener;
import com.ypyproductions.utils.DBLog;
import com.ypyproductions.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Plays the current track of SoundCloundDataMng. It takes the player actions as intents and
 * reports what happens in the player broadcast, whose "action" extra names the event.
 */
public class MusicService extends Service implements IMusicConstant, IMusicFocusableListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final String TAG = MusicService.class.getSimpleName();
    /**
     * Volume used while another app holds focus that allows ducking. onGainedAudioFocus sets it
     * back to 1.0.
     */
    private static final float DUCK_VOLUME = 0.1f;

    private AudioFocusHelper mAudioFocusHelper;
    /**
     * Drives the periodic position update. Its callbacks are cleared whenever the player is
     * released or the update is rescheduled.
     */
    private Handler mHandler = new Handler();
    /**
     * Set only in onPrepared and cleared in releasePlayer. Seeking, toggling and the focus
     * handlers act only while it is true.
     */
    private boolean isPrepared;
    /**
     * Marks a pause caused by losing focus, so a focus gain resumes that pause and not one the
     * user made.
     */
    private boolean isPausedByFocus;
    // each play or stop request gets a new number, so a stream link resolved for an older request
    // is dropped
    private int mRequestNumber;

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as no action.
        String action = intent != null ? intent.getAction() : null;
        DBLog.d(TAG, "=========>action=" + action);
        if (action != null) {
            String packageName = getPackageName();
            // Actions arrive prefixed with the package name, and the suffix picks the handler.
            if (action.equals(packageName + ACTION_PLAY)) {
                processPlayRequest();
            } else if (action.equals(packageName + ACTION_TOGGLE_PLAYBACK)) {
                processTogglePlaybackRequest();
            } else if (action.equals(packageName + ACTION_NEXT)) {
                processNextRequest(true);
            } else if (action.equals(packageName + ACTION_PREVIOUS)) {
                processNextRequest(false);
            } else if (action.equals(packageName + ACTION_STOP)) {
                processStopRequest();
            } else if (action.equals(packageName + ACTION_SEEK)) {
                // A seek before preparation is ignored, and a missing position extra seeks to 0
                // ms.
                MediaPlayer mPlayer = SoundCloundDataMng.getInstance().getPlayer();
                if (mPlayer != null && isPrepared) {
                    mPlayer.seekTo(intent.getIntExtra(KEY_POSITION, 0));
                }
            }
        }
        // After the process is killed, the system does not restart the service until a new start
        // request arrives.
        return START_NOT_STICKY;
    }

    private void processPlayRequest() {
        final TrackObject mTrackObject = SoundCloundDataMng.getInstance().getCurrentTrackObject();
        // Release comes before the null check, so the old player stops even when there is no
        // current track.
        releasePlayer();
        if (mTrackObject == null) {
            return;
        }
        // The number is captured before the background work. If a stop or another play changes it
        // meanwhile, onPostExcute sees the mismatch and drops the link; for example, request 3
        // resolving after a stop made the count 4 starts nothing.
        final int requestNumber = ++mRequestNumber;
        // A position of -1 attaches no position extra.
        sendPlayerBroadcast(ACTION_LOADING, -1);
        new DBTask(new IDBTaskListener() {
            private String mLinkStream;

            @Override
            public void onPreExcute() {
            }

            @Override
            public void onDoInBackground() {
                mLinkStream = getLinkStream(mTrackObject);
            }

            @Override
            public void onPostExcute() {
                if (requestNumber == mRequestNumber) {
                    startPlayer(mLinkStream);
                }
            }
        }).execute();
    }

    /**
     * A downloaded track plays its file; an online one the stream link that the catalogue, or for
     * a track that is not streamable the app's server, gives.
     */
    private static String getLinkStream(TrackObject mTrackObject) {
        String link = mTrackObject.getLinkStream();
        // A non-empty link that does not start with http is taken as a local path and played
        // directly. An http link or an empty one is resolved again below.
        if (!StringUtils.isEmptyString(link) && !link.startsWith("http")) {
            return link;
        }
        if (mTrackObject.isStreamable()) {
            return LugeSoftNetUtils.getLinkStreamFromSoundClound(mTrackObject.getId());
        }
        return LugeSoftNetUtils.getLinkStreamFromServer(mTrackObject.getPermalinkUrl());
    }

    private void startPlayer(String linkStream) {
        // An empty link from a failed lookup goes straight to the failure path, so listeners still
        // get DIMISS_LOADING and STOP.
        if (StringUtils.isEmptyString(linkStream)) {
            onPlayerFailed();
            return;
        }
        MediaPlayer mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        // The player is published before prepareAsync, so a stop or a new play during preparation
        // can find it and release it.
        SoundCloundDataMng.getInstance().setPlayer(mPlayer);
        try {
            mPlayer.setDataSource(linkStream);
            // Preparation is asynchronous, and onPrepared or onError follows through the listeners
            // set above.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            onPlayerFailed();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mPlayer) {
        isPrepared = true;
        // Focus is requested only once the player is ready, not while the link is being resolved.
        mAudioFocusHelper.requestFocus();
        mPlayer.start();
        SettingManager.setPlayingState(this, true);
        // Loading is dismissed before PLAY is sent, and then the position loop starts.
        sendPlayerBroadcast(ACTION_DIMISS_LOADING, -1);
        sendPlayerBroadcast(ACTION_PLAY, -1);
        scheduleUpdatePosition();
    }

    @Override
    public void onCompletion(MediaPlayer mPlayer) {
        // A finished track advances as NEXT does, following shuffle and wrapping from the last
        // track to the first.
        processNextRequest(true);
    }

    @Override
    public boolean onError(MediaPlayer mPlayer, int what, int extra) {
        DBLog.d(TAG, "=========>onError what=" + what + " extra=" + extra);
        onPlayerFailed();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and skip to the next track.
        return true;
    }

    private void onPlayerFailed() {
        releasePlayer();
        SettingManager.setPlayingState(this, false);
        sendPlayerBroadcast(ACTION_DIMISS_LOADING, -1);
        sendPlayerBroadcast(ACTION_STOP, -1);
    }

    private void processTogglePlaybackRequest() {
        MediaPlayer mPlayer = SoundCloundDataMng.getInstance().getPlayer();
        // With no player, toggle acts as play. While the player is still preparing, toggle does
        // nothing.
        if (mPlayer == null) {
            processPlayRequest();
        } else if (isPrepared) {
            if (mPlayer.isPlaying()) {
                pause(mPlayer);
            } else {
                resume(mPlayer);
            }
        }
    }

    private void pause(MediaPlayer mPlayer) {
        mPlayer.pause();
        SettingManager.setPlayingState(this, false);
        sendPlayerBroadcast(ACTION_PAUSE, -1);
    }

    private void resume(MediaPlayer mPlayer) {
        // Any resume, whether from the user or from a focus gain, clears the focus flag.
        isPausedByFocus = false;
        mAudioFocusHelper.requestFocus();
        mPlayer.start();
        SettingManager.setPlayingState(this, true);
        sendPlayerBroadcast(ACTION_PLAY, -1);
        scheduleUpdatePosition();
    }

    /**
     * Moves to the next or the previous track of the playing list, or to a random one when
     * shuffle is on, and plays it.
     */
    private void processNextRequest(boolean isNext) {
        ArrayList<TrackObject> mListTracks = SoundCloundDataMng.getInstance().getListPlayingTrackObjects();
        // A missing or empty playing list leaves the current index and the player unchanged.
        if (mListTracks == null || mListTracks.size() == 0) {
            return;
        }
        int size = mListTracks.size();
        int index = SoundCloundDataMng.getInstance().getCurrentIndex();
        if (SettingManager.getShuffle(this)) {
            // Shuffle may pick the current index again.
            index = new Random().nextInt(size);
        } else {
            // Wraps around both ways: with 5 tracks, next from 4 gives 0, and previous from 0
            // gives (0-1+5)%5 = 4.
            index = isNext ? (index + 1) % size : (index - 1 + size) % size;
        }
        SoundCloundDataMng.getInstance().setCurrentIndex(index);
        // NEXT is broadcast for both directions, before the new track starts loading.
        sendPlayerBroadcast(ACTION_NEXT, -1);
        processPlayRequest();
    }

    private void processStopRequest() {
        // Raising the number drops any link still being resolved for an earlier play.
        mRequestNumber++;
        releasePlayer();
        mAudioFocusHelper.abandonFocus();
        SettingManager.setPlayingState(this, false);
        sendPlayerBroadcast(ACTION_STOP, -1);
        stopSelf();
    }

    private void releasePlayer() {
        // Callbacks are removed first so the position loop never touches a released player.
        mHandler.removeCallbacksAndMessages(null);
        isPrepared = false;
        isPausedByFocus = false;
        MediaPlayer mPlayer = SoundCloundDataMng.getInstance().getPlayer();
        if (mPlayer != null) {
            mPlayer.release();
            SoundCloundDataMng.getInstance().setPlayer(null);
        }
    }

    /**
     * Broadcasts the position every second while the track plays.
     */
    private void scheduleUpdatePosition() {
        // Clearing first leaves at most one pending update after each call. The loop ends by
        // itself once the player stops playing or is released.
        mHandler.removeCallbacksAndMessages(null);
        MediaPlayer mPlayer = SoundCloundDataMng.getInstance().getPlayer();
        if (mPlayer != null && isPrepared && mPlayer.isPlaying()) {
            sendPlayerBroadcast(ACTION_UPDATE_POS, mPlayer.getCurrentPosition());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleUpdatePosition();
                }
            }, DELTA_UPDATE_POSITION);
        }
    }

    private void sendPlayerBroadcast(String action, int position) {
        Intent mIntent = new Intent(getPackageName() + ACTION_BROADCAST_PLAYER);
        mIntent.putExtra(KEY_ACTION, getPackageName() + action);
        // A negative position means no extra, so receivers see KEY_POSITION only on seeks and
        // updates.
        if (position >= 0) {
            mIntent.putExtra(KEY_POSITION, position);
        }
        sendBroadcast(mIntent);
    }

    @Override
    public void onGainedAudioFocus() {
        MediaPlayer mPlayer = SoundCloundDataMng.getInstance().getPlayer();
        // The volume is restored even after a ducking loss, but playback resumes only if the pause
        // came from a focus loss.
        if (mPlayer != null && isPrepared) {
            mPlayer.setVolume(1.0f, 1.0f);
            if (isPausedByFocus) {
                resume(mPlayer);
            }
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        MediaPlayer mPlayer = SoundCloundDataMng.getInstance().getPlayer();
        // Only a prepared player that is playing reacts here. A track the user already paused
        // stays paused and unflagged.
        if (mPlayer == null || !isPrepared || !mPlayer.isPlaying()) {
            return;
        }
        if (canDuck) {
            mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
        } else {
            pause(mPlayer);
            // The flag is set after pause, so a later gain knows the user did not make this pause.
            isPausedByFocus = true;
        }
    }

    @Override
    public void onDestroy() {
        // Pending position updates are dropped so that none runs after the service is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
