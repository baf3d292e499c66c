/*
 * Turns a keyword, genre or country into a request URL from the inherited format strings and base
 * URLs, downloads the response as text and returns whatever the matching JsonParsingUtils parser
 * makes of it.
 */
package com.norraro.musicplayer.soundclound;

import com.norraro.musicplayer.dataMng.JsonParsingUtils;
import com.norraro.musicplayer.soundclound.object.TopMusicObject;
import com.norraro.musicplayer.soundclound.object.TrackObject;
import com.ypyproductions.utils.DBLog;
import com.ypyproductions.webservice.DownloadUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Client of the track catalogue API and of the top songs chart. Keywords are passed URL-encoded.
 */
public class SoundCloundAPI implements ISoundCloundConstants {
	public static final String TAG = SoundCloundAPI.class.getSimpleName();
	/**
	 * Filled into the client_id slot of both catalogue formats; the chart format has no such slot.
	 */
	private String clientId;

	public SoundCloundAPI(String clientId, String secretId) {
		// the catalogue API asks for the client id alone
		this.clientId = clientId;
	}

	public ArrayList<TrackObject> getListTrackObjectsByQuery(String keyword, int offset, int limit) {
		// Locale.US keeps the %d offset and limit in ASCII digits on any device locale; e.g.
		// offset 50 and limit 50 end the URL with "offset=50&limit=50".
		return getListTrackObjects(String.format(Locale.US, FORMAT_URL_QUERY, URL_SOUNDCLOUND_API, keyword,
				clientId, offset, limit));
	}

	public ArrayList<TrackObject> getListTrackObjectsByExplore(String genre, int offset, int limit) {
		return getListTrackObjects(String.format(Locale.US, FORMAT_URL_GENRE, URL_SOUNDCLOUND_API, genre,
				clientId, offset, limit));
	}

	private ArrayList<TrackObject> getListTrackObjects(String url) {
		DBLog.d(TAG, "=========>url=" + url);
		return JsonParsingUtils.parsingListTrackObject(DownloadUtils.downloadString(url));
	}

	public ArrayList<TopMusicObject> getListTopMusic(String country, int limit) {
		// Lower-casing with Locale.US turns "FR" into "fr" on every device, where locale-sensitive
		// case rules could alter letters such as I.
		String url = String.format(Locale.US, FORMAT_URL_TOP_MUSIC, URL_ITUNES,
				country.toLowerCase(Locale.US), limit);
		DBLog.d(TAG, "=========>url=" + url);
		return JsonParsingUtils.parsingListTopMusicObject(DownloadUtils.downloadString(url));
	}
}
