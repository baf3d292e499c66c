/*
 * Names the shared preferences file, the keys SettingManager stores under it, and the country used
 * when none is saved.
 */
package com.norraro.musicplayer.setting;

public interface ISettingConstants {
	public static final String FILE_PREFERENCES = "music_player_prefs";
	public static final String KEY_ONLINE = "online";
	public static final String KEY_PLAYING_STATE = "playing_state";
	public static final String KEY_SHUFFLE = "shuffle";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_LAST_KEYWORD = "last_keyword";
	public static final String KEY_SEARCH_TYPE = "search_type";
	public static final String KEY_RATE_APP = "rate_app";
	public static final String KEY_NUMBER_OPEN_APP = "number_open_app";
	public static final String KEY_NUMBER_DOWNLOAD = "number_download";
	/**
	 * getKeyCountry returns this until a country code is saved.
	 */
	public static final String DEFAULT_COUNTRY = "US";
}
