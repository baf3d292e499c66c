/*
 * Holds the action suffixes shared by the service's start intents and by its player broadcast,
 * together with the extra keys and the update period.
 */
package com.norraro.musicplayer.playerservice;

/**
 * Actions of the player service and of its broadcast. Each is prefixed with the package name, as
 * in "com.yello.musicplayer.action.PLAY".
 */
public interface IMusicConstant {
    public static final String ACTION_PLAY = ".action.PLAY";
    public static final String ACTION_TOGGLE_PLAYBACK = ".action.TOGGLE_PLAYBACK";
    public static final String ACTION_NEXT = ".action.NEXT";
    public static final String ACTION_PREVIOUS = ".action.PREVIOUS";
    public static final String ACTION_STOP = ".action.STOP";
    public static final String ACTION_PAUSE = ".action.PAUSE";
    public static final String ACTION_SEEK = ".action.ACTION_SEEK";
    public static final String ACTION_LOADING = ".action.LOADING";
    public static final String ACTION_DIMISS_LOADING = ".action.DIMISS_LOADING";
    public static final String ACTION_UPDATE_POS = ".action.UPDATE_POS";
    public static final String ACTION_BROADCAST_PLAYER = ".action.ACTION_BROADCAST_PLAYER";
    /**
     * KEY_ACTION carries the prefixed event name inside the broadcast, and KEY_POSITION carries a
     * position in milliseconds for seeks and updates.
     */
    public static final String KEY_ACTION = "action";
    public static final String KEY_POSITION = "pos";
    /**
     * Milliseconds between position broadcasts, used as the Handler delay.
     */
    public static final long DELTA_UPDATE_POSITION = 1000;
}
