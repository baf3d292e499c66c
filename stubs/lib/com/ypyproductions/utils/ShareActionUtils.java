/*
 * Stand-in for the share helpers of the ypyproductions utility library, which no registry serves.
 */
package com.ypyproductions.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ShareActionUtils {

	/**
	 * Opens the URL in the browser.
	 */
	public static void goToUrl(Activity mContext, String url) {
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
