/*
 * Wraps one private preferences file with typed getters and setters, each doing a single read or a
 * single committed write. Defaults apply while a key is absent: false for flags, the default
 * country, an empty keyword, search type 1 and counts of 0. No copy is kept in this class, so a
 * value written by the player service is seen by the next getter anywhere in the process.
 */
package com.norraro.musicplayer.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the user's settings and the app state in shared preferences. Search type 1 searches by
 * keyword and 2 by genre.
 */
public class SettingManager implements ISettingConstants {

	private static SharedPreferences getPreferences(Context mContext) {
		return mContext.getSharedPreferences(FILE_PREFERENCES, Context.MODE_PRIVATE);
	}

	private static void setBoolean(Context mContext, String key, boolean value) {
		// commit makes the calling thread wait for the write, and its result is not used.
		getPreferences(mContext).edit().putBoolean(key, value).commit();
	}

	private static void setInt(Context mContext, String key, int value) {
		getPreferences(mContext).edit().putInt(key, value).commit();
	}

	private static void setString(Context mContext, String key, String value) {
		getPreferences(mContext).edit().putString(key, value).commit();
	}

	public static boolean getOnline(Context mContext) {
		return getPreferences(mContext).getBoolean(KEY_ONLINE, false);
	}

	public static void setOnline(Context mContext, boolean isOnline) {
		setBoolean(mContext, KEY_ONLINE, isOnline);
	}

	public static boolean getPlayingState(Context mContext) {
		return getPreferences(mContext).getBoolean(KEY_PLAYING_STATE, false);
	}

	public static void setPlayingState(Context mContext, boolean isPlaying) {
		setBoolean(mContext, KEY_PLAYING_STATE, isPlaying);
	}

	public static boolean getShuffle(Context mContext) {
		return getPreferences(mContext).getBoolean(KEY_SHUFFLE, false);
	}

	public static void setShuffle(Context mContext, boolean isShuffle) {
		setBoolean(mContext, KEY_SHUFFLE, isShuffle);
	}

	public static boolean getRateApp(Context mContext) {
		return getPreferences(mContext).getBoolean(KEY_RATE_APP, false);
	}

	public static void setRateApp(Context mContext, boolean isRate) {
		setBoolean(mContext, KEY_RATE_APP, isRate);
	}

	public static String getKeyCountry(Context mContext) {
		return getPreferences(mContext).getString(KEY_COUNTRY, DEFAULT_COUNTRY);
	}

	public static void setKeyCountry(Context mContext, String code) {
		setString(mContext, KEY_COUNTRY, code);
	}

	public static String getLastKeyword(Context mContext) {
		// An empty string, not null, means that no keyword has been saved.
		return getPreferences(mContext).getString(KEY_LAST_KEYWORD, "");
	}

	public static void setLastKeyword(Context mContext, String keyword) {
		setString(mContext, KEY_LAST_KEYWORD, keyword);
	}

	public static int getSearchType(Context mContext) {
		// The default of 1 makes a fresh install search by keyword.
		return getPreferences(mContext).getInt(KEY_SEARCH_TYPE, 1);
	}

	public static void setSearchType(Context mContext, int type) {
		setInt(mContext, KEY_SEARCH_TYPE, type);
	}

	/**
	 * Counters are plain ints, and this class does not increment them: a caller reads the count
	 * and then sets the new one.
	 */
	public static int getNumberOpenApp(Context mContext) {
		return getPreferences(mContext).getInt(KEY_NUMBER_OPEN_APP, 0);
	}

	public static void setNumberOpenApp(Context mContext, int number) {
		setInt(mContext, KEY_NUMBER_OPEN_APP, number);
	}

	public static int getNumberDownloadCount(Context mContext) {
		return getPreferences(mContext).getInt(KEY_NUMBER_DOWNLOAD, 0);
	}

	public static void setNumberDownloadCount(Context mContext, int number) {
		setInt(mContext, KEY_NUMBER_DOWNLOAD, number);
	}
}
