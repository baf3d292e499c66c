/*
 * Keeps the player's shared in-memory state in one lazily created instance: genre and country
 * lists read from assets, playlists with their saved tracks, the downloading and downloaded
 * queues, ad settings with two interstitials, and the SoundCloud client credentials. Methods that
 * change a list edit it in memory first, then refresh any bound adapter (often through
 * runOnUiThread), then queue a save on DBListExcuteAction that rewrites the whole list as a JSON
 * array file. The read methods restore those files, and readSavedTrack has to run before
 * readPlaylistCached, because playlists are rebuilt by matching their stored track ids against the
 * saved tracks and get no tracks while that list is null or empty. onDestroy empties the lists and
 * drops the instance, so the next getInstance starts with every field empty.
 */
package com.norraro.musicplayer.dataMng;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.google.android.gms.ads.InterstitialAd;
import com.norraro.musicplayer.DBFragmentActivity;
import com.norraro.musicplayer.adapter.DownloadedAdapter;
import com.norraro.musicplayer.adapter.DownloadingAdapter;
import com.norraro.musicplayer.adapter.PlaylistAdapter;
import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.object.CountryObject;
import com.norraro.musicplayer.object.GenreObject;
import com.norraro.musicplayer.object.PlaylistObject;
import com.norraro.musicplayer.object.VoleDataObject;
import com.norraro.musicplayer.setting.SettingManager;
import com.norraro.musicplayer.soundclound.ISoundCloundDownload;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.norraro.musicplayer.soundclound.object.DownloadObject;
import com.norraro.musicplayer.soundclound.object.TopMusicObject;
import com.norraro.musicplayer.soundclound.object.TrackObject;
import com.yello.musicplayer.R;
import com.ypyproductions.task.IDBCallback;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.DBListExcuteAction;
import com.ypyproductions.utils.DBLog;
import com.ypyproductions.utils.IOUtils;
import com.ypyproductions.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;

public class TotalDataManager implements IPlayerConstants {
	public static final String TAG = TotalDataManager.class.getSimpleName();
	/**
	 * The single instance; onDestroy sets it back to null, so the next getInstance builds a new
	 * one.
	 */
	private static TotalDataManager totalDataManager;
	private VoleDataObject voleDataObject;
	/**
	 * Mirrors the flag from voleDataObject whenever a non-null one is set, and can also be set
	 * directly.
	 */
	private boolean isAllowDownload;
	private String clientId;
	private String secretId;
	private ArrayList<GenreObject> listGenreObjects;
	private ArrayList<CountryObject> listCountryObjects;
	private ArrayList<PlaylistObject> listPlaylistObjects;
	private ArrayList<DownloadObject> listDownloadingObjects;
	private ArrayList<DownloadObject> listDownloadedObjects;
	private ArrayList<TopMusicObject> listTopMusicObjects;
	/**
	 * TrackObject views of listDownloadedObjects, each built from a DownloadObject's song id,
	 * duration, name, url, username and artwork; addDownloadedObject and removeDownloadedObject
	 * keep both lists in step.
	 */
	private ArrayList<TrackObject> listDownloadedTrackObjects;
	private ArrayList<TrackObject> listCurrentTrackObjects;
	/**
	 * Tracks referenced by playlists and written to tracks.dat; addTrackToPlaylist adds a track
	 * only when no entry has the same id, and removals prune an entry only when no playlist still
	 * holds its id.
	 */
	private ArrayList<TrackObject> listSavedTrackObjects;
	private String titleGenreName;
	private String currentCountry;
	private DownloadingAdapter downloadingAdapter;
	private DownloadedAdapter downloadedAdapter;
	private PlaylistAdapter playlistAdapter;
	private ISoundCloundDownload callback;
	private InterstitialAd interstitialApp;
	private InterstitialAd interstitialPlayer;

	public static TotalDataManager getInstance() {
		if (totalDataManager == null) {
			totalDataManager = new TotalDataManager();
		}
		return totalDataManager;
	}

	private TotalDataManager() {
		super();
	}

	/**
	 * The downloading objects are each destroyed with file deletion requested, inside the list's
	 * lock, before the list is dropped. The downloaded and current track lists are only cleared
	 * through checkDestroyTrack and stay non-null, and saved tracks, adapters, ads and the
	 * download callback are left as they are; since the instance reference is dropped, those
	 * values live only on the old object.
	 */
	public void onDestroy(Context mContext) {
		if (listGenreObjects != null) {
			listGenreObjects.clear();
			listGenreObjects = null;
		}
		if (listCountryObjects != null) {
			listCountryObjects.clear();
			listCountryObjects = null;
		}
		if (listDownloadingObjects != null) {
			synchronized (listDownloadingObjects) {
				for (DownloadObject object : listDownloadingObjects) {
					object.onDestroy(mContext, true);
				}
				listDownloadingObjects.clear();
				listDownloadingObjects = null;
			}
		}
		if (listPlaylistObjects != null) {
			listPlaylistObjects.clear();
			listPlaylistObjects = null;
		}
		if (listDownloadedObjects != null) {
			listDownloadedObjects.clear();
			listDownloadedObjects = null;
		}
		if (listDownloadedTrackObjects != null) {
			checkDestroyTrack(listDownloadedTrackObjects);
		}

		if (listCurrentTrackObjects != null) {
			checkDestroyTrack(listCurrentTrackObjects);
		}
		if (listTopMusicObjects != null) {
			listTopMusicObjects.clear();
			listTopMusicObjects = null;
		}
		voleDataObject = null;
		isAllowDownload = false;
		clientId = null;
		secretId = null;
		totalDataManager = null;
	}

