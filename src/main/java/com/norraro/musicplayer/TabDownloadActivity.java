/*
 * Hosts the download tab's layout; on teardown it stops playback through the package's STOP
 * service action and releases SoundCloud data, but only when the saved playing state is on, then
 * asks the data manager for an interstitial.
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

public class TabDownloadActivity extends DBFragmentActivity implements
        IPlayerConstants, IDBFragmentConstants {
    public static final String TAG = TabDownloadActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_download);
    }

    @Override
    public void onDestroyData() {
        if (SettingManager.getPlayingState(this)) {
            startService(new Intent(getPackageName() + ".action.STOP"));
            SoundCloundDataMng.getInstance().onDestroy();
        }
        // Runs whether or not playback was stopped, before the base cleanup.
        TotalDataManager.getInstance().showIntertestialApp();
        super.onDestroyData();
    }
}
