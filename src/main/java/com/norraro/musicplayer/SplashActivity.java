/*
 * Runs the launch screen: it counts app opens, subscribes to Parse push and, only once that
 * succeeds, saves locale, carrier, network and device details on the Parse installation. On the
 * first resume it flips the logo, shows the loading text and, after one second, loads the remote
 * data object and the local caches on a background DBTask. When that task ends, it shows a dialog
 * offering the remote redirect URL if there is a valid one, or else opens the tab main activity
 * and finishes. The Back key is consumed here and only closes the app after the redirect dialog's
 * OK was pressed.
 */
package com.norraro.musicplayer;

import android.animation.Animator;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.norraro.musicplayer.dataMng.LugeSoftNetUtils;
import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.object.VoleDataObject;
import com.norraro.musicplayer.setting.SettingManager;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;
import com.yello.musicplayer.R;
import com.ypyproductions.dialog.utils.AlertDialogUtils;
import com.ypyproductions.task.DBTask;
import com.ypyproductions.task.IDBCallback;
import com.ypyproductions.task.IDBTaskListener;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.DBLog;
import com.ypyproductions.utils.IOUtils;
import com.ypyproductions.utils.ShareActionUtils;
import com.ypyproductions.utils.StringUtils;

import java.io.File;
import java.util.Locale;

public class SplashActivity extends DBFragmentActivity {
    public static final String TAG = SplashActivity.class.getSimpleName();

    private TextView mTvLoading;

    private ImageView mImgLogo;

    /**
     * Runs the one-second delay before startLoad; onDestroy clears its queue so a pending load
     * cannot start after the activity is gone.
     */
    private Handler mHandler = new Handler();

