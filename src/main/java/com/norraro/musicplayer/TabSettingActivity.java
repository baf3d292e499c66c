/*
 * Hosts the settings tab layout. On teardown, if the saved playing state is true, it stops the
 * player service and releases the SoundCloud data manager, then makes the interstitial call and
 * runs the base cleanup.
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

public class TabSettingActivity extends DBFragmentActivity implements IPlayerConstants, IDBFragmentConstants{
	public static final String TAG = TabSettingActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_settings);
	}
	@Override
	public void onDestroyData() {
		// When nothing is playing, the SoundCloud data manager is not released here, only the
		// interstitial call and base cleanup run.
		if(SettingManager.getPlayingState(this)){
			startService(new Intent(getPackageName() + ".action.STOP"));
			SoundCloundDataMng.getInstance().onDestroy();
		}
		TotalDataManager.getInstance().showIntertestialApp();
		super.onDestroyData();
	}
}
