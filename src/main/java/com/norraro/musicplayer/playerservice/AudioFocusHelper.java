/*
 * Wraps AudioManager focus for the music stream and maps each focus change to a listener call. A
 * gain calls onGainedAudioFocus. A permanent or a transient loss calls onLostAudioFocus(false),
 * and a loss that allows ducking calls onLostAudioFocus(true). The same instance is registered as
 * the change listener in both requestFocus and abandonFocus, so abandoning has to happen on the
 * instance that requested.
 */
package com.norraro.musicplayer.playerservice;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up the audio focus of the music stream, and tells the listener when the
 * focus is gained or lost.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager mAudioManager;
    private IMusicFocusableListener mFocusableListener;

    public AudioFocusHelper(Context mContext, IMusicFocusableListener mFocusableListener) {
        this.mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        this.mFocusableListener = mFocusableListener;
    }

    public boolean requestFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusableListener.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mFocusableListener.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mFocusableListener.onLostAudioFocus(true);
                break;
            default:
                break;
        }
    }
}
