package com.norraro.musicplayer.soundclound.object;

import org.json.JSONObject;

/**
 * A track of the catalogue. For a downloaded track the stream link is the path of its file. A
 * track flagged as top music is the header row that opens the chart.
 */
public class TrackObject implements Cloneable {
	private long id;
	private long duration;
	private String title;
	private String linkStream;
	private String artworkUrl;
	private String username;
	private String permalinkUrl;
	private String format = "mp3";
	private long playbackCount;
	private boolean streamable = true;
	private boolean isTopMusic;

	public TrackObject() {
		super();
	}

	public TrackObject(long id, long duration, String title, String linkStream) {
		this.id = id;
		this.duration = duration;
		this.title = title;
		this.linkStream = linkStream;
	}

	public long getId() {
		return id;
	}

	public long getDuration() {
		return duration;
	}

	public String getTitle() {
		return title;
	}

	public String getLinkStream() {
		return linkStream;
	}

	public String getArtworkUrl() {
		return artworkUrl;
	}

	public void setArtworkUrl(String artworkUrl) {
		this.artworkUrl = artworkUrl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPermalinkUrl() {
		return permalinkUrl;
	}

	public void setPermalinkUrl(String permalinkUrl) {
		this.permalinkUrl = permalinkUrl;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public long getPlaybackCount() {
		return playbackCount;
	}

	public void setPlaybackCount(long playbackCount) {
		this.playbackCount = playbackCount;
	}

	public boolean isStreamable() {
		return streamable;
	}

	public void setStreamable(boolean streamable) {
		this.streamable = streamable;
	}

	public boolean isTopMusic() {
		return isTopMusic;
	}

	public void setTopMusic(boolean isTopMusic) {
		this.isTopMusic = isTopMusic;
	}

	/**
	 * Tracks are the same track when their ids are, so a playlist's own copy finds the saved one.
	 */
	@Override
	public boolean equals(Object mObject) {
		return mObject instanceof TrackObject && ((TrackObject) mObject).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public TrackObject clone() {
		try {
			return (TrackObject) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Written in the catalogue's own format, so saved tracks are read back by the same parser.
	 */
	public JSONObject toJsonObject() {
		try {
			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("id", id);
			mJsonObject.put("duration", duration);
			mJsonObject.put("title", title);
			mJsonObject.put("stream_url", linkStream == null ? "" : linkStream);
			mJsonObject.put("artwork_url", artworkUrl == null ? "" : artworkUrl);
			mJsonObject.put("permalink_url", permalinkUrl == null ? "" : permalinkUrl);
			mJsonObject.put("original_format", format);
			mJsonObject.put("playback_count", playbackCount);
			mJsonObject.put("streamable", streamable);
			JSONObject mUser = new JSONObject();
			mUser.put("username", username == null ? "" : username);
			mJsonObject.put("user", mUser);
			return mJsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
