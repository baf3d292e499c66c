package com.norraro.musicplayer.constants;

/**
 * Constants shared by the application. The client and secret ids are paired by position, and
 * each server URL can be pointed elsewhere through a Java system property.
 */
public interface IPlayerConstants {
	public static final String[] CLIENTS_IDS = new String[] { "YOUR_CLIENT_ID_1", "YOUR_CLIENT_ID_2",
			"YOUR_CLIENT_ID_3", "YOUR_CLIENT_ID_4" };

	public static final String[] SECRET_IDS = new String[] { "YOUR_SECRET_ID_1", "YOUR_SECRET_ID_2",
			"YOUR_SECRET_ID_3", "YOUR_SECRET_ID_4" };

	public static final String KEY_URL_VENDOR_SERVER = "musicplayer.vendor.url";

	// stream.php is reached over http and the other vendor services over https; one setting
	// points both at another server
	public static final String URL_VENDOR_SERVER = System.getProperty(KEY_URL_VENDOR_SERVER,
			"https://apps.vendor.example");

	public static final String URL_VENDOR_STREAM_SERVER = System.getProperty(KEY_URL_VENDOR_SERVER,
			"http://apps.vendor.example");

	public static final String URL_PARSE_SERVER = System.getProperty("musicplayer.parse.url",
			"https://api.parse.com/1/");
}
