/*
 * Shows the downloaded songs as a searchable list and lets the user play, delete, share or add
 * each one to a playlist. findView wires the search box and takes the downloaded list from
 * TotalDataManager; if that list is still null, startGetData reads it from storage in a DBTask
 * first. Either way, setUpInfo then builds the DownloadedAdapter, handles its item callbacks and
 * starts scheduleUpdate, a loop that redraws the playing indicator and the list every 2 seconds.
 * Search text reaches the adapter's filter after a 100 ms pause in typing, or at once on the
 * keyboard search action. onDestroy cancels the refresh loop and any pending filter through the
 * two handlers.
 */
package com.norraro.musicplayer.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.norraro.musicplayer.PlayTrackActivity;
import com.norraro.musicplayer.TabMainActivity;
import com.norraro.musicplayer.TabSongsActivity;
import com.norraro.musicplayer.adapter.DownloadedAdapter;
import com.norraro.musicplayer.adapter.DownloadedAdapter.OnDownloadedListener;
import com.norraro.musicplayer.adapter.TrackAdapter;
import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.object.PlaylistObject;
import com.norraro.musicplayer.playerservice.IMusicConstant;
import com.norraro.musicplayer.setting.SettingManager;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.norraro.musicplayer.soundclound.object.DownloadObject;
import com.norraro.musicplayer.soundclound.object.TrackObject;
import com.norraro.musicplayer.view.VoleEditText;
import com.norraro.musicplayer.view.VoleEditText.OnVoleEditListener;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.task.DBTask;
import com.ypyproductions.task.IDBCallback;
import com.ypyproductions.task.IDBTaskListener;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The views are looked up from mRootView in findView, so findView relies on onInflateLayout's root
 * already being set.
 */
