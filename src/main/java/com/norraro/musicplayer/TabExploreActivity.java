/*
 * Hosts the explore tab, builds a SoundCloud API client from the data manager's client and secret
 * ids, and lets the home fragment handle Back before the default handling. On teardown it stops
 * playback if the saved state says it is playing, always releases SoundCloud data, and asks for an
 * interstitial before the base cleanup.
 */
package com.norraro.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.fragment.FragmentExploreHome;
import com.norraro.musicplayer.setting.SettingManager;
import com.norraro.musicplayer.soundclound.SoundCloundAPI;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.fragment.IDBFragmentConstants;

public class TabExploreActivity extends DBFragmentActivity implements
        IPlayerConstants, IDBFragmentConstants {
    public static final String TAG = TabExploreActivity.class.getSimpleName();
    /**
     * Created in onCreate, so it is null before that runs.
     */
    public SoundCloundAPI mSoundClound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_explore);
        mSoundClound = new SoundCloundAPI(TotalDataManager.getInstance()
                .getClientId(), TotalDataManager.getInstance().getSecretId());
    }

    @Override
    public void onDestroyData() {
        if (SettingManager.getPlayingState(this)) {
            startService(new Intent(getPackageName() + ".action.STOP"));
        }
        // Released even when nothing is playing, unlike the download tab, which releases it only
        // while playing.
        SoundCloundDataMng.getInstance().onDestroy();
        TotalDataManager.getInstance().showIntertestialApp();
        super.onDestroyData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            FragmentExploreHome mFragmentHome = (FragmentExploreHome) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_home_explore);
            if (mFragmentHome != null) {
                // A true result means the fragment consumed Back, such as by going back within the
                // explore screens; otherwise the base activity handles it.
                if (mFragmentHome.checkBackButton()) {
                    return true;
                }
            }
            break;

        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