	/**
	 * Picks the credentials on first use; getSecretId does not do this, so getSecretId returns
	 * null until getClientId or randomNewToken has run.
	 */
	public String getClientId() {
		randomNewToken();
		return clientId;
	}

	public String getSecretId() {
		return secretId;
	}

	/**
	 * Runs only when both values are empty, so a chosen pair stays until onDestroy. It takes one
	 * index from 0 to 3 and reads both arrays at it so client and secret stay paired; for example,
	 * an index of 2 yields CLIENTS_IDS[2] with SECRET_IDS[2].
	 */
	public void randomNewToken() {
		if (StringUtils.isEmptyString(clientId)
				&& StringUtils.isEmptyString(secretId)) {
			int index = new Random().nextInt(4);
			clientId = CLIENTS_IDS[index];
			secretId = SECRET_IDS[index];
		}
	}

	// Keeps the list intact when it is the one currently being played
	private void checkDestroyTrack(ArrayList<TrackObject> listTrackObjects) {
		ArrayList<TrackObject> mListCurrrent = SoundCloundDataMng.getInstance()
				.getListPlayingTrackObjects();
		// A null playing list also leaves the given list untouched, and ArrayList.equals compares
		// element by element, so a different list with the same tracks in the same order is kept
		// too.
		if (mListCurrrent != null && !mListCurrrent.equals(listTrackObjects)) {
			listTrackObjects.clear();
		}
	}

	public VoleDataObject getVoleDataObject() {
		return voleDataObject;
	}

	/**
	 * A null object clears voleDataObject but leaves isAllowDownload at its previous value.
	 */
	public void setVoleDataObject(VoleDataObject voleDataObject) {
		this.voleDataObject = voleDataObject;
		if (voleDataObject != null) {
			isAllowDownload = voleDataObject.isAllowDownload();
		}
	}

	public ArrayList<GenreObject> getListGenreObjects() {
		return listGenreObjects;
	}

	/**
	 * Marks every country whose code matches case-insensitively as selected and clears all others,
	 * so a code with no match leaves nothing selected.
	 */
	public void selectCountry(CountryObject mCountryObject) {
		if (listCountryObjects == null || listCountryObjects.size() <= 0) {
			return;
		}
		for (CountryObject mCObject : listCountryObjects) {
			if (mCObject.getCode().equalsIgnoreCase(mCountryObject.getCode())) {
				mCObject.setSelect(true);
			} else {
				mCObject.setSelect(false);
			}
		}
	}

	public void setListGenreObjects(ArrayList<GenreObject> listGenreObjects) {
		this.listGenreObjects = listGenreObjects;
	}

	public String getTitleGenreName() {
		return titleGenreName;
	}

	public void setTitleGenreName(String titleGenreName) {
		this.titleGenreName = titleGenreName;
	}

	public ArrayList<TrackObject> getListCurrentTrackObjects() {
		return listCurrentTrackObjects;
	}

	/**
	 * The old list is cleared before being replaced, so any caller still holding it sees it empty;
	 * passing the list already held would empty it before it is stored again.
	 */
	public void setListCurrentTrackObjects(
			ArrayList<TrackObject> listCurrentTrackObjects) {
		if (this.listCurrentTrackObjects != null) {
			this.listCurrentTrackObjects.clear();
		}
		this.listCurrentTrackObjects = listCurrentTrackObjects;
	}

	public boolean isAllowDownload() {
		return isAllowDownload;
	}

	public void setAllowDownload(boolean isAllowDownload) {
		this.isAllowDownload = isAllowDownload;
	}

	public ArrayList<CountryObject> getListCountryObjects() {
		return listCountryObjects;
	}

	/**
	 * Returns the first case-insensitive code match, or null when the list is missing, empty or
	 * has no match.
	 */
	public CountryObject getCountryObject(String code) {
		if (listCountryObjects == null || listCountryObjects.size() <= 0) {
			return null;
		}
		for (CountryObject mCountryObject : listCountryObjects) {
			if (mCountryObject.getCode().equalsIgnoreCase(code)) {
				return mCountryObject;
			}
		}
		return null;
	}

	public ArrayList<PlaylistObject> getListPlaylistObjects() {
		return listPlaylistObjects;
	}

	public void setListPlaylistObjects(
			ArrayList<PlaylistObject> listPlaylistObjects) {
		this.listPlaylistObjects = listPlaylistObjects;
	}

