/*
 * Shows the saved playlists in a list and lets the user create, rename, delete, play or add music
 * to them. findView drives the setup: it loads the playlists and hands them to setUpInfo, which
 * builds the adapter and wires its row callbacks. The list comes straight from the shared
 * TotalDataManager when it already holds one, or else from a background DBTask that first reads
 * saved tracks and cached playlists from a disk cache folder. Edits go through TotalDataManager
 * and then refresh the adapter. A Handler loop keeps the playing indicator current until onDestroy
 * clears it, and the host activity must be a TabPlaylistActivity that implements
 * IPlaylistListener.
 */
package com.norraro.musicplayer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norraro.musicplayer.IPlaylistListener;
import com.norraro.musicplayer.TabPlaylistActivity;
import com.norraro.musicplayer.adapter.PlaylistAdapter;
import com.norraro.musicplayer.adapter.TrackAdapter;
import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.object.PlaylistObject;
import com.norraro.musicplayer.setting.SettingManager;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.norraro.musicplayer.soundclound.object.TrackObject;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.task.DBTask;
import com.ypyproductions.task.IDBCallback;
import com.ypyproductions.task.IDBTaskListener;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.IOUtils;
import com.ypyproductions.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class FragmentPlaylistHome extends DBFragment implements IPlayerConstants, View.OnClickListener {
    public static final String TAG = FragmentPlaylistHome.class.getSimpleName();

    private ListView mListViewPlaylist;

    /**
     * Set in findView from getActivity() and used for typefaces, the progress dialog, toasts and
     * navigation; the cast throws if the host is not a TabPlaylistActivity.
     */
    private TabPlaylistActivity mContext;

    private PlaylistAdapter mPlaylistAdapter;

    /**
     * Kept from setUpInfo so that onAddMusic can turn a playlist into its position in this list.
     */
    private ArrayList<PlaylistObject> mListPlaylistObjects;

    private DBTask mDBTask;

    private ImageView mImgStatusPlay;

    /**
     * scheduleUpdate posts its repeating runnable here, and onDestroy removes every post from it.
     */
    private Handler mHandler = new Handler();

    /**
     * Set in onAttach; receives the detail navigation request when a playlist's add-music action
     * fires.
     */
    private IPlaylistListener mCallback;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playlist_home, container, false);
    }

    @Override
    public void findView() {
        // Must run before startGetPlaylist and scheduleUpdate, since both use mContext.
        mContext = (TabPlaylistActivity) getActivity();
        TextView mTvHeader = (TextView) mRootView.findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mContext.mTypefaceBold);
        mImgStatusPlay = (ImageView) mRootView.findViewById(R.id.img_status_play);
        // Stays hidden until the first scheduleUpdate pass decides whether anything is queued for
        // playing.
        mImgStatusPlay.setVisibility(View.INVISIBLE);
        mImgStatusPlay.setOnClickListener(this);
        TextView mTvAddPlaylist = (TextView) mRootView.findViewById(R.id.tv_add_new_playlist);
        mTvAddPlaylist.setTypeface(mContext.mTypefaceBold);
        mListViewPlaylist = (ListView) mRootView.findViewById(R.id.list_playlist);
        mRootView.findViewById(R.id.btn_add_playlist).setOnClickListener(this);
        startGetPlaylist();
        scheduleUpdate();
    }

    // Refreshes the playing indicator every two seconds
    private void scheduleUpdate() {
        ArrayList<TrackObject> mListPlayingTrack = SoundCloundDataMng.getInstance().getListPlayingTrackObjects();
        // A non-empty playing list shows the animation for the stored play state; an empty or null
        // list removes the icon from the layout with GONE.
        if (mListPlayingTrack != null && mListPlayingTrack.size() > 0) {
            TrackAdapter.showAnimPlaying(mContext, mImgStatusPlay, SettingManager.getPlayingState(mContext), false);
        } else {
            mImgStatusPlay.setVisibility(View.GONE);
        }
        // Each pass posts the next one, so the loop keeps running until onDestroy removes the
        // callbacks.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scheduleUpdate();
            }
        }, 2000);
    }

    private void startGetPlaylist() {
        // Without an SD card nothing is loaded, and the list view is left with no adapter.
        if (ApplicationUtils.hasSDcard()) {
            ArrayList<PlaylistObject> mListPlaylist = TotalDataManager.getInstance().getListPlaylistObjects();
            // A non-null list means the data was already read earlier in this process, so it is
            // shown at once with no disk work.
            if (mListPlaylist != null) {
                setUpInfo(mListPlaylist);
            } else {
                // The cache folder is created if it is absent, so the background reads have a
                // directory to work in.
                final File mFile = IOUtils.getDiskCacheDir(mContext, "cache");
                if (!mFile.exists()) {
                    mFile.mkdirs();
                }
                mDBTask = new DBTask(new IDBTaskListener() {
                    // Holds the list read on the background thread so that onPostExcute can pass
                    // it to setUpInfo.
                    private ArrayList<PlaylistObject> mListPlaylist;

                    @Override
                    public void onPreExcute() {
                        mContext.showProgressDialog();
                    }

                    @Override
                    public void onDoInBackground() {
                        // Reads the saved tracks and then the cached playlists from the folder,
                        // then takes whatever list the manager holds afterwards, which setUpInfo
                        // accepts even when it is null.
                        TotalDataManager.getInstance().readSavedTrack(mContext, mFile);
                        TotalDataManager.getInstance().readPlaylistCached(mContext, mFile);
                        mListPlaylist = TotalDataManager.getInstance().getListPlaylistObjects();
                    }

                    @Override
                    public void onPostExcute() {
                        mContext.dimissProgressDialog();
                        setUpInfo(mListPlaylist);
                    }
                });
                mDBTask.execute();
            }
        }
    }

    /**
     * Stores the list and, only when it is not null, builds a PlaylistAdapter with the activity's
     * bold and light typefaces, registers it with TotalDataManager and attaches it to the list
     * view.
     */
    private void setUpInfo(ArrayList<PlaylistObject> mListPlaylistObjects) {
        this.mListPlaylistObjects = mListPlaylistObjects;
        if (mListPlaylistObjects != null) {
            mPlaylistAdapter = new PlaylistAdapter(mContext, this.mListPlaylistObjects, mContext.mTypefaceBold,
                    mContext.mTypefaceLight);
            TotalDataManager.getInstance().setPlaylistAdapter(mPlaylistAdapter);
            mListViewPlaylist.setAdapter(mPlaylistAdapter);
            mPlaylistAdapter.seOnPlaylistListener(new PlaylistAdapter.OnPlaylistListener() {

                @Override
                public void onRenamePlaylist(final PlaylistObject mPlaylistObject) {
                    createDialogPlaylist(true, mPlaylistObject);
                }

                @Override
                public void onPlayAllMusic(PlaylistObject mPlaylistObject) {
                    // Starts playing the playlist from its first track, at index 0.
                    mContext.onPlayPlaylist(mPlaylistObject, 0);
                }

                @Override
                public void onDeletePlaylist(final PlaylistObject mPlaylistObject) {
                    showDialogDelete(mPlaylistObject);
                }

                @Override
                public void onAddMusic(PlaylistObject mPlaylistObject) {
                    if (mCallback !=null) {
                        // Passes the playlist's position in the stored list; indexOf gives -1 if
                        // the object is not in that list.
                        mCallback.onViewDetail(FragmentPlaylistHome.this, R.id.fragment_home_playlist, "",mListPlaylistObjects.indexOf(mPlaylistObject));
                    }
                }

            });
        }
    }

    /**
     * Asks for confirmation first; only the OK action removes the playlist through
     * TotalDataManager and refreshes the adapter.
     */
    private void showDialogDelete(final PlaylistObject mPlaylistObject) {
        mContext.showFullDialog(R.string.title_confirm, R.string.info_delete_playlist, R.string.title_ok,
                R.string.title_cancel, new IDBCallback() {

                    @Override
                    public void onAction() {
                        TotalDataManager.getInstance().removePlaylistObject(mContext, mPlaylistObject);
                        if (mPlaylistAdapter != null) {
                            mPlaylistAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_status_play: {
                mContext.goToPlayer();
                break;
            }
            case R.id.btn_add_playlist: {
                createDialogPlaylist(false, null);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Serves both cases. With isEdit true, the field is pre-filled with the current name and
     * saving renames mPlaylistObject. With isEdit false, saving creates a new playlist and
     * mPlaylistObject is not used, which is why the add button passes null.
     */
    private void createDialogPlaylist(final boolean isEdit, final PlaylistObject mPlaylistObject) {
        final EditText mEdPlaylistName = new EditText(mContext);
        if (isEdit) {
            mEdPlaylistName.setText(mPlaylistObject.getName());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(getString(R.string.title_playlist_name))
                .setView(mEdPlaylistName)
                .setPositiveButton(getString(R.string.title_save), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String mPlaylistName = mEdPlaylistName.getText().toString();
                        // An empty name only shows a toast and changes nothing, and the dialog
                        // still closes, because the positive button dismisses it.
                        if (StringUtils.isEmptyString(mPlaylistName)) {
                            mContext.showToast(R.string.info_playlistname_error);
                        } else {
                            if (!isEdit) {
                                // The new playlist gets the current time in milliseconds as its
                                // first constructor value and starts with an empty track-id list.
                                PlaylistObject mPlaylistObject = new PlaylistObject(System.currentTimeMillis(),
                                        mPlaylistName);
                                mPlaylistObject.setListTrackIds(new ArrayList<>());
                                TotalDataManager.getInstance().addPlaylistObject(mContext, mPlaylistObject);
                            } else {
                                TotalDataManager.getInstance().editPlaylistObject(mContext, mPlaylistObject,
                                        mPlaylistName);
                            }
                            if (mPlaylistAdapter != null) {
                                mPlaylistAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }).setNegativeButton(getString(R.string.title_cancel), new DialogInterface.OnClickListener() {

                    // Cancel does nothing beyond the dialog's default dismissal.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // Consumes the back key so it does not dismiss the dialog
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        AlertDialog mDialogPlaylist = builder.create();
        mDialogPlaylist.show();
        // The back key is still swallowed by the key listener above, but a touch outside the
        // dialog cancels it.
        mDialogPlaylist.setCanceledOnTouchOutside(true);
        mDialogPlaylist.setCancelable(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every pending post ends the scheduleUpdate loop, so it stops touching views
        // once the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement IPlaylistListener fails here, at attach time, with a
            // message naming the activity.
            mCallback = (IPlaylistListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IPlaylistListener");
        }
        
    }
}
