/*
 * Stand-in for the device helpers of the ypyproductions utility library, which no registry serves.
 */
package com.ypyproductions.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ApplicationUtils {

	public static boolean isOnline(Context mContext) {
		NetworkInfo mNetworkInfo = getConnectionType(mContext);
		return mNetworkInfo != null && mNetworkInfo.isConnected();
	}

	/**
	 * The active network, or null when there is none.
	 */
	public static NetworkInfo getConnectionType(Context mContext) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return mConnectivityManager.getActiveNetworkInfo();
	}

	public static String getCarierName(Context mContext) {
		TelephonyManager mTelephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyManager != null ? mTelephonyManager.getNetworkOperatorName() : null;
	}

	public static String getAndroidVersion(Context mContext) {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getVersionName(Context mContext) {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean hasSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void hiddenVirtualKeyboard(Context mContext, View mView) {
		InputMethodManager mInputManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputManager.hideSoftInputFromWindow(mView.getWindowToken(), 0);
	}
}
