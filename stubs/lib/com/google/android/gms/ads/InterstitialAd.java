/*
 * Plain stand-in for Google Mobile Ads, which is not rebuilt here: an interstitial that never
 * finishes loading, so it is never shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		throw new IllegalStateException("The interstitial has not loaded");
	}
}
