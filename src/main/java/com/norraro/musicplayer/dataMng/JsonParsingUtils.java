/*
 * Turns JSON text into the app's model objects. Most list parsers go through parsingArray, then
 * build one object per element with opt* getters, so a missing key becomes 0, false, an empty
 * string or the given fallback rather than an error. parsingVoleDataObject and
 * parsingListTopMusicObject parse an object root themselves and catch any exception. A valid but
 * empty array gives an empty list rather than null, so callers can tell "nothing saved" from
 * "unreadable".
 */
package com.norraro.musicplayer.dataMng;

import com.norraro.musicplayer.object.CountryObject;
import com.norraro.musicplayer.object.GenreObject;
import com.norraro.musicplayer.object.PlaylistObject;
import com.norraro.musicplayer.object.VoleDataObject;
import com.norraro.musicplayer.soundclound.object.DownloadObject;
import com.norraro.musicplayer.soundclound.object.TopMusicObject;
import com.norraro.musicplayer.soundclound.object.TrackObject;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the server answers and the saved files. Each method returns null when the data is
 * missing or cannot be parsed.
 */
public class JsonParsingUtils {
	public static final String TAG = JsonParsingUtils.class.getSimpleName();

	/**
	 * With optString's null fallback, an absent redirectUrl stays null instead of becoming empty.
	 * Absent counters and the check time come back as 0, and an absent isAllowDownload comes back
	 * as false.
	 */
	public static VoleDataObject parsingVoleDataObject(String data) {
		if (StringUtils.isEmptyString(data)) {
			return null;
		}
		try {
			JSONObject mJsonObject = new JSONObject(data);
			VoleDataObject mVoleDataObject = new VoleDataObject(mJsonObject.optInt("bottomBannerUpTime"),
					mJsonObject.optInt("numberOfCountPurchaseAd"), mJsonObject.optInt("numberOfCountForWatchAd"),
					mJsonObject.optInt("numberOfCountDownloadAd"), mJsonObject.optLong("popupBannerCheckTime"),
					mJsonObject.optString("redirectUrl", null));
			mVoleDataObject.setAllowDownload(mJsonObject.optBoolean("isAllowDownload"));
			return mVoleDataObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * An array such as [{"name":"Rock","keyword":"rock"}] gives one GenreObject per element, in
	 * the same order.
	 */
	public static ArrayList<GenreObject> parsingGenreObject(String data) {
		JSONArray mJsArray = parsingArray(data);
		if (mJsArray == null) {
			return null;
		}
		ArrayList<GenreObject> mListGenres = new ArrayList<GenreObject>();
		for (int i = 0; i < mJsArray.length(); i++) {
			JSONObject mJsonObject = mJsArray.optJSONObject(i);
			mListGenres.add(new GenreObject(mJsonObject.optString("name"), mJsonObject.optString("keyword")));
		}
		return mListGenres;
	}

	/**
	 * Has the same shape as the genre parser and reads name, code and img from each element.
	 */
	public static ArrayList<CountryObject> parsingCountryObject(String data) {
		JSONArray mJsArray = parsingArray(data);
		if (mJsArray == null) {
			return null;
		}
		ArrayList<CountryObject> mListCountries = new ArrayList<CountryObject>();
		for (int i = 0; i < mJsArray.length(); i++) {
			JSONObject mJsonObject = mJsArray.optJSONObject(i);
			mListCountries.add(new CountryObject(mJsonObject.optString("name"), mJsonObject.optString("code"),
					mJsonObject.optString("img")));
		}
		return mListCountries;
	}

	/**
	 * Tracks in the catalogue's format, as the API answers and as TrackObject.toJsonObject writes.
	 */
	public static ArrayList<TrackObject> parsingListTrackObject(String data) {
		JSONArray mJsArray = parsingArray(data);
		if (mJsArray == null) {
			return null;
		}
		ArrayList<TrackObject> mListTracks = new ArrayList<TrackObject>();
		for (int i = 0; i < mJsArray.length(); i++) {
			JSONObject mJsonObject = mJsArray.optJSONObject(i);
			TrackObject mTrackObject = new TrackObject(mJsonObject.optLong("id"), mJsonObject.optLong("duration"),
					mJsonObject.optString("title"), mJsonObject.optString("stream_url"));
			mTrackObject.setArtworkUrl(mJsonObject.optString("artwork_url"));
			mTrackObject.setPermalinkUrl(mJsonObject.optString("permalink_url"));
			// An absent original_format falls back to "mp3" and an absent streamable flag to true,
			// so a sparse record is treated as a streamable mp3.
			mTrackObject.setFormat(mJsonObject.optString("original_format", "mp3"));
			mTrackObject.setPlaybackCount(mJsonObject.optLong("playback_count"));
			mTrackObject.setStreamable(mJsonObject.optBoolean("streamable", true));
			// The uploader's name is nested under user. Without that object the username is left
			// unset.
			JSONObject mUser = mJsonObject.optJSONObject("user");
			if (mUser != null) {
				mTrackObject.setUsername(mUser.optString("username"));
			}
			mListTracks.add(mTrackObject);
		}
		return mListTracks;
	}

	/**
	 * Saved tracks use the same layout as the API answer, so this only delegates.
	 */
	public static ArrayList<TrackObject> parsingListSavingTrackObject(String data) {
		return parsingListTrackObject(data);
	}

	/**
	 * The top songs chart in the iTunes RSS JSON format; the largest image is kept.
	 */
	public static ArrayList<TopMusicObject> parsingListTopMusicObject(String data) {
		if (StringUtils.isEmptyString(data)) {
			return null;
		}
		try {
			ArrayList<TopMusicObject> mListTopMusic = new ArrayList<TopMusicObject>();
			// getJSONObject throws when feed is missing, which sends control to the catch and a
			// null result. A missing entry array only gives an empty list.
			JSONArray mJsArray = new JSONObject(data).getJSONObject("feed").optJSONArray("entry");
			for (int i = 0; mJsArray != null && i < mJsArray.length(); i++) {
				JSONObject mEntry = mJsArray.getJSONObject(i);
				JSONArray mImages = mEntry.optJSONArray("im:image");
				String image = null;
				if (mImages != null && mImages.length() > 0) {
					// The last element of im:image is kept; with three images, index 2 is used. An
					// entry without images keeps a null image.
					image = mImages.getJSONObject(mImages.length() - 1).optString("label");
				}
				// getJSONObject makes im:name and im:artist required, so one entry missing either
				// one turns the whole chart into null.
				mListTopMusic.add(new TopMusicObject(mEntry.getJSONObject("im:name").optString("label"),
						mEntry.getJSONObject("im:artist").optString("label"), image));
			}
			return mListTopMusic;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static ArrayList<PlaylistObject> parsingPlaylistObject(String data) {
		JSONArray mJsArray = parsingArray(data);
		if (mJsArray == null) {
			return null;
		}
		ArrayList<PlaylistObject> mListPlaylists = new ArrayList<PlaylistObject>();
		for (int i = 0; i < mJsArray.length(); i++) {
			JSONObject mJsonObject = mJsArray.optJSONObject(i);
			PlaylistObject mPlaylistObject = new PlaylistObject(mJsonObject.optLong("id"),
					mJsonObject.optString("name"));
			ArrayList<Long> mListIds = new ArrayList<Long>();
			JSONArray mJsIds = mJsonObject.optJSONArray("tracks");
			// Checking for null in the loop condition gives a playlist without a tracks array an
			// empty id list rather than a null one.
			for (int j = 0; mJsIds != null && j < mJsIds.length(); j++) {
				mListIds.add(mJsIds.optLong(j));
			}
			// Only the ids are restored, and the playlist's track-object list stays empty until
			// tracks are added to it.
			mPlaylistObject.setListTrackIds(mListIds);
			mListPlaylists.add(mPlaylistObject);
		}
		return mListPlaylists;
	}

	/**
	 * Pending downloads, as DownloadObject.toJson writes them.
	 */
	public static ArrayList<DownloadObject> parsingDownloadObject(String data) {
		JSONArray mJsArray = parsingArray(data);
		if (mJsArray == null) {
			return null;
		}
		ArrayList<DownloadObject> mListDownloads = new ArrayList<DownloadObject>();
		for (int i = 0; i < mJsArray.length(); i++) {
			JSONObject mJsonObject = mJsArray.optJSONObject(i);
			DownloadObject mDownloadObject = new DownloadObject(mJsonObject.optLong("id"),
					mJsonObject.optString("name"), mJsonObject.optLong("duration"),
					mJsonObject.optBoolean("streamable"), mJsonObject.optString("artwork"),
					mJsonObject.optString("username"), mJsonObject.optString("permalinkUrl"));
			mDownloadObject.setMaxSize(mJsonObject.optLong("maxSize"));
			// status and maxSize are copied back unchanged, and format falls back to "mp3" as it
			// does for tracks.
			mDownloadObject.setStatusDownload(mJsonObject.optInt("status"));
			mDownloadObject.setFormat(mJsonObject.optString("format", "mp3"));
			mListDownloads.add(mDownloadObject);
		}
		return mListDownloads;
	}

	/**
	 * Downloaded songs, as DownloadObject.toDownloadedJson writes them; the url is the file path.
	 */
	public static ArrayList<DownloadObject> parsingDownloadedObject(String data) {
		JSONArray mJsArray = parsingArray(data);
		if (mJsArray == null) {
			return null;
		}
		ArrayList<DownloadObject> mListDownloaded = new ArrayList<DownloadObject>();
		for (int i = 0; i < mJsArray.length(); i++) {
			JSONObject mJsonObject = mJsArray.optJSONObject(i);
			// An element that is not an object is skipped, so one bad entry does not stop the
			// rest.
			if (mJsonObject == null) {
				continue;
			}
			// Downloaded entries are built as not streamable and without a permalink, and the url
			// set next is where they are played from.
			DownloadObject mDownloadObject = new DownloadObject(mJsonObject.optLong("id"),
					mJsonObject.optString("name"), mJsonObject.optLong("duration"), false,
					mJsonObject.optString("artwork"), mJsonObject.optString("username"), null);
			mDownloadObject.setUrl(mJsonObject.optString("url"));
			mListDownloaded.add(mDownloadObject);
		}
		return mListDownloaded;
	}

	/**
	 * Shared front end of the array parsers: empty text, or text that is not a JSON array, gives
	 * null, and the exception is only printed.
	 */
	private static JSONArray parsingArray(String data) {
		if (StringUtils.isEmptyString(data)) {
			return null;
		}
		try {
			return new JSONArray(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
