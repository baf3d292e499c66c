/*
 * Stand-in for the web helpers of the ypyproductions utility library, which no registry serves.
 */
package com.ypyproductions.webservice;

import com.ypyproductions.utils.IOUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtils {
	private static final int TIME_OUT = 20000;

	/**
	 * The body of a GET request, or null when the request fails or is not answered with 200.
	 */
	public static String downloadString(String url) {
		HttpURLConnection mConnection = null;
		try {
			mConnection = (HttpURLConnection) new URL(url).openConnection();
			mConnection.setConnectTimeout(TIME_OUT);
			mConnection.setReadTimeout(TIME_OUT);
			if (mConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return IOUtils.readStream(mConnection.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (mConnection != null) {
				mConnection.disconnect();
			}
		}
		return null;
	}

	/**
	 * The last path segment of the URL, without its query.
	 */
	public static String getFileName(String url) {
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
