package com.norraro.musicplayer.soundclound;

import android.media.MediaPlayer;

import com.norraro.musicplayer.soundclound.object.TrackObject;

import java.util.ArrayList;

/**
 * Holds the playing list, the current track and the MediaPlayer of the player service.
 */
public class SoundCloundDataMng {
	public static final String TAG = SoundCloundDataMng.class.getSimpleName();
	private static SoundCloundDataMng soundCloundDataMng;
	private ArrayList<TrackObject> listPlayingTrackObjects;
	private int currentIndex = -1;
	private TrackObject currentTrackObject;
	private MediaPlayer player;

	public static SoundCloundDataMng getInstance() {
		if (soundCloundDataMng == null) {
			soundCloundDataMng = new SoundCloundDataMng();
		}
		return soundCloundDataMng;
	}

	private SoundCloundDataMng() {
		super();
	}

	public ArrayList<TrackObject> getListPlayingTrackObjects() {
		return listPlayingTrackObjects;
	}

	public void setListPlayingTrackObjects(ArrayList<TrackObject> listPlayingTrackObjects) {
		this.listPlayingTrackObjects = listPlayingTrackObjects;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		if (listPlayingTrackObjects != null && currentIndex >= 0
				&& currentIndex < listPlayingTrackObjects.size()) {
			currentTrackObject = listPlayingTrackObjects.get(currentIndex);
		} else {
			currentTrackObject = null;
		}
	}

	/**
	 * True only when the track is in the playing list; it then becomes the current track.
	 */
	public boolean setCurrentIndex(TrackObject mTrackObject) {
		if (listPlayingTrackObjects == null || mTrackObject == null) {
			return false;
		}
		int index = listPlayingTrackObjects.indexOf(mTrackObject);
		if (index < 0) {
			return false;
		}
		setCurrentIndex(index);
		return true;
	}

	public TrackObject getCurrentTrackObject() {
		return currentTrackObject;
	}

	public TrackObject getTrackObject(long id) {
		if (listPlayingTrackObjects == null) {
			return null;
		}
		for (TrackObject mTrackObject : listPlayingTrackObjects) {
			if (mTrackObject.getId() == id) {
				return mTrackObject;
			}
		}
		return null;
	}

	public MediaPlayer getPlayer() {
		return player;
	}

	public void setPlayer(MediaPlayer player) {
		this.player = player;
	}

	/**
	 * Releases the player and drops the playing list; the list itself is left intact because it
	 * may be shared with other screens.
	 */
	public void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		listPlayingTrackObjects = null;
		currentTrackObject = null;
		soundCloundDataMng = null;
	}
}
