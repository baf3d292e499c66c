package com.norraro.musicplayer.playerservice;

/**
 * Listener for audio focus changes
 */
public interface IMusicFocusableListener {
    /**
     * Call when sound got focus
     */
    void onGainedAudioFocus();

    /**
     * Call when sound lost focus
     */
    void onLostAudioFocus(boolean canDuck);
}
