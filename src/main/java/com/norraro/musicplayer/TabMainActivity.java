/*
 * Hosts five tab screens, each an activity started from an intent, with a banner area under them.
 * onCreate adds the tabs in a fixed order and keeps references to views inside the download and
 * settings indicators. It then refreshes those badges, sets up the banner, and starts loading an
 * interstitial ad that it hands to TotalDataManager. Other code calls the public methods to switch
 * tabs, refresh the badges, and show or hide the banner area.
 */
package com.norraro.musicplayer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.setting.SettingManager;
import com.norraro.musicplayer.soundclound.object.DownloadObject;
import com.yello.musicplayer.R;
import com.ypyproductions.utils.ApplicationUtils;

import java.util.ArrayList;

/**
 * Main screen: five tabs hosting the explore, download, songs, playlist and settings screens,
 * with the ad banner below them.
 */
public class TabMainActivity extends TabActivity implements IPlayerConstants {
    public static final String TAG = TabMainActivity.class.getSimpleName();

    private TabHost mTabHost;
    private RelativeLayout mLayoutAds;
    private TextView mTvNumberDownload;
    private View mImgSettingAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tab_main);
        mLayoutAds = (RelativeLayout) findViewById(R.id.layout_ads);
        mTabHost = getTabHost();
        // Tab indices follow this order and are what showTab takes: explore 0, download 1, songs
        // 2, playlist 3, settings 4.
        addTab("explore", R.string.title_explore, TabExploreActivity.class);
        mTvNumberDownload = (TextView) addTab("download", R.string.title_download, TabDownloadActivity.class)
                .findViewById(R.id.tv_number_download);
        addTab("songs", R.string.title_songs, TabSongsActivity.class);
        addTab("playlist", R.string.title_playlist, TabPlaylistActivity.class);
        mImgSettingAlert = addTab("settings", R.string.title_settings, TabSettingActivity.class)
                .findViewById(R.id.img_alert);
        // These refreshes read the indicator views found above, so they must come after the addTab
        // calls.
        invalidateDownloadIndicator();
        invalidateSettingAlert();
        setUpLayoutAdmob();
        createIntertestialApps();
    }

    /**
     * Returns the inflated indicator so callers can find views inside it. It is inflated against
     * the tab widget to get layout parameters but is not attached, because mTabHost.addTab
     * attaches it.
     */
    private View addTab(String tag, int titleId, Class<?> mClass) {
        View mIndicator = LayoutInflater.from(this).inflate(R.layout.item_tab, mTabHost.getTabWidget(), false);
        ((TextView) mIndicator.findViewById(R.id.tv_tab_name)).setText(titleId);
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(mIndicator).setContent(new Intent(this, mClass)));
        return mIndicator;
    }

    private void setUpLayoutAdmob() {
        // The banner is created only when a connection exists at startup; otherwise the area is
        // hidden so it takes no space.
        if (ApplicationUtils.isOnline(this)) {
            AdView adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdSize(AdSize.SMART_BANNER);
            mLayoutAds.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            mLayoutAds.setVisibility(View.GONE);
        }
    }

    public void showTab(int index) {
        mTabHost.setCurrentTab(index);
    }

    /**
     * The download tab shows how many downloads are queued, and nothing when there are none.
     */
    public void invalidateDownloadIndicator() {
        ArrayList<DownloadObject> mListDownloads = TotalDataManager.getInstance().getListDownloadingObjects();
        // A null list counts as zero. For three queued downloads the badge reads "3" and is
        // visible, while zero hides it.
        int number = mListDownloads != null ? mListDownloads.size() : 0;
        mTvNumberDownload.setText(String.valueOf(number));
        mTvNumberDownload.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The settings tab shows an alert until the app is rated.
     */
    public void invalidateSettingAlert() {
        // getRateApp returning true hides the alert.
        mImgSettingAlert.setVisibility(SettingManager.getRateApp(this) ? View.GONE : View.VISIBLE);
    }

    /**
     * The banner is hidden while a search field is being edited.
     */
    public void showAdmobWhenSeach(boolean isShow) {
        mLayoutAds.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void createIntertestialApps() {
        InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The ad is only requested here. Storing it in TotalDataManager lets code outside this
        // activity reach it.
        TotalDataManager.getInstance().setInterstitialApp(mInterstitialAd);
    }
}