    /**
     * Set only by the redirect dialog's positive button; while false, Back is swallowed without
     * finishing.
     */
    private boolean isPressBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, because Android rejects window features
        // once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        mTvLoading = (TextView) findViewById(R.id.tv_loading);
        mImgLogo = (ImageView) findViewById(R.id.img_logo);
        mTvLoading.setTypeface(mTypefaceSologan);
        // Kept hidden until the logo animation ends and the load is about to start.
        mTvLoading.setVisibility(View.INVISIBLE);
        SettingManager.setOnline(this, true);
        // Read, increment and store the open count, e.g. a stored 4 becomes 5, which
        // initMobileAppTracker then logs.
        int number = SettingManager.getNumberOpenApp(this);
        number++;
        SettingManager.setNumberOpenApp(this, number);
        startRegisterPush();
        initMobileAppTracker();
        DBLog.setDebug(false);
    }

    /**
     * Guards onResume so the animation and load run once per instance; it is never cleared, so a
     * later resume, such as returning from the browser after a redirect, starts nothing.
     */
    private boolean isLoading;

    /**
     * Called only from the push subscription's success callback, so installation fields are
     * written only after subscribing worked.
     */
    private void startSaveInstallation() {
        ParseInstallation mInstalltation = ParseInstallation.getCurrentInstallation();
        String language = Locale.getDefault().getLanguage();
        mInstalltation.put("language", language);
        String country = Locale.getDefault().getCountry();
        mInstalltation.put("country", country);
        String carrier = ApplicationUtils.getCarierName(this);
        // An empty carrier result is stored as an empty string.
        if (StringUtils.isEmptyString(carrier)) {
            carrier = "";
        }
        mInstalltation.put("carrierName", carrier);
        NetworkInfo mNetworkInfo = ApplicationUtils.getConnectionType(this);
        String connectionType = "";
        // With no active network the info is null and the connection type stays empty.
        if (mNetworkInfo != null) {
            connectionType = mNetworkInfo.getTypeName();
        }
        mInstalltation.put("connectionType", connectionType);
        String systemVersion = ApplicationUtils.getAndroidVersion(this);
        mInstalltation.put("systemVersion", systemVersion);
        String platformType = ApplicationUtils.getDeviceName();
        mInstalltation.put("platformType", platformType);
        // Saved without a callback, so a failed save is not reported here.
        mInstalltation.saveInBackground();
    }

    /**
     * Install and open tracking belongs to an ad attribution service that this build does not
     * include (see the README); the open is logged with the count kept in onCreate.
     */
    private void initMobileAppTracker() {
        DBLog.d(TAG, "===========>open number=" + SettingManager.getNumberOpenApp(this));
    }

    public void startRegisterPush() {
        ParsePush.subscribeInBackground("", new SaveCallback() {

            @Override
            public void done(ParseException e) {
                // Installation data is posted only when the subscription succeeded; otherwise the
                // error is printed and nothing is saved.
                if (e == null) {
                    DBLog.d(TAG, "===========>post data to parse");
                    startSaveInstallation();
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isLoading) {
            isLoading = true;
            startAnimationLogo(new IDBCallback() {

                @Override
                public void onAction() {
                    // The callback fires when the flip ends or is cancelled; the loading text
                    // appears, then startLoad runs 1000 ms later through the handler.
                    mTvLoading.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            startLoad();
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * Creates the internal "cache" disk-cache folder and a package-named folder on external
     * storage if missing, then fills TotalDataManager on a background task before deciding where
     * to go next.
     */
    private void startLoad() {
        final File mFile = IOUtils.getDiskCacheDir(this, "cache");
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        final File mFileCache = new File(Environment.getExternalStorageDirectory(),
                getPackageName());
        if (!mFileCache.exists()) {
            mFileCache.mkdirs();
        }
        DBTask mDBTask = new DBTask(new IDBTaskListener() {
            private VoleDataObject mVoleData;

            @Override
            public void onPreExcute() {
            }

            @Override
            public void onDoInBackground() {
                // A null result leaves whatever data object the manager already held, which the
                // redirect check later reads.
                mVoleData = LugeSoftNetUtils.getVoleDataObject();
                if (mVoleData != null) {
                    TotalDataManager.getInstance()
                            .setVoleDataObject(mVoleData);
                }
                // Downloading, saved-track and playlist caches are read from the internal cache
                // folder, while downloaded tracks come from the external package folder.
                TotalDataManager.getInstance().readGenreData(SplashActivity.this);
                TotalDataManager.getInstance().readDataCountry(SplashActivity.this);
                TotalDataManager.getInstance().readDownloadingCache(
                        SplashActivity.this, mFile);
                TotalDataManager.getInstance().readDownloadedCache(
                        SplashActivity.this, mFileCache);
                TotalDataManager.getInstance().readSavedTrack(
                        SplashActivity.this, mFile);
                TotalDataManager.getInstance().readPlaylistCached(
                        SplashActivity.this, mFile);
            }

            @Override
            public void onPostExcute() {
                // Runs after all reads finish, so the redirect check sees the freshly fetched data
                // object.
                mTvLoading.setVisibility(View.INVISIBLE);
                checkShowDialogUpdateNewVersion();
            }
        });
        mDBTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending startLoad so it cannot run on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always sets the flag, so it never reaches the default handler; the app only closes
        // once isPressBack is true.
        boolean flag = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            flag = true;
            if (isPressBack) {
                onDestroyData();
                finish();
            }
            break;

        default:
            break;
        }
        if (!flag) {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onDestroyData() {
        super.onDestroyData();
        TotalDataManager.getInstance().onDestroy(this);
    }

    /**
     * True while the logo flip is running; reset when it ends or is cancelled.
     */
    private boolean isStartAnimation;

    /**
     * Flips the logo from -180 to 0 degrees on the Y axis over 1200 ms with deceleration. The
     * callback runs on both end and cancel, so loading continues even if the animation is cut
     * short.
     */
    private void startAnimationLogo(final IDBCallback mCallback) {
        if (!isStartAnimation) {
            isStartAnimation = true;
            mImgLogo.setRotationY(-180f);
            DecelerateInterpolator mInterpolator = new DecelerateInterpolator();
            ViewPropertyAnimator mAnimator = mImgLogo.animate().rotationY(0)
                    .setDuration(1200).setInterpolator(mInterpolator);
            mAnimator.setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isStartAnimation = false;
                    if (mCallback != null) {
                        mCallback.onAction();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isStartAnimation = false;
                    if (mCallback != null) {
                        mCallback.onAction();
                    }
                }
            });
            mAnimator.start();

        } else {
            // A flip already in progress is not restarted; the callback runs at once instead.
            if (mCallback != null) {
                mCallback.onAction();
            }
        }
    }

    /**
     * Slides the main tabs in from the right and finishes the splash so Back from the main screen
     * does not return here.
     */
    public void goToMainAcitivity() {
        Intent mIntent = new Intent(this, TabMainActivity.class);
        ActivityOptionsCompat mActivityOptionCompat = ActivityOptionsCompat
                .makeCustomAnimation(this, R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left);
        ActivityCompat.startActivity(this, mIntent,
                mActivityOptionCompat.toBundle());
        finish();
    }

    private void checkShowDialogUpdateNewVersion() {
        VoleDataObject mVoleDataObject = TotalDataManager.getInstance()
                .getVoleDataObject();
        boolean isHasRidrect = false;
        if (mVoleDataObject != null) {
            final String ridirectUrl = mVoleDataObject.getRedirectUrl();
            if (!StringUtils.isEmptyString(ridirectUrl)
                    && ridirectUrl.startsWith("http")) {
                isHasRidrect = true;
                AlertDialogUtils.createFullDialog(this, -1,
                        R.string.title_info, R.string.title_ok,
                        R.string.title_cancel, R.string.info_ridirect_url,
                        new AlertDialogUtils.IOnDialogListener() {

                            @Override
                            public void onClickButtonPositive() {
                                // Set before leaving for the browser so that Back on return
                                // finishes the splash.
                                isPressBack = true;
                                ShareActionUtils.goToUrl(SplashActivity.this,
                                        ridirectUrl);
                            }

                            @Override
                            public void onClickButtonNegative() {
                                // Cancel closes the app after clearing data instead of continuing
                                // to the main activity.
                                onDestroyData();
                                finish();
                            }
                        }).show();
            }
        }
        // Without a valid redirect the app proceeds straight to the main tabs.
        if (!isHasRidrect) {
            goToMainAcitivity();
        }
    }
}
