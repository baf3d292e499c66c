/*
 * Base activity that the app's screens extend for shared UI helpers. onCreate builds four
 * typefaces for subclasses to apply, and it configures the process-wide image loader once. A
 * single progress dialog is built on first use, shown and hidden by a pair of methods, and
 * dismissed again in onDestroy. createArrayFragment must run before addFragment, which pushes onto
 * the list that backStack pops, revealing the fragment beneath. Pressing back marks the app
 * offline through onDestroyData and finishes the activity.
 */
package com.norraro.musicplayer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.setting.SettingManager;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.norraro.musicplayer.soundclound.object.TrackObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yello.musicplayer.R;
import com.ypyproductions.dialog.utils.AlertDialogUtils;
import com.ypyproductions.task.IDBCallback;

import java.util.ArrayList;

/**
 * Base of every screen: typefaces, the image loader, progress and confirmation dialogs, toasts, a
 * stack of detail fragments and the release of data when the user leaves the app.
 */
public class DBFragmentActivity extends FragmentActivity implements IPlayerConstants {
    public static final String TAG = DBFragmentActivity.class.getSimpleName();

    /**
     * Public so that subclasses and their adapters can style text with them; they are set in
     * onCreate and are null before it runs.
     */
    public Typeface mTypefaceBold;
    public Typeface mTypefaceNormal;
    public Typeface mTypefaceLight;
    public Typeface mTypefaceSologan;

    private ProgressDialog mProgressDialog;
    private ArrayList<Fragment> mListFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTypefaceBold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        mTypefaceNormal = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        mTypefaceLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
        mTypefaceSologan = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
        // ImageLoader is a singleton shared by every activity, so only the first screen created
        // configures it. The application context keeps the loader from holding on to this
        // activity.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
    }

    /**
     * One dialog per activity is created on the first call and then reused, and the isShowing
     * check makes repeated calls harmless. Because it is not cancelable, the user cannot close it
     * with back, so every show needs a matching dimissProgressDialog.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.info_loading));
            mProgressDialog.setCancelable(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so callers such as
     * onDestroy may call it unconditionally.
     */
    public void dimissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A confirmation dialog; the callback runs on the positive button only.
     */
    public void showFullDialog(int titleId, int messageId, int positiveId, int negativeId,
            final IDBCallback mCallback) {
        AlertDialogUtils.createFullDialog(this, -1, titleId, positiveId, negativeId, messageId,
                new AlertDialogUtils.IOnDialogListener() {

                    @Override
                    public void onClickButtonPositive() {
                        if (mCallback != null) {
                            mCallback.onAction();
                        }
                    }

                    @Override
                    public void onClickButtonNegative() {
                    }
                }).show();
    }

    /**
     * Must be called before addFragment, which adds to this list. Calling it again drops the stack
     * without touching fragments already held by the fragment manager.
     */
    public void createArrayFragment() {
        mListFragments = new ArrayList<Fragment>();
    }

    /**
     * Only records the fragment on top of the stack; no fragment transaction happens here.
     */
    public void addFragment(Fragment mFragment) {
        mListFragments.add(mFragment);
    }

    /**
     * Removes the last added fragment and shows the one beneath it: the previous added fragment,
     * or else the fragment whose id the removed one got as "id_fragment". False when nothing was
     * added.
     */
    public boolean backStack(IDBCallback mCallback) {
        if (mListFragments == null || mListFragments.size() == 0) {
            return false;
        }
        // Example: with [A, B] this pops B and shows A. With only [A] it pops A and looks up the
        // fragment whose id A carries in its arguments.
        Fragment mFragment = mListFragments.remove(mListFragments.size() - 1);
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        mTransaction.remove(mFragment);
        Fragment mPreviousFragment;
        if (mListFragments.size() > 0) {
            mPreviousFragment = mListFragments.get(mListFragments.size() - 1);
        } else {
            // This branch needs the popped fragment's arguments to hold "id_fragment". If no
            // fragment has that id, only the removal is committed.
            mPreviousFragment = getSupportFragmentManager().findFragmentById(
                    mFragment.getArguments().getInt("id_fragment"));
        }
        if (mPreviousFragment != null) {
            mTransaction.show(mPreviousFragment);
        }
        // commit schedules the transaction rather than applying it, so the callback below runs
        // before the removal takes effect.
        mTransaction.commit();
        if (mCallback != null) {
            mCallback.onAction();
        }
        return true;
    }

    /**
     * Opens the player on the current track.
     */
    public void goToPlayer() {
        TrackObject mTrackObject = SoundCloundDataMng.getInstance().getCurrentTrackObject();
        Intent mIntent = new Intent(this, PlayTrackActivity.class);
        // When no track is current, -1L is sent as the song id.
        mIntent.putExtra("KEY_SONG_ID", mTrackObject != null ? mTrackObject.getId() : -1L);
        startActivity(mIntent);
    }

    /**
     * Called when the user leaves the app; the app is no longer marked online.
     */
    public void onDestroyData() {
        SettingManager.setOnline(this, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the default handling does not run. onDestroyData runs
        // first so that the offline flag is written before the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onDestroyData();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps a showing dialog from outliving the window it is
        // attached to.
        dimissProgressDialog();
        super.onDestroy();
    }
}
