/*
 * Static helpers that build request URLs from the IPlayerConstants and ISoundCloundConstants base
 * addresses, fetch text with DownloadUtils, and parse JSON replies into stream links, a
 * VoleDataObject or a BannerObject. The download path starts at downloadSound, which resolves a
 * link through getLinkStream, copies it into a folder named after the package on external storage,
 * and then calls downloadImg to store the artwork beside it. Both downloads check with
 * isInsideFolder that the target file resolves inside its folder before writing. Progress and
 * control are shared through the DownloadObject: the caller pauses or stops the copy loop by
 * changing its status or allow flag, and results reach the ISoundCloundDownload callback.
 */
package com.norraro.musicplayer.dataMng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Environment;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.object.BannerObject;
import com.norraro.musicplayer.object.VoleDataObject;
import com.norraro.musicplayer.soundclound.ISoundCloundConstants;
import com.norraro.musicplayer.soundclound.ISoundCloundDownload;
import com.norraro.musicplayer.soundclound.object.DownloadObject;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.DBLog;
import com.ypyproductions.utils.StringUtils;
import com.ypyproductions.webservice.DownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class LugeSoftNetUtils implements IPlayerConstants, ISoundCloundConstants {
	public static final String TAG = LugeSoftNetUtils.class.getSimpleName();

	/***
	 * GET stream link from server
	 * 
	 * @return stream
	 */
	public static String getLinkStreamFromServer(String permalink) {
		String url = String.format(URL_VENDOR_STREAM_SERVER + "/stream.php?url=%1$s", permalink);
		String dataServer = DownloadUtils.downloadString(url);
		DBLog.d(TAG, "=========>getLinkStreamFromServer=" + dataServer);
		// Returns the "recorded" field of the JSON reply; an empty reply, unparsable JSON or a
		// missing field all give null.
		if (!StringUtils.isEmptyString(dataServer)) {
			try {
				JSONObject mJsonObject = new JSONObject(dataServer);
				return mJsonObject.getString("recorded");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/***
	 * GET data of Vole from server
	 * 
	 */
	public static VoleDataObject getVoleDataObject() {
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		// The default locale chooses the data set, e.g. language "en" and country "US" give
		// language=en&country=US.
		String url = String.format(URL_VENDOR_SERVER + "/volemusic/serviceForAndroid.php?language=%1$s&country=%2$s", language, country);
		String dataServer = DownloadUtils.downloadString(url);
		DBLog.d(TAG, "=========>getVoleDataObject=" + dataServer);
		return JsonParsingUtils.parsingVoleDataObject(dataServer);
	}

	/***
	 * GET stream link from soundClound
	 */
	public static String getLinkStreamFromSoundClound(long id) {
		// The track id and the client id held by TotalDataManager fill the API path.
		String url = String.format(URL_SOUNDCLOUND_API + "/tracks/%1$s/stream?client_id=%2$s", String.valueOf(id), TotalDataManager.getInstance().getClientId());
		String dataServer = DownloadUtils.downloadString(url);
		DBLog.d(TAG, "=========>dataServer=" + dataServer);
		// Unlike getLinkStreamFromServer, a reply that is not JSON or lacks http_mp3_128_url
		// returns the request URL itself, so a caller can still try it; only an empty reply gives
		// null.
		if (!StringUtils.isEmptyString(dataServer)) {
			try {
				JSONObject mJsonObject = new JSONObject(dataServer);
				return mJsonObject.getString("http_mp3_128_url");
			} catch (Exception e) {
				e.printStackTrace();
				return url;
			}
		}
		return null;
	}

	public static float getBatteryLevel(Context mContext) {
		// Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its
		// last intent without subscribing to later ones.
		Intent batteryIntent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra("level", -1);
		int scale = batteryIntent.getIntExtra("scale", -1);
		// Missing extras fall back to 50 percent; otherwise e.g. level 45 of scale 200 gives 45 /
		// 200 * 100 = 22.5.
		if (level == -1 || scale == -1) {
			return 50.0f;
		}
		return ((float) level / (float) scale) * 100.0f;
	}

	public static int getBatteryState(Context mContext) {
		Intent batteryIntent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Returns the raw status extra, or -1 when the intent lacks it.
		int status = batteryIntent.getIntExtra("status", -1);
		return status;
	}

	/**
	 * Builds an ad request from device details plus the requested width and height, and returns a
	 * BannerObject, or null when the reply is empty, not JSON, or lacks adID, htmlCode, adWidth or
	 * adHeight. getAdvertisingIdInfo is a blocking call, so this method must run off the main
	 * thread.
	 */
	public static BannerObject getPopupBannerData(Context mContext, int width, int height) {

		String advertisingId = null;
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
			advertisingId = adInfo.getId();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}

		// Any failure above leaves the id null; it is then sent as an empty parameter so the query
		// keeps all twelve fields.
		if (advertisingId == null) {
			advertisingId = "";
		}
		String batteryLevel = String.valueOf(getBatteryLevel(mContext));
		String batteryState = String.valueOf(getBatteryState(mContext));
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		NetworkInfo mConnect = ApplicationUtils.getConnectionType(mContext);
		// Sent empty when getConnectionType returns null.
		String connectionType = "";
		if (mConnect != null) {
			connectionType = mConnect.getTypeName();
		}
		String deviceType = ApplicationUtils.getDeviceName();
		String carrierName = ApplicationUtils.getCarierName(mContext);
		if (StringUtils.isEmptyString(carrierName)) {
			carrierName = "";
		}
		String packageName = mContext.getPackageName();
		String os = "android";

		String url = String.format(
				URL_VENDOR_SERVER + "/ads/getAd.php?app=%1$s&idfa=%2$s&batteryLevel=%3$s&batteryState=%4$s&language=%5$s&country=%6$s&connectionType=%7$s&deviceType=%8$s&width=%9$s&height=%10$s&carrierName=%11$s&os=%12$s",
				packageName, advertisingId, batteryLevel, batteryState, language, country, connectionType, deviceType, String.valueOf(width),
				String.valueOf(height), carrierName, os);
		DBLog.d(TAG, "=========>popup URL=" + url);
		String dataServer = DownloadUtils.downloadString(url);
		DBLog.d(TAG, "=========>popup=" + dataServer);
		if (!StringUtils.isEmptyString(dataServer)) {
			try {
				JSONObject mJsonObject = new JSONObject(dataServer);
				String adID = mJsonObject.getString("adID");
				String htmlCode = mJsonObject.getString("htmlCode");
				int adWidth = mJsonObject.getInt("adWidth");
				int adHeight = mJsonObject.getInt("adHeight");
				return new BannerObject(adID, htmlCode, adWidth, adHeight);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Chunk size for both copy loops.
	 */
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Both paths are resolved canonically, so ".." segments and symbolic links are followed before
	 * comparing. The appended separator stops a sibling such as /data/app2 from matching folder
	 * /data/app. An IOException during resolution counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Saves the artwork into mRootFile unless a file of that name already exists there; only a
	 * completed copy points the artwork field at the local path, otherwise it keeps the remote
	 * URL. Artwork that is empty or does not start with "http" is skipped.
	 */
	public static void downloadImg(Activity mContext, File mRootFile, DownloadObject mDownloadObject) {

		DBLog.d(TAG, "=============>artwork=" + mDownloadObject.getArtwork());
		if (!StringUtils.isEmptyString(mDownloadObject.getArtwork()) && mDownloadObject.getArtwork().startsWith("http")) {

			// The file name comes from the artwork URL; a name that would resolve outside
			// mRootFile ends the method without writing.
			String nameFile = DownloadUtils.getFileName(mDownloadObject.getArtwork());
			DBLog.d(TAG, "=============>imgFile=" + mRootFile);
			File mFile = new File(mRootFile, nameFile);
			if (!isInsideFolder(mRootFile, mFile)) {
				return;
			}
			if (!mFile.exists() || !mFile.isFile()) {
				URL url = null;
				InputStream input = null;
				HttpURLConnection httpURLConnection;
				FileOutputStream fos = null;
				int byteRead;
				byte[] buffer;
				long totalByteRead = 0;

				try {
					url = new URL(mDownloadObject.getArtwork());
					input = url.openStream();
					httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setReadTimeout(5000);
					int responseCode = httpURLConnection.getResponseCode();
					DBLog.d(TAG, "=============>IMG_HttpURLConnection=" + responseCode);
					// Only HTTP 200 is saved; any other code leaves no file and the artwork
					// unchanged.
					if (httpURLConnection != null && input != null && responseCode == HttpURLConnection.HTTP_OK) {
						int maxSize = httpURLConnection.getContentLength();
						fos = new FileOutputStream(mFile);
						buffer = new byte[BUFFER_SIZE];
						while ((byteRead = input.read(buffer)) > 0) {
							totalByteRead += byteRead;
							fos.write(buffer, 0, byteRead);
						}
						// getContentLength is -1 when the server sends no length, so then any byte
						// count passes.
						if (totalByteRead >= maxSize) {
							DBLog.d(TAG, "=============>download IMG=" + mFile.getAbsolutePath());
							mDownloadObject.setArtwork(mFile.getAbsolutePath());
						}
						if (fos != null) {
							fos.close();
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Resolves the stream link, copies it to the package-named folder on external storage as
	 * name.format, then fetches the artwork and reports through mCallback. onError's second
	 * argument is true only for I/O failures during the transfer or while closing the input, and
	 * false for a bad link, an out-of-folder file name, a malformed URL or a non-200 reply.
	 */
	public static void downloadSound(Activity mContext, DownloadObject mDownloadObject, ISoundCloundDownload mCallback) {
		String url = getLinkStream(mDownloadObject);
		DBLog.d(TAG, "=======================>download url=" + url);
		if (!StringUtils.isEmptyString(url) && url.startsWith("http")) {
			File mCacheFile = new File(Environment.getExternalStorageDirectory(), mContext.getPackageName());
			if (!mCacheFile.exists()) {
				mCacheFile.mkdirs();
			}
			// Name and format are used as given; a name with separators or ".." that leaves the
			// folder is rejected just below.
			String nameFile = mDownloadObject.getName() + "." + mDownloadObject.getFormat();
			DBLog.d(TAG, "==============>nameFile : " + nameFile);
			File mFile = new File(mCacheFile, nameFile);
			if (!isInsideFolder(mCacheFile, mFile)) {
				if (mCallback != null) {
					mCallback.onError(mDownloadObject, false);
				}
				return;
			}

			URL mUrl = null;
			InputStream input = null;
			HttpURLConnection httpURLConnection;
			FileOutputStream fos = null;
			int byteRead;
			byte[] buffer;
			long totalByteRead = 0;

			try {
				mUrl = new URL(url);
				input = mUrl.openStream();
				httpURLConnection = (HttpURLConnection) mUrl.openConnection();
				httpURLConnection.setReadTimeout(5000);
				boolean isRedirect = false;
				int responseCode = httpURLConnection.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {
					// Only 302, 301 and 303 count as redirects, and just one hop is followed; a
					// second redirect ends as a non-200 error. HttpURLConnection does not follow
					// redirects that switch protocol, such as http to https, on its own.
					if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
						isRedirect = true;
					}
				}
				if (isRedirect) {
					String newUrl = httpURLConnection.getHeaderField("Location");
					DBLog.d(TAG, "==============>Redirect to URL : " + newUrl);
					mUrl = new URL(newUrl);
					input.close();
					input = mUrl.openStream();
					httpURLConnection = (HttpURLConnection) mUrl.openConnection();
					httpURLConnection.setReadTimeout(5000);
					responseCode = httpURLConnection.getResponseCode();
				}

				DBLog.d(TAG, "=============>HttpURLConnection=" + responseCode);
				if (httpURLConnection != null && input != null && responseCode == HttpURLConnection.HTTP_OK) {
					int maxSize = httpURLConnection.getContentLength();
					// Publishing the total lets the caller show progress against it.
					mDownloadObject.setMaxSize(maxSize);

					fos = new FileOutputStream(mFile);
					buffer = new byte[BUFFER_SIZE];
					// The outer loop runs while isAllowDownload is true; when the status is not 1
					// the inner loop is skipped, which holds the copy paused until the status
					// returns to 1. Clearing the flag from outside ends the loop with a partial
					// file and no callback.
					while (mDownloadObject.isAllowDownload()) {
						// status 1: download is running
						while (mDownloadObject.getStatusDownload() == 1) {
							if ((byteRead = input.read(buffer)) <= 0) {
								// a stream that ends before the announced length fails as a read error
								if (totalByteRead < maxSize) {
									throw new IOException("stream ended at " + totalByteRead + " of " + maxSize);
								}
								break;
							}
							totalByteRead += byteRead;
							fos.write(buffer, 0, byteRead);
							// Long math runs before the int cast: 4,000,000 of 8,000,000 bytes
							// gives 400,000,000 / 8,000,000 = 50.
							mDownloadObject.setPercent((int) (100 * totalByteRead / maxSize));
							mDownloadObject.setCurrentSize(totalByteRead);
						}
						// Reaching the announced length clears the flag to end the outer loop and
						// marks status 2; the artwork is stored in the same folder and the
						// object's URL switches to the local file before onComplete runs.
						if (totalByteRead >= maxSize) {
							mDownloadObject.setAllowDownload(false);
							// status 2: download is completed
							mDownloadObject.setStatusDownload(2);
							downloadImg(mContext, mCacheFile, mDownloadObject);
							mDownloadObject.setUrl(mFile.getAbsolutePath());
							if (mCallback != null) {
								mCallback.onComplete(mDownloadObject);
							}
						}
					}
					if (fos != null) {
						fos.close();
					}
				} else {
					if (mCallback != null) {
						mCallback.onError(mDownloadObject, false);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				if (mCallback != null) {
					mCallback.onError(mDownloadObject, false);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (mCallback != null) {
					mCallback.onError(mDownloadObject, true);
				}
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
						if (mCallback != null) {
							mCallback.onError(mDownloadObject, true);
						}
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			if (mCallback != null) {
				mCallback.onError(mDownloadObject, false);
			}
		}
	}

	/***
	 * Get stream link
	 * 
	 * @param mDownloadObject
	 */
	private static String getLinkStream(DownloadObject mDownloadObject) {
		String link = null;
		// Streamable tracks ask the API for a direct mp3 link, others go through the vendor stream
		// server with the permalink; either way an empty answer falls back to the plain API stream
		// URL with the client id.
		if (mDownloadObject.isStreamable()) {
			link = LugeSoftNetUtils.getLinkStreamFromSoundClound(mDownloadObject.getIdSong());
			if (StringUtils.isEmptyString(link)) {
				link = String.format(URL_SOUNDCLOUND_API + "/tracks/%1$s/stream?client_id=%2$s", mDownloadObject.getIdSong(), TotalDataManager.getInstance().getClientId());
			}
		} else {
			link = LugeSoftNetUtils.getLinkStreamFromServer(mDownloadObject.getPermalinkUrl());
			if (StringUtils.isEmptyString(link)) {
				link = String.format(URL_SOUNDCLOUND_API + "/tracks/%1$s/stream?client_id=%2$s", mDownloadObject.getIdSong(), TotalDataManager.getInstance().getClientId());
			}
		}
		return link;
	}
}
