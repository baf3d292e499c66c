package com.norraro.musicplayer.soundclound;

/**
 * Addresses of the track catalogue API and of the top songs chart. Each base URL can be pointed
 * elsewhere through a Java system property.
 */
public interface ISoundCloundConstants {
	public static final String URL_SOUNDCLOUND_API = System.getProperty("musicplayer.soundcloud.url",
			"http://api.soundcloud.com");

	public static final String URL_ITUNES = System.getProperty("musicplayer.itunes.url",
			"https://itunes.apple.com");

	public static final String FORMAT_URL_QUERY = "%1$s/tracks?q=%2$s&client_id=%3$s&offset=%4$d&limit=%5$d";

	public static final String FORMAT_URL_GENRE = "%1$s/tracks?genres=%2$s&client_id=%3$s&offset=%4$d&limit=%5$d";

	public static final String FORMAT_URL_TOP_MUSIC = "%1$s/%2$s/rss/topsongs/limit=%3$d/json";
}
