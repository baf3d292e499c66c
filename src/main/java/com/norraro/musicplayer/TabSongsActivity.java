/*
 * Hosts the songs tab layout. On teardown it stops playback, but only while the saved playing
 * state is true.
 */
package com.norraro.musicplayer;

import android.content.Intent;
import android.os.Bundle;

import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.setting.SettingManager;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.fragment.IDBFragmentConstants;

public class TabSongsActivity extends DBFragmentActivity implements IPlayerConstants,IDBFragmentConstants{
	public static final String TAG = TabSongsActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_songs);
	}
	@Override
	public void onDestroyData() {
		if (SettingManager.getPlayingState(this)) {
			startService(new Intent(getPackageName() + ".action.STOP"));
		}
		// Unlike the stop request, the SoundCloud data manager is released on every teardown,
		// before the interstitial call and the base cleanup, whether or not anything was playing.
		SoundCloundDataMng.getInstance().onDestroy();
		TotalDataManager.getInstance().showIntertestialApp();
		super.onDestroyData();
	}
}
