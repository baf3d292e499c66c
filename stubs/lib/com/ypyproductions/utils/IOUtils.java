/*
 * Stand-in for the file helpers of the ypyproductions utility library, which no registry serves.
 */
package com.ypyproductions.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	/**
	 * A folder of the app's cache, on external storage while it is mounted.
	 */
	public static File getDiskCacheDir(Context mContext, String uniqueName) {
		File mCacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			mCacheDir = mContext.getExternalCacheDir();
		}
		if (mCacheDir == null) {
			mCacheDir = mContext.getCacheDir();
		}
		return new File(mCacheDir, uniqueName);
	}

	public static void writeString(String dir, String fileName, String data) {
		OutputStream mOutput = null;
		try {
			mOutput = new FileOutputStream(new File(dir, fileName));
			mOutput.write(data.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(mOutput);
		}
	}

	/**
	 * Null when the file is missing or unreadable.
	 */
	public static String readString(Context mContext, String dir, String fileName) {
		File mFile = new File(dir, fileName);
		if (!mFile.isFile()) {
			return null;
		}
		try {
			return readStream(new FileInputStream(mFile));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String readStringFromAssets(Context mContext, String fileName) {
		try {
			return readStream(mContext.getAssets().open(fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 */
	public static String readStream(InputStream mInput) throws IOException {
		try {
			ByteArrayOutputStream mOutput = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = mInput.read(buffer)) > 0) {
				mOutput.write(buffer, 0, count);
			}
			return mOutput.toString("UTF-8");
		} finally {
			close(mInput);
		}
	}

	private static void close(java.io.Closeable mCloseable) {
		if (mCloseable != null) {
			try {
				mCloseable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