	/**
	 * The new playlist is appended after any existing ones, so the default playlist that
	 * readPlaylistCached puts at index 0 stays first.
	 */
	public void addPlaylistObject(final Context mContext,
			PlaylistObject mPlaylistObject) {
		if (listPlaylistObjects == null || mPlaylistObject == null) {
			return;
		}
		listPlaylistObjects.add(mPlaylistObject);
		DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

			@Override
			public void onAction() {
				savePlaylistObjects(mContext);
			}
		});
	}

	/**
	 * Renames the object in place without checking that it belongs to the list; the queued save
	 * writes whatever listPlaylistObjects holds.
	 */
	public void editPlaylistObject(final Context mContext,
			PlaylistObject mPlaylistObject, String newName) {
		if (listPlaylistObjects == null || mPlaylistObject == null
				|| StringUtils.isEmptyString(newName)) {
			return;
		}
		mPlaylistObject.setName(newName);
		DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

			@Override
			public void onAction() {
				savePlaylistObjects(mContext);
			}
		});
	}

	public void removePlaylistObject(final Context mContext,
			PlaylistObject mPlaylistObject) {
		if (listPlaylistObjects == null || listPlaylistObjects.size() <= 0) {
			return;
		}

		// Example: if playlists A and B both hold track 7, deleting A keeps 7 in the saved tracks;
		// if only A held it, 7 is removed and tracks.dat is rewritten. The deleted playlist's own
		// track list is cleared afterwards.
		listPlaylistObjects.remove(mPlaylistObject);
		boolean isNeedToSaveTrack = false;
		ArrayList<TrackObject> mListTrack = mPlaylistObject
				.getListTrackObjects();
		if (mListTrack != null && mListTrack.size() > 0) {
			for (TrackObject mTrackObject : mListTrack) {
				// a track is only dropped globally when no other playlist still holds it
				boolean isAllowRemoveToList = true;
				for (PlaylistObject mPlaylist : listPlaylistObjects) {
					if (mPlaylist.isSongAlreadyExited(mTrackObject.getId())) {
						isAllowRemoveToList = false;
						break;
					}
				}
				if (isAllowRemoveToList) {
					listSavedTrackObjects.remove(mTrackObject);
					isNeedToSaveTrack = true;
				}
			}
			mListTrack.clear();
		}
		// isNeedToSaveTrack is reassigned in the loop, so it is copied into a final local that the
		// anonymous callback can capture.
		final boolean isSaveTrack = isNeedToSaveTrack;
		DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

			@Override
			public void onAction() {
				savePlaylistObjects(mContext);
				if (isSaveTrack) {
					saveTrackObjects(mContext);
				}
			}
		});
	}

	/**
	 * Removes only the first playlist with this id; unlike the overload taking an object, it
	 * leaves the saved tracks alone and rewrites only playlists.dat.
	 */
	public void removePlaylistObject(final Context mContext, int playlistId) {
		if (listPlaylistObjects == null || listPlaylistObjects.size() <= 0) {
			return;
		}

		Iterator<PlaylistObject> mListIterator = listPlaylistObjects.iterator();
		while (mListIterator.hasNext()) {
			PlaylistObject playlistObject = mListIterator.next();
			if (playlistObject.getId() == playlistId) {
				mListIterator.remove();
				break;
			}
		}
		DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

			@Override
			public void onAction() {
				savePlaylistObjects(mContext);
			}
		});
	}

	/**
	 * All save methods are synchronized on this instance, so queued writes never interleave. A
	 * null list is written as an empty array, and without an SD card nothing is written.
	 */
	public synchronized void savePlaylistObjects(Context mContext) {
		if (!ApplicationUtils.hasSDcard()) {
			return;
		}
		File mFile = IOUtils.getDiskCacheDir(mContext, "cache");
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
		JSONArray mJsArray = new JSONArray();
		if (listPlaylistObjects != null) {
			for (PlaylistObject mPlaylist : listPlaylistObjects) {
				mJsArray.put(mPlaylist.toJson());
			}
		}
		DBLog.d(TAG, "=============>savePlaylistObjects=" + mJsArray.toString());
		IOUtils.writeString(mFile.getAbsolutePath(), "playlists.dat",
				mJsArray.toString());
	}

	public synchronized void saveDownloadingObjects(Context mContext) {
		if (!ApplicationUtils.hasSDcard()) {
			return;
		}
		File mFile = IOUtils.getDiskCacheDir(mContext, "cache");
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
		JSONArray mJsArray = new JSONArray();
		if (listDownloadingObjects != null && listDownloadingObjects.size() > 0) {
			// The list's own lock, which its writers hold, keeps additions out while it is read.
			synchronized (listDownloadingObjects) {
				for (DownloadObject mDownloadObject : listDownloadingObjects) {
					mJsArray.put(mDownloadObject.toJson());
				}
			}
		}
		DBLog.d(TAG, "=============>saveDownloadsObjects=" + mJsArray.toString());
		IOUtils.writeString(mFile.getAbsolutePath(), "download.dat",
				mJsArray.toString());
	}

	public synchronized void saveDownloadedObjects(Context mContext) {
		if (!ApplicationUtils.hasSDcard()) {
			return;
		}
		File mFile = new File(Environment.getExternalStorageDirectory(),
				mContext.getPackageName());
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
		JSONArray mJsArray = new JSONArray();
		if (listDownloadedObjects != null && listDownloadedObjects.size() > 0) {
			for (DownloadObject mDownloadObject : listDownloadedObjects) {
				mJsArray.put(mDownloadObject.toDownloadedJson(mFile));
			}
		}
		DBLog.d(TAG,
				"=============>saveDownloadedObjects=" + mJsArray.toString());
		IOUtils.writeString(mFile.getAbsolutePath(), "downloaded.dat",
				mJsArray.toString());
	}

	public String getCurrentCountry() {
		return currentCountry;
	}

	public void setCurrentCountry(String currentCountry) {
		this.currentCountry = currentCountry;
	}

	public ArrayList<TopMusicObject> getListTopMusicObjects() {
		return listTopMusicObjects;
	}

	public void setListTopMusicObjects(
			ArrayList<TopMusicObject> listTopMusicObjects) {
		this.listTopMusicObjects = listTopMusicObjects;
	}

	public void setListCountryObjects(
			ArrayList<CountryObject> listCountryObjects) {
		this.listCountryObjects = listCountryObjects;
	}

	public InterstitialAd getInterstitialApp() {
		return interstitialApp;
	}

	public void setInterstitialApp(InterstitialAd interstitial) {
		if (this.interstitialApp != null) {
			this.interstitialApp = null;
		}
		this.interstitialApp = interstitial;
	}

	public InterstitialAd getInterstitialPlayer() {
		return interstitialPlayer;
	}

	public void setInterstitialPlayer(InterstitialAd interstitialPlayer) {
		if (this.interstitialPlayer != null) {
			this.interstitialPlayer = null;
		}
		this.interstitialPlayer = interstitialPlayer;
	}

	public void showIntertestialApp() {
		if (interstitialApp == null) {
			return;
		}
		if (interstitialApp.isLoaded()) {
			interstitialApp.show();
		}
	}

	public void showIntertestialPlayer() {
		if (interstitialPlayer == null) {
			return;
		}
		if (interstitialPlayer.isLoaded()) {
			interstitialPlayer.show();
		}
	}

	/**
	 * Example: with a watch interval of 3, counts 3, 6 and 9 show the player interstitial. The
	 * callback runs on those counts even when the ad is not loaded yet, and a count of zero or
	 * less does nothing.
	 */
	public void showIntertestialBaseOnWatchCount(Context mContext,
			int watchCount, IDBCallback mCallback) {
		if (voleDataObject == null || watchCount <= 0) {
			return;
		}
		if (watchCount % voleDataObject.getNumberOfCountForWatchAd() == 0) {
			showIntertestialPlayer();
			if (mCallback != null) {
				mCallback.onAction();
			}
		}

	}

	/**
	 * Works like the watch-count check but uses the download interval and the app interstitial;
	 * the count is logged before the zero check.
	 */
	public void showIntertestialBaseOnDownloadCount(Context mContext,
			int downloadCount, IDBCallback mCallback) {
		if (voleDataObject == null) {
			return;
		}
		DBLog.d(TAG, "=========>downloadCount=" + downloadCount);
		if (downloadCount <= 0) {
			return;
		}
		if (downloadCount % voleDataObject.getNumberOfCountDownloadAd() == 0) {
			showIntertestialApp();
			if (mCallback != null) {
				mCallback.onAction();
			}
		}
	}

	public ArrayList<DownloadObject> getListDownloadingObjects() {
		return listDownloadingObjects;
	}

	public void setListDownloadingObjects(
			ArrayList<DownloadObject> listDownloadObjects) {
		this.listDownloadingObjects = listDownloadObjects;
	}

	/**
	 * Status 1 marks the object as downloading. The transfer starts only when a download callback
	 * has been set; without one the object is just listed and saved. The adapter refresh is posted
	 * to the UI thread because this may be called from a worker.
	 */
	public void addDownloadingObject(final Activity mContext,
			DownloadObject mDownloadObject) {
		if (listDownloadingObjects == null || mDownloadObject == null) {
			return;
		}
		synchronized (listDownloadingObjects) {
			mDownloadObject.setAllowDownload(true);
			mDownloadObject.setStatusDownload(1);
			listDownloadingObjects.add(mDownloadObject);
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (downloadingAdapter != null) {
						downloadingAdapter.notifyDataSetChanged();
					}
				}
			});
			if (callback != null) {
				mDownloadObject.setCallback(callback);
				mDownloadObject.startDownload(mContext);
			}
			DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

				@Override
				public void onAction() {
					saveDownloadingObjects(mContext);
				}
			});
		}
	}

	/**
	 * Status 2 and allowDownload false are set before onDestroy so the object stops as it is torn
	 * down. The adapter is notified directly rather than through runOnUiThread, so this must be
	 * called on the UI thread.
	 */
	public synchronized void removeDownloadingObject(final Activity mContext,
			DownloadObject mDownloadObject, boolean isDeleteFile) {
		if (listDownloadingObjects == null || mDownloadObject == null) {
			return;
		}
		synchronized (listDownloadingObjects) {
			mDownloadObject.setAllowDownload(false);
			mDownloadObject.setStatusDownload(2);
			mDownloadObject.onDestroy(mContext, isDeleteFile);
			listDownloadingObjects.remove(mDownloadObject);
			if (downloadingAdapter != null) {
				downloadingAdapter.notifyDataSetChanged();
			}
			DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

				@Override
				public void onAction() {
					saveDownloadingObjects(mContext);
				}
			});
		}
	}

	/**
	 * Status 1 becomes 0, and any other status becomes 1, so an object with status 2 is set back
	 * to downloading. The object is not checked for membership in the list.
	 */
	public void changeStatusDownloadObject(final Activity mContext,
			DownloadObject mDownloadObject) {
		if (listDownloadingObjects == null
				|| listDownloadingObjects.size() <= 0 || mDownloadObject == null) {
			return;
		}
		// toggles between downloading (1) and paused (0)
		mDownloadObject
				.setStatusDownload(mDownloadObject.getStatusDownload() == 1 ? 0
						: 1);
		if (downloadingAdapter != null) {
			downloadingAdapter.notifyDataSetChanged();
		}
		DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

			@Override
			public void onAction() {
				TotalDataManager.getInstance().saveDownloadingObjects(mContext);
			}
		});
	}

	public ArrayList<DownloadObject> getListDownloadedObjects() {
		return listDownloadedObjects;
	}

	public void setListDownloadedObjects(
			ArrayList<DownloadObject> listDownloadedObjects) {
		this.listDownloadedObjects = listDownloadedObjects;
	}

	/**
	 * Linear search by song id; returns null when the list is missing, empty or has no match.
	 */
	public TrackObject getTrackDownloaded(long id) {
		if (listDownloadedTrackObjects == null
				|| listDownloadedTrackObjects.size() <= 0) {
			return null;
		}
		for (TrackObject mTrackObject : listDownloadedTrackObjects) {
			if (mTrackObject.getId() == id) {
				return mTrackObject;
			}
		}
		return null;
	}

	public void addDownloadedObject(final Activity mContext,
			DownloadObject mDownloadObject) {
		if (listDownloadedObjects == null || mDownloadObject == null) {
			return;
		}
		// Locks are taken downloaded list first, then downloaded tracks; removeDownloadedObject
		// uses the same order.
		synchronized (listDownloadedObjects) {
			listDownloadedObjects.add(mDownloadObject);
			if (listDownloadedTrackObjects != null) {
				synchronized (listDownloadedTrackObjects) {
					TrackObject mTrackObject = new TrackObject(
							mDownloadObject.getIdSong(),
							mDownloadObject.getDuration(),
							mDownloadObject.getName(),
							mDownloadObject.getUrl());
					mTrackObject.setUsername(mDownloadObject.getUsername());
					mTrackObject.setArtworkUrl(mDownloadObject.getArtwork());
					listDownloadedTrackObjects.add(mTrackObject);
				}
			}
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (downloadedAdapter != null) {
						downloadedAdapter.notifyDataSetChanged();
					}
				}
			});
			DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

				@Override
				public void onAction() {
					saveDownloadedObjects(mContext);
				}
			});
		}

	}

	/**
	 * Drops the entry and the first track with the same song id, then removes the song from each
	 * playlist holding it through removeTrackToPlaylist, which also prunes saved tracks and queues
	 * its own saves. Playlist cleanup happens only when the downloaded track list exists. The file
	 * is deleted later in the queued action, and a failed delete is printed without stopping the
	 * save.
	 */
	public void removeDownloadedObject(final DBFragmentActivity mContext,
			final DownloadObject mDownloadObject) {
		if (listDownloadedObjects == null || mDownloadObject == null) {
			return;
		}
		synchronized (listDownloadedObjects) {
			listDownloadedObjects.remove(mDownloadObject);
			boolean isSavePlaylist = false;
			if (listDownloadedTrackObjects != null) {
				synchronized (listDownloadedTrackObjects) {
					Iterator<TrackObject> mIterator = listDownloadedTrackObjects
							.iterator();
					while (mIterator.hasNext()) {
						TrackObject trackObject = mIterator.next();
						if (trackObject.getId() == mDownloadObject.getIdSong()) {
							mIterator.remove();
							break;
						}
					}
				}
				if (listPlaylistObjects != null
						&& listPlaylistObjects.size() > 0) {
					// removeTrackToPlaylist changes each playlist's own tracks, not
					// listPlaylistObjects, so iterating that list here stays valid.
					for (PlaylistObject mPlaylistObject : listPlaylistObjects) {
						TrackObject mTrackObject = mPlaylistObject
								.getTrackObject(mDownloadObject.getIdSong());
						if (mTrackObject != null) {
							removeTrackToPlaylist(mContext, mTrackObject,
									mPlaylistObject);
							isSavePlaylist = true;
						}
					}
				}
			}
			final boolean isFinalSave = isSavePlaylist;

			DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

				@Override
				public void onAction() {
					try {
						File mFile = new File(mDownloadObject.getUrl());
						DBLog.d(TAG, "=============>deleted file="
								+ mDownloadObject.getUrl());
						if (mFile.exists() && mFile.isFile()) {
							mFile.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					saveDownloadedObjects(mContext);
					if (isFinalSave) {
						savePlaylistObjects(mContext);
					}
				}
			});
		}
	}

	public ArrayList<TrackObject> getListDownloadedTrackObjects() {
		return listDownloadedTrackObjects;
	}

	public void setListDownloadedTrackObjects(
			ArrayList<TrackObject> listDownloadedTrackObjects) {
		this.listDownloadedTrackObjects = listDownloadedTrackObjects;
	}

	/**
	 * An empty keyword or a null list returns the live list itself, which may be null. Otherwise
	 * names are lowercased with Locale.US but the keyword is not, so the caller must pass it
	 * lowercased: "rock" matches "Rock Anthem" while "Rock" matches nothing.
	 */
	public ArrayList<DownloadObject> startFindDownloadedSongs(String keyword) {
		ArrayList<DownloadObject> list;
		if (listDownloadedObjects == null
				|| StringUtils.isEmptyString(keyword)) {
			list = listDownloadedObjects;
		} else {
			list = new ArrayList<DownloadObject>();
			synchronized (listDownloadedObjects) {
				int size = listDownloadedObjects.size();
				if (size > 0) {
					DownloadObject mDownloadObject;
					for (int i = 0; i < size; i++) {
						mDownloadObject = listDownloadedObjects.get(i);
						if (mDownloadObject.getName().toLowerCase(Locale.US)
								.contains(keyword)) {
							list.add(mDownloadObject);
						}

					}
				}
			}
		}
		return list;
	}

	/**
	 * Returns true when any queued download has this song id; an empty or missing queue gives
	 * false.
	 */
	public boolean isAddedDownload(long id) {
		if (listDownloadingObjects == null || listDownloadingObjects.size() <= 0) {
			return false;
		}
		for (DownloadObject mDownloadObject : listDownloadingObjects) {
			if (mDownloadObject.getIdSong() == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks for a file named title plus "." plus format in the package folder in external storage,
	 * creating that folder as a side effect; a null track gives false.
	 */
	public boolean isDownloadedSong(Context mContext, TrackObject mTrackObject) {
		if (mTrackObject != null) {
			File mCacheDir = new File(Environment.getExternalStorageDirectory(),
					mContext.getPackageName());
			if (!mCacheDir.exists()) {
				mCacheDir.mkdirs();
			}
			String nameFile = mTrackObject.getTitle() + "."
					+ mTrackObject.getFormat();
			File mFile = new File(mCacheDir, nameFile);
			if (mFile.exists() && mFile.isFile()) {
				return true;
			}
		}
		return false;
	}

	public boolean isDownloadingSong(Context mContext, long id) {
		if (listDownloadingObjects == null || listDownloadingObjects.size() <= 0) {
			return false;
		}
		for (DownloadObject mDownloadObject : listDownloadingObjects) {
			if (mDownloadObject.getIdSong() == id) {
				return true;
			}
		}
		return false;
	}

	public void setDownloadAdapter(DownloadingAdapter downloadAdapter) {
		this.downloadingAdapter = downloadAdapter;
	}

	public void setDownloadedAdapter(DownloadedAdapter downloadAdapter) {
		this.downloadedAdapter = downloadAdapter;
	}

	public void setCallback(ISoundCloundDownload callback) {
		this.callback = callback;
	}

	public ArrayList<TrackObject> getListSavedTrackObjects() {
		return listSavedTrackObjects;
	}

	public void setListSavedTrackObjects(
			ArrayList<TrackObject> listSavedTrackObjects) {
		this.listSavedTrackObjects = listSavedTrackObjects;
	}

	/**
	 * Unreadable or empty data yields a new empty list, so listPlaylistObjects is never null
	 * afterwards. The loop does not stop at the default playlist because every playlist must get
	 * its track objects rebuilt from the saved tracks.
	 */
	public void readPlaylistCached(final Context mContext, File mFile) {
		String data = IOUtils.readString(mContext, mFile.getAbsolutePath(),
				"playlists.dat");
		ArrayList<PlaylistObject> mListPlaylist = JsonParsingUtils
				.parsingPlaylistObject(data);
		if (mListPlaylist != null && mListPlaylist.size() > 0) {
			setListPlaylistObjects(mListPlaylist);
		} else {
			mListPlaylist = new ArrayList<PlaylistObject>();
			setListPlaylistObjects(mListPlaylist);
		}
		boolean isNeedDefault = true;
		for (PlaylistObject mPlaylistObject : mListPlaylist) {
			if (mPlaylistObject.getId() == -1L) {
				isNeedDefault = false;
			}
			filterSongOfPlaylistId(mPlaylistObject);
		}

		// the default playlist uses id -1 and is always kept first
		if (isNeedDefault) {
			PlaylistObject mPlaylistObject = new PlaylistObject(
					-1L,
					mContext.getString(R.string.title_default_playlist));
			mPlaylistObject.setListTrackIds(new ArrayList<Long>());
			mListPlaylist.add(0, mPlaylistObject);
		}
	}

	/**
	 * Loads only while listDownloadedObjects is null, so a second call keeps the list in memory.
	 * Entries whose file no longer exists are dropped from the list but not from downloaded.dat,
	 * and a track view is built only for each file that exists.
	 */
	public void readDownloadedCache(final Context mContext, File mFileCache) {
		if (listDownloadedObjects == null) {
			String dataDownloaded = IOUtils.readString(mContext,
					mFileCache.getAbsolutePath(), "downloaded.dat");
			ArrayList<DownloadObject> mListDownloadedObjects = JsonParsingUtils
					.parsingDownloadedObject(dataDownloaded);
			ArrayList<TrackObject> listTrackObjects = new ArrayList<TrackObject>();
			if (mListDownloadedObjects != null) {
				File mFile;
				DownloadObject downloadObject;
				Iterator<DownloadObject> mIterator = mListDownloadedObjects
						.iterator();
				TrackObject mTrackObject;
				while (mIterator.hasNext()) {
					downloadObject = mIterator.next();
					mFile = new File(downloadObject.getUrl());
					if (mFile.exists() && mFile.isFile()) {
						mTrackObject = new TrackObject(
								downloadObject.getIdSong(),
								downloadObject.getDuration(),
								downloadObject.getName(),
								downloadObject.getUrl());
						mTrackObject.setUsername(downloadObject.getUsername());
						mTrackObject.setArtworkUrl(downloadObject.getArtwork());
						listTrackObjects.add(mTrackObject);
					} else {
						mIterator.remove();
					}
				}
				setListDownloadedObjects(mListDownloadedObjects);
			} else {
				setListDownloadedObjects(new ArrayList<DownloadObject>());
			}
			setListDownloadedTrackObjects(listTrackObjects);
		}
	}

	/**
	 * For each stored id the first saved track with that id is added, with false passed to
	 * addTrackObject; ids with no saved track are skipped.
	 */
	private void filterSongOfPlaylistId(PlaylistObject mPlaylistObject) {
		if (listSavedTrackObjects == null || listSavedTrackObjects.size() <= 0) {
			return;
		}
		ArrayList<Long> mListId = mPlaylistObject.getListTrackIds();
		if (mListId == null || mListId.size() <= 0) {
			return;
		}
		for (Long mId : mListId) {
			for (TrackObject mTrackObject : listSavedTrackObjects) {
				if (mTrackObject.getId() == mId) {
					mPlaylistObject.addTrackObject(mTrackObject, false);
					break;
				}
			}
		}

	}

	/**
	 * The track is cloned, so the playlist and the saved list share the copy rather than the
	 * caller's object. listSavedTrackObjects must already be set, which readSavedTrack guarantees.
	 * A song already in the playlist changes nothing and only shows a toast when isShowMsg is
	 * true.
	 */
	public synchronized void addTrackToPlaylist(final DBFragmentActivity mContext,
			TrackObject mParentTrackObject, PlaylistObject mPlaylistObject,
			boolean isShowMsg) {
		if (mParentTrackObject == null || mPlaylistObject == null) {
			return;
		}
		// save song to playlist selected
		if (!mPlaylistObject.isSongAlreadyExited(mParentTrackObject.getId())) {
			TrackObject mTrackObject = mParentTrackObject.clone();
			mPlaylistObject.addTrackObject(mTrackObject, true);
			boolean isAllowAddToList = true;
			for (TrackObject mSavedTrackObject : listSavedTrackObjects) {
				if (mSavedTrackObject.getId() == mTrackObject.getId()) {
					isAllowAddToList = false;
				}
			}
			if (isAllowAddToList) {
				listSavedTrackObjects.add(mTrackObject);
			}
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				}
			});
			DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

				@Override
				public void onAction() {
					savePlaylistObjects(mContext);
					saveTrackObjects(mContext);
				}
			});
		} else if (isShowMsg) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mContext.showToast(R.string.info_song_already_playlist);
				}
			});

		}
	}

	/**
	 * Removes the track from the playlist first, so the scan that follows only finds other
	 * playlists still holding the id; the saved entry is dropped only when none do.
	 * listPlaylistObjects and listSavedTrackObjects must both be set.
	 */
	public synchronized void removeTrackToPlaylist(final DBFragmentActivity mContext,
			TrackObject mTrackObject, PlaylistObject mPlaylistObject) {
		if (mTrackObject == null || mPlaylistObject == null) {
			return;
		}
		mPlaylistObject.removeTrackObject(mTrackObject);
		boolean isAllowRemoveToList = true;
		for (PlaylistObject mPlaylist : listPlaylistObjects) {
			if (mPlaylist.isSongAlreadyExited(mTrackObject.getId())) {
				isAllowRemoveToList = false;
				break;
			}
		}
		DBLog.d(TAG, "============>removeTrackToPlaylist="
				+ isAllowRemoveToList);
		if (isAllowRemoveToList) {
			listSavedTrackObjects.remove(mTrackObject);
		}
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (playlistAdapter != null) {
					playlistAdapter.notifyDataSetChanged();
				}
			}
		});
		DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

			@Override
			public void onAction() {
				savePlaylistObjects(mContext);
				saveTrackObjects(mContext);
			}
		});
	}

	/**
	 * A parse result of null leaves the previous genre list in place.
	 */
	public void readGenreData(Context mContext) {
		String data = IOUtils.readStringFromAssets(mContext, "genre.dat");
		ArrayList<GenreObject> mListGenres = JsonParsingUtils
				.parsingGenreObject(data);
		if (mListGenres != null) {
			TotalDataManager.getInstance().setListGenreObjects(mListGenres);
		}
	}

	/**
	 * Sets an empty list when the file cannot be parsed, so the saved list is never null
	 * afterwards.
	 */
	public void readSavedTrack(Context mContext, File mFile) {
		// read saved tracks
		String dataSaved = IOUtils.readString(mContext,
				mFile.getAbsolutePath(), "tracks.dat");
		ArrayList<TrackObject> mListSavedTrackObject = JsonParsingUtils
				.parsingListSavingTrackObject(dataSaved);
		TotalDataManager.getInstance().setListSavedTrackObjects(
				mListSavedTrackObject == null ? new ArrayList<TrackObject>()
						: mListSavedTrackObject);
		DBLog.d(TAG, "========>mListSavedTrackObject="
				+ (mListSavedTrackObject != null ? mListSavedTrackObject.size() : 0));
	}

	/**
	 * Only the first country whose code matches the stored country setting is marked selected
	 * here; the others keep whatever selection the parsed data gave them.
	 */
	public void readDataCountry(Context mContext) {
		String dataCountry = IOUtils.readStringFromAssets(mContext,
				"country.dat");
		ArrayList<CountryObject> mListCountry = JsonParsingUtils
				.parsingCountryObject(dataCountry);
		if (mListCountry != null) {
			TotalDataManager.getInstance().setListCountryObjects(mListCountry);
			for (CountryObject mCountryObject : mListCountry) {
				if (mCountryObject.getCode().equalsIgnoreCase(
						SettingManager.getKeyCountry(mContext))) {
					mCountryObject.setSelect(true);
					break;
				}
			}
		}
	}

	/**
	 * Restored downloads are allowed to run again but keep their stored status and are not started
	 * here; a parse result of null sets an empty list.
	 */
	public void readDownloadingCache(Context mContext, File mFile) {
		// read download
		String dataDownload = IOUtils.readString(mContext,
				mFile.getAbsolutePath(), "download.dat");
		ArrayList<DownloadObject> mListDownloadObjects = JsonParsingUtils
				.parsingDownloadObject(dataDownload);
		if (mListDownloadObjects != null) {
			for (DownloadObject object : mListDownloadObjects) {
				object.setAllowDownload(true);
			}
			TotalDataManager.getInstance().setListDownloadingObjects(
					mListDownloadObjects);
		} else {
			TotalDataManager.getInstance().setListDownloadingObjects(
					new ArrayList<DownloadObject>());
		}
	}

	/**
	 * Rewrites tracks.dat in the disk cache folder from the whole saved list; an empty or null
	 * list writes an empty array.
	 */
	public synchronized void saveTrackObjects(Context mContext) {
		if (!ApplicationUtils.hasSDcard()) {
			return;
		}
		File mFile = IOUtils.getDiskCacheDir(mContext, "cache");
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
		JSONArray mJsArray = new JSONArray();
		if (listSavedTrackObjects != null && listSavedTrackObjects.size() > 0) {
			for (TrackObject mTrackObject : listSavedTrackObjects) {
				mJsArray.put(mTrackObject.toJsonObject());
			}
		}
		DBLog.d(TAG, "=============>saveTrackObjects=" + mJsArray.toString());
		IOUtils.writeString(mFile.getAbsolutePath(), "tracks.dat",
				mJsArray.toString());

	}

	public void setPlaylistAdapter(PlaylistAdapter playlistAdapter) {
		this.playlistAdapter = playlistAdapter;
	}

	public DownloadingAdapter getDownloadingAdapter() {
		return downloadingAdapter;
	}

}