public class FragmentSongHome extends DBFragment implements IPlayerConstants, IMusicConstant,
        OnClickListener {

    /**
     * Carries the self-reposting refresh runnable from scheduleUpdate; cleared in onDestroy.
     */
    private Handler mHandler = new Handler();

    /**
     * Holds at most one pending filter runnable, because each text change removes the previous one
     * before posting a new one.
     */
    private Handler mInputHandler = new Handler();

    public static final String TAG = FragmentSongHome.class.getSimpleName();

    /**
     * Set only in findView, and every other method uses it, so findView has to run before them.
     */
    private TabSongsActivity mContext;

    private ListView mListDownload;

    private VoleEditText mEditSearch;

    private TextView mTvNoResult;

    /**
     * Null means the downloads have not been read yet, which is what sends findView to
     * startGetData.
     */
    private ArrayList<DownloadObject> mListDownloadedObject;

    private DownloadedAdapter mDownloadedAdapter;

    private ImageView mImgStatusPlay;

    /**
     * Playlist names for the dialog that is open; reset to null once the user picks a playlist or
     * cancels.
     */
    private String[] mListStr;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_songs_home, container, false);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void findView() {
        // The cast assumes the host activity is a TabSongsActivity and fails with
        // ClassCastException otherwise.
        mContext = (TabSongsActivity) getActivity();
        TextView mTvHeader = (TextView) mRootView.findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mContext.mTypefaceBold);
        mImgStatusPlay = (ImageView) mRootView.findViewById(R.id.img_status_play);
        // Hidden until scheduleUpdate decides whether a playing queue exists.
        mImgStatusPlay.setVisibility(View.INVISIBLE);
        mImgStatusPlay.setOnClickListener(this);
        mTvNoResult = (TextView) mRootView.findViewById(R.id.tv_no_result);
        mTvNoResult.setTypeface(mContext.mTypefaceBold);
        mListDownload = (ListView) mRootView.findViewById(R.id.list_downloaded_songs);
        mEditSearch = (VoleEditText) mRootView.findViewById(R.id.ed_seach);
        mEditSearch.addTextChangedListener(new TextWatcher() {
            private String mCurrentMsg = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Unchanged text does not restart the timer. Typing "a" then "b" within 100 ms
                // removes the "a" runnable, so the filter runs once, with "ab".
                if (!s.toString().equals(mCurrentMsg)) {
                    mInputHandler.removeCallbacksAndMessages(null);
                    mCurrentMsg = s.toString();
                    // filter shortly after typing stops
                    mInputHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (mDownloadedAdapter != null) {
                                // Lowercasing with Locale.US keeps the filter key the same
                                // whatever the device locale is, for example a Turkish one.
                                mDownloadedAdapter.getFilter().filter(
                                        mCurrentMsg.toLowerCase(Locale.US));
                            }
                        }
                    }, 100);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditSearch.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action hides the keyboard and filters at once, skipping the delay.
                // Returning false leaves the event unconsumed, so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((TabMainActivity) mContext.getParent()).showAdmobWhenSeach(true);
                    ApplicationUtils.hiddenVirtualKeyboard(mContext, mEditSearch);
                    String data = mEditSearch.getText().toString();
                    if (mDownloadedAdapter != null) {
                        mDownloadedAdapter.getFilter().filter(data.toLowerCase(Locale.US));
                    }
                }
                return false;
            }
        });

        // Tapping the field calls showAdmobWhenSeach(false); the search action, cancel and the
        // back key call it with true. All of these casts assume the parent activity is a
        // TabMainActivity.
        mEditSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((TabMainActivity) mContext.getParent()).showAdmobWhenSeach(false);
            }
        });

        mEditSearch.setOnVoleEditListener(new OnVoleEditListener() {

            @Override
            public void onCancelWhenEdit() {
                ((TabMainActivity) mContext.getParent()).showAdmobWhenSeach(true);
            }
        });

        mEditSearch.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is only observed here; returning false lets it continue to its
                // normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((TabMainActivity) mContext.getParent()).showAdmobWhenSeach(true);
                }
                return false;
            }
        });

        // When TotalDataManager already holds the list it is used directly, and storage is not
        // read again.
        mListDownloadedObject = TotalDataManager.getInstance().getListDownloadedObjects();
        if (mListDownloadedObject != null) {
            setUpInfo();
            checkListDownload();
        } else {
            startGetData();
        }
    }

    private void startGetData() {
        // The cache directory is named after the package on external storage and is created if
        // missing before the read.
        final File mFileCache = new File(Environment.getExternalStorageDirectory(),
                mContext.getPackageName());
        if (!mFileCache.exists()) {
            mFileCache.mkdirs();
        }
        // Views are touched only in onPostExcute, after onDoInBackground has read the cache and
        // filled mListDownloadedObject.
        DBTask mDBTask = new DBTask(new IDBTaskListener() {

            @Override
            public void onPreExcute() {
                mContext.showProgressDialog();
            }

            @Override
            public void onDoInBackground() {
                TotalDataManager.getInstance().readDownloadedCache(mContext, mFileCache);
                mListDownloadedObject = TotalDataManager.getInstance()
                        .getListDownloadedObjects();
            }

            @Override
            public void onPostExcute() {
                mContext.dimissProgressDialog();
                setUpInfo();
                checkListDownload();
            }
        });
        mDBTask.execute();
    }

    private void setUpInfo() {
        // The same adapter instance goes both to the ListView and to TotalDataManager.
        mDownloadedAdapter = new DownloadedAdapter(mContext, mListDownloadedObject,
                mContext.mTypefaceBold, mContext.mTypefaceLight);
        mListDownload.setAdapter(mDownloadedAdapter);
        TotalDataManager.getInstance().setDownloadedAdapter(mDownloadedAdapter);
        mDownloadedAdapter.setOnDownloadedListener(new OnDownloadedListener() {

            @Override
            public void onPlayItem(DownloadObject mDownloadObject) {
                // The whole downloaded track list becomes the playing queue, and the chosen song's
                // position in it is found by id.
                ArrayList<TrackObject> mListTrack = TotalDataManager.getInstance()
                        .getListDownloadedTrackObjects();
                if (mListTrack != null && mListTrack.size() > 0) {
                    int index = -1;
                    TrackObject mCurrentTrack = SoundCloundDataMng.getInstance()
                            .getCurrentTrackObject();
                    SoundCloundDataMng.getInstance().setListPlayingTrackObjects(mListTrack);
                    int size = mListTrack.size();
                    // A linear search by id: with track ids [5, 9, 12] and a chosen id of 9, index
                    // becomes 1.
                    for (int i = 0; i < size; i++) {
                        if (mListTrack.get(i).getId() == mDownloadObject.getIdSong()) {
                            index = i;
                            break;
                        }
                    }
                    // The stop action, built from the package name plus ACTION_STOP, is sent only
                    // when nothing is current or the current track has another id. Tapping the
                    // song already playing therefore opens the player without stopping it.
                    if (mCurrentTrack == null || (mCurrentTrack != null && mCurrentTrack.getId() != mListTrack
                            .get(index).getId())) {
                        mContext.startService(new Intent(mContext.getPackageName() + ACTION_STOP));
                    }
                    Intent mIntent = new Intent(mContext, PlayTrackActivity.class);
                    // PlayTrackActivity receives the song id under the key "KEY_SONG_ID".
                    mIntent.putExtra("KEY_SONG_ID", mDownloadObject.getIdSong());
                    mContext.startActivity(mIntent);
                }
            }

            @Override
            public void onDeleteItem(DownloadObject mDownloadObject) {
                showDialogDelete(mDownloadObject);
            }

            @Override
            public void onAddToPlaylist(final DownloadObject mDownloadObject) {
                showDialogPlaylist(mDownloadObject);
            }

            @Override
            public void onShare(DownloadObject mDownloadObject) {
                shareFile(mDownloadObject);
            }
        });
        // The refresh loop starts only here, once an adapter exists for it to refresh.
        scheduleUpdate();
    }

    private void showDialogPlaylist(final DownloadObject mDownloadObject) {
        // Nothing is shown when there are no playlists. Names are copied in list order, so the
        // dialog's which index selects the same entry in mListPlaylist.
        final ArrayList<PlaylistObject> mListPlaylist = TotalDataManager.getInstance()
                .getListPlaylistObjects();
        if (mListPlaylist != null && mListPlaylist.size() > 0) {
            int size = mListPlaylist.size();
            mListStr = new String[size];
            PlaylistObject mPlaylistObject;
            for (int i = 0; i < size; i++) {
                mPlaylistObject = mListPlaylist.get(i);
                mListStr[i] = mPlaylistObject.getName();
            }
            AlertDialog mDialog = new AlertDialog.Builder(mContext).setTitle(R.string.title_select_playlist)
                    .setItems(mListStr, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The track is looked up by the download's song id at click time, then
                            // added to the chosen playlist with the flag true.
                            TrackObject mTrackObject = TotalDataManager.getInstance()
                                    .getTrackDownloaded(mDownloadObject.getIdSong());
                            TotalDataManager.getInstance().addTrackToPlaylist(mContext,
                                    mTrackObject, mListPlaylist.get(which), true);
                            mListStr = null;
                        }
                    }).setPositiveButton(R.string.title_cancel, new DialogInterface.OnClickListener() {
                        // This button is labelled cancel and only drops the cached names.
                        public void onClick(DialogInterface dialog, int which) {
                            mListStr = null;
                        }

                    }).create();
            mDialog.show();

        }

    }

    private void shareFile(DownloadObject mSongObject) {
        String path = mSongObject.getUrl();
        if (!StringUtils.isEmptyString(path)) {
            File mOutPutFile = new File(path);
            if (mOutPutFile.exists() && mOutPutFile.isFile()) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("audio/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                startActivity(Intent.createChooser(shareIntent, "Share Via"));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The empty-list label is re-evaluated each time the fragment becomes visible again.
        checkListDownload();
    }

    // refreshes the playing indicator and the list every 2 seconds
    private void scheduleUpdate() {
        // The indicator is animated with the saved playing state only while a playing queue
        // exists; otherwise it is removed from the layout.
        ArrayList<TrackObject> mListPlayingTrack = SoundCloundDataMng.getInstance()
                .getListPlayingTrackObjects();
        if (mListPlayingTrack != null && mListPlayingTrack.size() > 0) {
            TrackAdapter.showAnimPlaying(mContext, mImgStatusPlay,
                    SettingManager.getPlayingState(mContext), false);
        } else {
            mImgStatusPlay.setVisibility(View.GONE);
        }
        if (mDownloadedAdapter != null) {
            mDownloadedAdapter.notifyDataSetChanged();
        }
        // Each run posts the next one, so the loop continues every 2000 ms until onDestroy clears
        // mHandler.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scheduleUpdate();
            }
        }, 2000);
    }

    private void checkListDownload() {
        // A null list and an empty list both show the "no result" text.
        if (mListDownloadedObject != null && mListDownloadedObject.size() > 0) {
            mTvNoResult.setVisibility(View.GONE);
        } else {
            mTvNoResult.setVisibility(View.VISIBLE);
        }
    }

    private void showDialogDelete(final DownloadObject mDownloadObject) {
        mContext.showFullDialog(R.string.title_confirm, R.string.info_delete_song,
                R.string.title_ok,
                R.string.title_cancel, new IDBCallback() {

                    @Override
                    public void onAction() {
                        // Runs only after the user confirms. Removal goes through
                        // TotalDataManager, then the adapter is redrawn and the empty label is
                        // rechecked.
                        TotalDataManager.getInstance().removeDownloadedObject(mContext,
                                mDownloadObject);
                        if (mDownloadedAdapter != null) {
                            mDownloadedAdapter.notifyDataSetChanged();
                        }
                        checkListDownload();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing both handlers stops the 2-second loop and drops a filter that has not run yet.
        mHandler.removeCallbacksAndMessages(null);
        mInputHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Only the playing indicator registers this listener; a tap on it opens the player.
        switch (v.getId()) {
            case R.id.img_status_play:
                mContext.goToPlayer();
                break;
            default:
                break;
        }
    }
}
