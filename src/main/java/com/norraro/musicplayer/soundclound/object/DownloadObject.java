package com.norraro.musicplayer.soundclound.object;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.norraro.musicplayer.dataMng.LugeSoftNetUtils;
import com.norraro.musicplayer.soundclound.ISoundCloundDownload;
import com.ypyproductions.utils.StringUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class DownloadObject {
	private String name;
	private String url;
	private float percent;
	private String format = "mp3";
	private long maxSize;
	private boolean isSelected;
	private long currentSize;
	private long idSong;
	// read by the download thread while the UI thread pauses, resumes or stops it
	private volatile int statusDownload;
	private long duration;
	/**
	 * Volatile, so the write in onDestroy is seen by other threads without locking.
	 */
	private volatile boolean isAllowDownload;
	private ISoundCloundDownload callback;
	private boolean streamable;
	private String artwork;
	private String username;
	private String permalinkUrl;

	public DownloadObject(long id, String title, long duration, boolean streamable, String artwork, String username,
			String permalinkUrl) {
		this.idSong = id;
		this.name = title;
		this.duration = duration;
		this.permalinkUrl = permalinkUrl;
		this.streamable = streamable;
		// remote artwork URLs are switched from the "large" to the "crop" variant
		if (!StringUtils.isEmptyString(artwork) && artwork.startsWith("http")) {
			// Every occurrence of "large" is replaced, so "…/a-large.jpg" becomes "…/a-crop.jpg",
			// and any other "large" in the URL changes too.
			this.artwork = artwork.replace("large", "crop");
		} else {
			this.artwork = artwork;
		}
		this.username = username;
	}

	public String getPermalinkUrl() {
		return permalinkUrl;
	}

	public void setPermalinkUrl(String permalinkUrl) {
		this.permalinkUrl = permalinkUrl;
	}

	public boolean isStreamable() {
		return streamable;
	}

	public void setStreamable(boolean streamable) {
		this.streamable = streamable;
	}

	public String getArtwork() {
		return artwork;
	}

	public void setArtwork(String artwork) {
		this.artwork = artwork;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getIdSong() {
		return idSong;
	}

	public void setIdSong(long idSong) {
		this.idSong = idSong;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public float getPercent() {
		return percent;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	public long getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getStrPercent() {
		// The raw float is printed without rounding, so 42.5 gives "42.5 %".
		return new StringBuilder(String.valueOf(percent)).append(" %").toString();
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	public int getStatusDownload() {
		return statusDownload;
	}

	public void setStatusDownload(int statusDownload) {
		this.statusDownload = statusDownload;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public boolean isAllowDownload() {
		return isAllowDownload;
	}

	public void setAllowDownload(boolean isAllowDownload) {
		this.isAllowDownload = isAllowDownload;
	}

	public void setCallback(ISoundCloundDownload callback) {
		this.callback = callback;
	}

	/**
	 * Set by startDownload and reset to null by onDestroy.
	 */
	private Thread mThread;

	public void startDownload(final Activity mContext) {

		// A second call while the thread reference is set starts nothing.
		if (mThread == null) {
			Runnable mRunnable = new Runnable() {
				@Override
				public void run() {
					// The callback field is read when run executes, not when startDownload is
					// called.
					LugeSoftNetUtils.downloadSound(mContext, DownloadObject.this, callback);
				}
			};
			mThread = new Thread(mRunnable);
			mThread.setPriority(Thread.NORM_PRIORITY);
			mThread.start();
		}

	}

	public void onDestroy(Context mContext, boolean isDeleteFile) {
		try {
			setAllowDownload(false);
			if (mThread != null) {
				mThread.interrupt();
				// Clearing the reference lets a later startDownload create a fresh thread.
				mThread = null;
			}
			if (isDeleteFile) {
				// The cache folder is the package name under the external storage root.
				File mCacheFile = new File(Environment.getExternalStorageDirectory(), mContext.getPackageName());
				if (mCacheFile.exists() && mCacheFile.isDirectory()) {
					String nameFile = new StringBuilder(String.valueOf(name)).append(".").append(format).toString();
					File mFile = new File(mCacheFile, nameFile);
					// A name containing "../" could resolve outside the cache folder, and this
					// check skips deleting such a file.
					if (isInsideFolder(mCacheFile, mFile)) {
						mFile.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * url, percent, currentSize and isSelected are not written. Null artwork, username and
	 * permalinkUrl become "", while a null name or format is passed to put, which drops that key.
	 */
	public JSONObject toJson() {
		try {
			JSONObject object = new JSONObject();
			object.put("id", idSong);
			object.put("name", name);
			object.put("streamable", streamable);
			object.put("maxSize", maxSize);
			object.put("status", statusDownload);
			object.put("duration", duration);
			object.put("format", format);
			object.put("artwork", artwork == null ? "" : artwork);
			object.put("username", username == null ? "" : username);
			object.put("permalinkUrl", permalinkUrl == null ? "" : permalinkUrl);
			return object;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Callers get null on failure and must check for it.
		return null;
	}

	public JSONObject toDownloadedJson(File mCacheFile) {
		try {
			File mFile = new File(mCacheFile, new StringBuilder(String.valueOf(name)).append(".")
					.append((StringUtils.isEmptyString(format) ? "mp3" : format)).toString());
			if (!isInsideFolder(mCacheFile, mFile)) {
				// A name that escapes the folder yields null, the same result as an error.
				return null;
			}
			JSONObject object = new JSONObject();
			object.put("id", idSong);
			object.put("name", name);
			object.put("url", mFile.getAbsolutePath());
			object.put("duration", duration);
			object.put("artwork", artwork == null ? "" : artwork);
			object.put("username", username == null ? "" : username);
			return object;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Canonical paths resolve ".." and symlinks: with folder /a/b and file /a/b/../c.mp3, the path
	 * becomes /a/c.mp3, which does not start with "/a/b/", so the result is false. Appending the
	 * separator stops a sibling such as /a/bc from matching /a/b.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
}
