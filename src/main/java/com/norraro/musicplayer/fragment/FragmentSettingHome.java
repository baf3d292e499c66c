/*
 * Shows the settings tab: the app version, a rate entry whose icon reflects whether the user has
 * rated the app, and a share entry. findView sets typefaces and listeners and starts a two-second
 * playing-indicator loop, which onDestroy stops by clearing the Handler. Tapping rate opens the
 * app's store listing, stores the rated flag, updates the icon and asks the parent TabMainActivity
 * to refresh its setting alert, while share opens a plain-text chooser.
 */
package com.norraro.musicplayer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norraro.musicplayer.TabMainActivity;
import com.norraro.musicplayer.TabSettingActivity;
import com.norraro.musicplayer.adapter.TrackAdapter;
import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.setting.SettingManager;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.norraro.musicplayer.soundclound.object.TrackObject;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.ShareActionUtils;

import java.util.ArrayList;

public class FragmentSettingHome extends DBFragment implements IPlayerConstants, View.OnClickListener {
    public static final String TAG = FragmentSettingHome.class.getSimpleName();

    /**
     * Cast in findView, so the host must be a TabSettingActivity; the rate action also needs its
     * parent to be a TabMainActivity.
     */
    private TabSettingActivity mContext;

    private ImageView mImgIndicator;

    private ImageView mImgStatusPlay;

    private TextView mTvVersion;

    private Handler mHandler = new Handler();

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_home, container, false);
    }

    @Override
    public void findView() {
        mContext = (TabSettingActivity) getActivity();
        TextView mTvHeader = (TextView) mRootView.findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mContext.mTypefaceBold);
        mImgStatusPlay = (ImageView) mRootView.findViewById(R.id.img_status_play);
        mImgStatusPlay.setVisibility(View.INVISIBLE);
        mImgStatusPlay.setOnClickListener(this);
        mTvVersion = (TextView) mRootView.findViewById(R.id.tv_version);
        // The version name from ApplicationUtils fills the version format string from resources.
        mTvVersion.setText(String.format(getString(R.string.info_version_format),
                ApplicationUtils.getVersionName(mContext)));
        mTvVersion.setTypeface(mContext.mTypefaceNormal);
        mImgIndicator = (ImageView) mRootView.findViewById(R.id.img_indicator);
        // Shows a grey chevron once the app is marked as rated, and a red error icon until then.
        mImgIndicator.setImageResource(SettingManager.getRateApp(mContext) ? R.drawable.ic_chevron_right_grey600_36dp
                : R.drawable.ic_error_red_36dp);
        ((TextView) mRootView.findViewById(R.id.tv_appname)).setTypeface(mContext.mTypefaceNormal);
        ((TextView) mRootView.findViewById(R.id.tv_rate_us)).setTypeface(mContext.mTypefaceNormal);
        ((TextView) mRootView.findViewById(R.id.tv_share)).setTypeface(mContext.mTypefaceNormal);
        ((TextView) mRootView.findViewById(R.id.tv_status)).setTypeface(mContext.mTypefaceNormal);
        mRootView.findViewById(R.id.layout_rate_me).setOnClickListener(this);
        mRootView.findViewById(R.id.layout_share).setOnClickListener(this);
        scheduleUpdate();
    }
    
    // Refreshes the playing indicator every two seconds
    private void scheduleUpdate() {
        ArrayList<TrackObject> mListPlayingTrack = SoundCloundDataMng.getInstance().getListPlayingTrackObjects();
        // A non-empty playing list shows the animation for the stored play state; otherwise the
        // icon is removed with GONE.
        if (mListPlayingTrack != null && mListPlayingTrack.size() > 0) {
            TrackAdapter.showAnimPlaying(mContext, mImgStatusPlay, SettingManager.getPlayingState(mContext), false);
        } else {
            mImgStatusPlay.setVisibility(View.GONE);
        }
        // Each pass reposts itself, so the loop runs until onDestroy removes the callbacks.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scheduleUpdate();
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_status_play: {
                mContext.goToPlayer();
                break;
            }
            case R.id.layout_rate_me: {
                // The listing address is built from this app's own package name.
                String urlApp = String.format("https://play.google.com/store/apps/details?id=%1$s", mContext.getPackageName());
                ShareActionUtils.goToUrl(mContext, urlApp);
                // The flag is set as soon as the listing is opened, whether or not the user
                // actually rates. The icon is then re-read from the setting, which now selects the
                // chevron, and the parent tab activity is told to refresh its alert.
                SettingManager.setRateApp(mContext, true);
                mImgIndicator.setImageResource(SettingManager.getRateApp(mContext) ? R.drawable.ic_chevron_right_grey600_36dp
                        : R.drawable.ic_error_red_36dp);
                ((TabMainActivity) mContext.getParent()).invalidateSettingAlert();
                break;
            }
            case R.id.layout_share: {
                shareContent();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every pending post stops the update loop after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void shareContent() {
        String linkAapp = String.format("https://play.google.com/store/apps/details?id=%1$s", mContext.getPackageName());
        // The share text is the app name placed in the share format string, followed by a newline
        // and the same listing address the rate action uses.
        String content = String.format(getString(R.string.info_content_share), getString(R.string.app_name)) + "\n"
                + linkAapp;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // With this flag, the share target is cleared when the task is reset, so relaunching the
        // app from the launcher returns to the app rather than to the share screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(intent, getString(R.string.title_share)));
    }
}
