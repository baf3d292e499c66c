/*
 * Runs the player screen, which shows the current playing list beside a now-playing panel and
 * drives a playback service through intents whose actions start with the package name. Tracks come
 * from the shared list in SoundCloundDataMng. When that list is empty, the screen fetches a list
 * in the background: from SoundCloud when online, or from the downloaded-file cache when offline.
 * The same singleton gives the service's current track and MediaPlayer, so the screen can tell
 * whether a chosen track is already playing. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, takes play, pause, loading and position events from the service and
 * updates the buttons, time text and seek bar.
 */
package com.norraro.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.norraro.musicplayer.adapter.PlayTrackAdapter;
import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.playerservice.IMusicConstant;
import com.norraro.musicplayer.setting.ISettingConstants;
import com.norraro.musicplayer.setting.SettingManager;
import com.norraro.musicplayer.soundclound.ISoundCloundConstants;
import com.norraro.musicplayer.soundclound.SoundCloundAPI;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.norraro.musicplayer.soundclound.object.DownloadObject;
import com.norraro.musicplayer.soundclound.object.TrackObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yello.musicplayer.R;
import com.ypyproductions.task.DBTask;
import com.ypyproductions.task.IDBTaskListener;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.DBLog;
import com.ypyproductions.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * It implements the constant interfaces so that the ACTION_* and KEY_* names resolve unqualified,
 * and it acts as the click listener for the download button and the shuffle box.
 */
public class PlayTrackActivity extends DBFragmentActivity implements View.OnClickListener,
        IMusicConstant, ISoundCloundConstants, ISettingConstants {
    public static final String TAG = PlayTrackActivity.class.getSimpleName();

    private ListView mListViewTrack;
    private SeekBar mSeekBarVolumne;
    private PlayTrackAdapter mPlayerTrackAdapter;

    private TextView mTvHeader;
    private RelativeLayout mLayoutCurrentSongs;
    private RelativeLayout mLayoutControl;

    private ImageView mImgTrackHeader;
    private SeekBar mSeekBar;
    private Button mBtnPlay, mBtnDownload, mBtnPlaylist;
    private CheckBox mCbShuffle;

    private ImageView mImgTrack;
    private TextView mTvSongName;
    private TextView mTvTime;
    private TextView mTvDuration;
    private View mImgBg;
    private DisplayImageOptions mTrackOptions;

    /**
     * Read from the "KEY_SONG_ID" extra, with -1 when absent, and then replaced by the id of each
     * track that setInfoForPlayingTrack shows.
     */
    private long mTrackId;
    /**
     * Track shown in the panel. It stays null until setInfoForPlayingTrack accepts a track, and
     * seek moves and position broadcasts are ignored while it is null.
     */
    public TrackObject mTrackObject;
    private MusicPlayerBroadcast mPlayerBroadcast;
    private AudioManager mAudioManager;

    private AdView adView;
    /**
     * List behind the adapter and the "n of m" header, set by onCreate and by setUpInfo.
     */
    private ArrayList<TrackObject> mListTrackObjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        if (mIntent != null) {
            mTrackId = mIntent.getLongExtra("KEY_SONG_ID", -1);
            DBLog.d(TAG, "=========>mTrackId=" + mTrackId);
        }
        setContentView(R.layout.activity_listen_music);
        mListViewTrack = (ListView) findViewById(R.id.list_track);
        mSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSeekBarVolumne = (SeekBar) findViewById(R.id.seekVolumne);
        mSeekBarVolumne.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only moves made by the user change the stream volume, so setProgress calls from
                // updateVolumne do not feed back into setVolumne.
                if (fromUser) {
                    setVolumne(progress);
                }
            }
        });
        // The volume listener acts only on the user's moves, so this call shows the stream volume
        // on the bar without writing the truncated percentage back to the stream.
        updateVolumne();
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Bar progress is a percentage of the track length, turned into milliseconds for
                // the service. For example, 25 on a 240000 ms track gives 60000.
                if (fromUser && mTrackObject != null) {
                    int currentPos = (int) (progress * mTrackObject.getDuration() / 100f);
                    DBLog.d(TAG, "=================>currentPos=" + currentPos);
                    // The service action is built by adding the package name in front, the same
                    // way as every other intent and the receiver filter in this class.
                    Intent mIntent = new Intent(getPackageName() + ACTION_SEEK);
                    mIntent.putExtra(KEY_POSITION, currentPos);
                    startService(mIntent);
                }
            }
        });
        mTvHeader = (TextView) findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mTypefaceBold);
        mTvHeader.setText("");

        mLayoutCurrentSongs = (RelativeLayout) findViewById(R.id.layout_current_song);
        mLayoutControl = (RelativeLayout) findViewById(R.id.layout_total_control);
        mImgTrackHeader = (ImageView) findViewById(R.id.img_track_header);
        mImgTrack = (ImageView) findViewById(R.id.img_track);

        mTvSongName = (TextView) findViewById(R.id.tv_song);
        mTvSongName.setTypeface(mTypefaceBold);
        mTvTime = (TextView) findViewById(R.id.tv_current_time);
        mTvTime.setTypeface(mTypefaceBold);
        mTvDuration = (TextView) findViewById(R.id.tv_duration);
        mTvDuration.setTypeface(mTypefaceBold);

        mBtnPlaylist = (Button) findViewById(R.id.btn_playlist);
        mBtnPlay = (Button) findViewById(R.id.btn_play);
        mBtnDownload = (Button) findViewById(R.id.btn_download);
        mBtnDownload.setOnClickListener(this);
        // The old artwork stays in place while the next image loads. A placeholder shows during
        // loading, and images are cached in memory and on disk.
        mTrackOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.player_thumb)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();
        mCbShuffle = (CheckBox) findViewById(R.id.cb_shuffle);
        mCbShuffle.setOnClickListener(this);
        mCbShuffle.setChecked(SettingManager.getShuffle(this));
        mImgBg = findViewById(R.id.img_bg);
        // consume touches so they don't reach the views underneath
        mImgBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Reuses the list already shared with the service when it has entries. Otherwise the list
        // is loaded in the background, and the panel is filled only after that load finishes.
        mListTrackObjects = SoundCloundDataMng.getInstance().getListPlayingTrackObjects();
        if (mListTrackObjects != null && mListTrackObjects.size() > 0) {
            setUpInfo(mListTrackObjects);
            // Looks up the track from the intent's id and falls back to the first entry when the
            // lookup gives nothing.
            TrackObject mTrackObject = SoundCloundDataMng.getInstance().getTrackObject(mTrackId);
            if (mTrackObject == null) {
                mTrackObject = mListTrackObjects.get(0);
            }
            showCurrentTrackInfo(true);
            // With autoplay on, playback starts unless this track is already the service's current
            // one.
            setInfoForPlayingTrack(mTrackObject, true);
        } else {
            startGetListData();
        }
        registerPlayerBroadCastReceiver();
        setUpLayoutAdmob();
    }

    /**
     * Must run before setInfoForPlayingTrack, because that method reads both mListTrackObjects and
     * mPlayerTrackAdapter.
     */
    private void setUpInfo(final ArrayList<TrackObject> mListTrackObjects) {
        this.mListTrackObjects = mListTrackObjects;
        mPlayerTrackAdapter = new PlayTrackAdapter(this, mListTrackObjects, mTypefaceBold,
                mTypefaceNormal);
        mListViewTrack.setAdapter(mPlayerTrackAdapter);
        // A listen tap on a row refreshes the rows and makes that track the shown one, starting it
        // if it is not already current.
        mPlayerTrackAdapter.setOnTrackListener(new PlayTrackAdapter.OnPlayTrackListener() {

            @Override
            public void onListenTrack(TrackObject mTrackObject) {
                mPlayerTrackAdapter.notifyDataSetChanged();
                setInfoForPlayingTrack(mTrackObject, true);
            }
        });
    }

    /**
     * Creates a cache folder named after the package on external storage, then loads a track list
     * with a task. A progress dialog is shown in onPreExcute and dismissed in onPostExcute, and
     * the network or disk work stays in onDoInBackground.
     */
    private void startGetListData() {
        final File mFileCache = new File(Environment.getExternalStorageDirectory(), getPackageName());
        if (!mFileCache.exists()) {
            mFileCache.mkdirs();
        }
        final SoundCloundAPI mSoundClound = new SoundCloundAPI(TotalDataManager.getInstance()
                .getClientId(), TotalDataManager.getInstance().getSecretId());
        new DBTask(new IDBTaskListener() {
            private ArrayList<TrackObject> mListNewTrackObjects;

            @Override
            public void onPreExcute() {
                showProgressDialog();
            }

            @Override
            public void onDoInBackground() {
                if (ApplicationUtils.isOnline(PlayTrackActivity.this)) {
                    mListNewTrackObjects = TotalDataManager.getInstance().getListCurrentTrackObjects();
                    // Search type 2 uses the explore call, and any other value uses a plain query.
                    // Both use the last saved keyword and ask for up to 50 tracks from offset 0.
                    if (SettingManager.getSearchType(PlayTrackActivity.this) == 2) {
                        mListNewTrackObjects = mSoundClound.getListTrackObjectsByExplore(SettingManager.getLastKeyword(PlayTrackActivity.this), 0, 50);
                    } else {
                        mListNewTrackObjects = mSoundClound.getListTrackObjectsByQuery(SettingManager.getLastKeyword(PlayTrackActivity.this), 0, 50);
                    }
                    // Only a non-empty result replaces the lists stored in both managers. A null
                    // or empty result leaves them unchanged.
                    if (mListNewTrackObjects != null && mListNewTrackObjects.size() > 0) {
                        TotalDataManager.getInstance().setListCurrentTrackObjects(mListNewTrackObjects);
                        SoundCloundDataMng.getInstance().setListPlayingTrackObjects(mListNewTrackObjects);
                    }
                } else {
                    // Offline, the downloaded cache is read from the package folder, and the
                    // downloaded tracks become the playing list starting at index 0.
                    TotalDataManager.getInstance().readDownloadedCache(PlayTrackActivity.this, mFileCache);
                    mListNewTrackObjects = TotalDataManager.getInstance().getListDownloadedTrackObjects();
                    if (mListNewTrackObjects != null && mListNewTrackObjects.size() > 0) {
                        SoundCloundDataMng.getInstance().setListPlayingTrackObjects(mListNewTrackObjects);
                        SoundCloundDataMng.getInstance().setCurrentIndex(0);
                    }
                }
            }

            @Override
            public void onPostExcute() {
                dimissProgressDialog();
                // With nothing to play, a toast is shown and the screen leaves through backToHome.
                if (mListNewTrackObjects == null || mListNewTrackObjects.size() == 0) {
                    showToast(R.string.info_no_song_play);
                    backToHome();
                } else {
                    setUpInfo(mListNewTrackObjects);
                    // A freshly loaded list always starts from its first track.
                    TrackObject mTrackObject = mListNewTrackObjects.get(0);
                    showCurrentTrackInfo(true);
                    setInfoForPlayingTrack(mTrackObject, true);
                }
            }
        }).execute();
    }

    /**
     * Turns the stream index into a bar percentage. The float divisor keeps the fraction until the
     * final cast, so index 7 of 15 gives 46.
     */
    private void updateVolumne() {
        int currentVolumne = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int mMaxVolumne = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int percent = (int) (100 * currentVolumne / (float) mMaxVolumne);
        mSeekBarVolumne.setProgress(percent);
    }

    /**
     * Receives a bar percentage from the volume listener. FLAG_REMOVE_SOUND_AND_VIBRATE clears any
     * queued volume sound or vibration.
     */
    public void setVolumne(int volumne) {
        int mMaxVolumne = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Maps the bar percentage back to a stream index, truncating. For example, 46% of max 15
        // is 6.9, which sets index 6.
        double factor = volumne / 100.0d;
        double mSettingVolumne = factor * mMaxVolumne;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) mSettingVolumne,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * The null check stops a second registration. onDestroy unregisters the receiver and resets
     * the field to null.
     */
    public void registerPlayerBroadCastReceiver() {
        if (mPlayerBroadcast == null) {
            mPlayerBroadcast = new MusicPlayerBroadcast();
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(getPackageName() + ACTION_BROADCAST_PLAYER);
            registerReceiver(mPlayerBroadcast, mIntentFilter);
        }
    }

    /**
     * Fills the panel for a track and, if asked, makes it play. Null tracks and tracks marked top
     * music are ignored. Only streams with an http link get a visible download button.
     */
    private void setInfoForPlayingTrack(TrackObject mTrackObject, boolean isAutoPlay) {
        if (mTrackObject != null && !mTrackObject.isTopMusic()) {
            this.mTrackObject = mTrackObject;
            mTrackId = mTrackObject.getId();
            String linkStream = mTrackObject.getLinkStream();
            if (!StringUtils.isEmptyString(linkStream) && linkStream.startsWith("http")) {
                mBtnDownload.setVisibility(View.VISIBLE);
            } else {
                mBtnDownload.setVisibility(View.INVISIBLE);
            }
            // indexOf relies on TrackObject equality. A track not found in the list gives -1, so
            // the header then shows position 0.
            int index = mListTrackObjects.indexOf(mTrackObject);
            mPlayerTrackAdapter.notifyDataSetChanged();
            String header = String.format(getString(R.string.format_now_playing),
                    String.valueOf((index + 1)), String.valueOf(mListTrackObjects.size()));
            mTvHeader.setText(header);
            mTvSongName.setText(mTrackObject.getTitle());
            // Duration is in milliseconds and is shown as zero-padded mm:ss. For example, 245000
            // gives 245 s, which shows as "04:05".
            long duration = mTrackObject.getDuration() / 1000;
            String minute = String.valueOf((int) (duration / 60));
            String seconds = String.valueOf((int) (duration % 60));
            if (minute.length() < 2) {
                minute = "0" + minute;
            }
            if (seconds.length() < 2) {
                seconds = "0" + seconds;
            }
            mTvDuration.setText(minute + ":" + seconds);
            mTvTime.setText("00:00");
            if (!StringUtils.isEmptyString(mTrackObject.getArtworkUrl())) {
                if (mTrackObject.getArtworkUrl().startsWith("http")) {
                    String urlTrack = mTrackObject.getArtworkUrl().replace("large", "crop");
                    ImageLoader.getInstance().displayImage(urlTrack, mImgTrackHeader,
                            mTrackOptions);
                    ImageLoader.getInstance().displayImage(urlTrack, mImgTrack, mTrackOptions);

                } else {
                    File mFile = new File(mTrackObject.getArtworkUrl());
                    if (mFile.exists() && mFile.isFile()) {
                        String file = "file://" + mFile.getAbsolutePath();
                        ImageLoader.getInstance().displayImage(file, mImgTrack, mTrackOptions);
                        ImageLoader.getInstance().displayImage(file, mImgTrackHeader, mTrackOptions);
                    }
                }
            } else {
                mImgTrackHeader.setImageResource(R.drawable.player_thumb);
                mImgTrack.setImageResource(R.drawable.player_thumb);
            }
            // If a different track is current, the service index is moved to this one and
            // ACTION_PLAY is sent. If this track is current and a player exists, only the
            // play/pause icon is synced. If it is current but there is no player, playback is
            // started.
            if (isAutoPlay) {
                TrackObject mCurrentTrack = SoundCloundDataMng.getInstance().getCurrentTrackObject();
                boolean isPlayingTrack = false;
                if (mCurrentTrack != null && mCurrentTrack.getId() == mTrackObject.getId()) {
                    isPlayingTrack = true;
                }
                if (!isPlayingTrack) {
                    boolean isIndexSet = SoundCloundDataMng.getInstance().setCurrentIndex(mTrackObject);
                    if (isIndexSet) {
                        Intent playIntent = new Intent(getPackageName() + ACTION_PLAY);
                        startService(playIntent);
                    }
                } else {
                    MediaPlayer mMediaPlayer = SoundCloundDataMng.getInstance().getPlayer();
                    if (mMediaPlayer != null) {
                        mBtnPlay.setBackgroundResource(mMediaPlayer.isPlaying() ? R.drawable.ic_pause_circle_fill_green_36dp
                                : R.drawable.ic_play_circle_fill_green_36dp);
                    } else {
                        mBtnPlay.setBackgroundResource(R.drawable.ic_play_circle_fill_green_36dp);
                        boolean isIndexSet = SoundCloundDataMng.getInstance().setCurrentIndex(mTrackObject);
                        if (isIndexSet) {
                            Intent playIntent = new Intent(getPackageName() + ACTION_PLAY);
                            startService(playIntent);
                        }
                    }
                }
            }
        }
    }

    /**
     * A banner ad is added only when the device is online. Otherwise the ad container is hidden.
     */
    private void setUpLayoutAdmob() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_ads);
        if (ApplicationUtils.isOnline(this)) {
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdSize(AdSize.SMART_BANNER);
            layout.addView(adView);
            AdRequest mAdRequest = new AdRequest.Builder().build();
            adView.loadAd(mAdRequest);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Back is consumed and sent through backToHome. Every other key keeps its default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHome();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * With the online setting on, the screen just finishes. Otherwise TabMainActivity is opened
     * first, so the user does not leave the app.
     */
    private void backToHome() {
        if (SettingManager.getOnline(this)) {
            finish();
        } else {
            Intent mIntent = new Intent(this, TabMainActivity.class);
            startActivity(mIntent);
            finish();
        }
    }

    /**
     * Playback is stopped along with the screen only when the saved playing state is false.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayerBroadcast != null) {
            unregisterReceiver(mPlayerBroadcast);
            mPlayerBroadcast = null;
        }
        if (!SettingManager.getPlayingState(this)) {
            startService(new Intent(getPackageName() + ACTION_STOP));
        }
        mTrackOptions = null;
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * True shows the panel view: the playlist button and the touch-swallowing backdrop appear, and
     * the header artwork is hidden. False shows the list view, whose header artwork switches back
     * to the panel when tapped.
     */
    private void showCurrentTrackInfo(boolean showCurrent) {
        if (showCurrent) {
            mBtnPlaylist.setVisibility(View.VISIBLE);
            mImgTrackHeader.setVisibility(View.GONE);
            mLayoutCurrentSongs.setVisibility(View.VISIBLE);
            mImgBg.setVisibility(View.VISIBLE);
            mImgBg.setBackgroundResource(R.drawable.player_back);
            mLayoutControl.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mBtnPlaylist.setVisibility(View.INVISIBLE);
            mImgTrackHeader.setVisibility(View.VISIBLE);
            mLayoutCurrentSongs.setVisibility(View.INVISIBLE);
            mImgBg.setVisibility(View.GONE);
            mImgBg.setBackgroundColor(Color.TRANSPARENT);
            mLayoutControl.setBackgroundResource(R.drawable.player_back_control);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_playlist:
                showCurrentTrackInfo(false);
                break;
            case R.id.btn_expand:
                backToHome();
                break;
            case R.id.img_track_header:
                showCurrentTrackInfo(true);
                break;
            // The shown track is made the service's current one before toggling, so the button
            // acts on what is on screen. Nothing is sent if the index cannot be set.
            case R.id.btn_play: {
                boolean isIndexSet = SoundCloundDataMng.getInstance().setCurrentIndex(mTrackObject);
                if (isIndexSet) {
                    Intent playIntent = new Intent(getPackageName() + ACTION_TOGGLE_PLAYBACK);
                    startService(playIntent);
                }
            }
            break;
            case R.id.btn_next: {
                Intent playIntent = new Intent(getPackageName() + ACTION_NEXT);
                startService(playIntent);
            }
            break;
            case R.id.btn_prev: {
                Intent playIntent = new Intent(getPackageName() + ACTION_PREVIOUS);
                startService(playIntent);
            }
            break;
            case R.id.btn_download:
                // Downloads the service's current track, which is not necessarily mTrackObject.
                startAddToDownload(SoundCloundDataMng.getInstance().getCurrentTrackObject());
                break;
            case R.id.cb_shuffle:
                // Saves the box's state after the click has already flipped it.
                SettingManager.setShuffle(this, mCbShuffle.isChecked());
                break;
            // Moves the stream one step, then updateVolumne syncs the bar. Because that change is
            // not from the user, it does not call setVolumne.
            case R.id.btn_min_volumne:
                changeVolume(-1);
                updateVolumne();
                break;
            case R.id.btn_max_volumne:
                changeVolume(1);
                updateVolumne();
                break;
            default:
                break;
        }
    }

    /**
     * Leads to one of three outcomes: a toast that the song is already downloaded, a toast that it
     * is already queued, or a new DownloadObject built from the track's fields and format and
     * queued with TotalDataManager.
     */
    private void startAddToDownload(TrackObject mTrackObject) {
        if (TotalDataManager.getInstance().isDownloadedSong(this, mTrackObject)) {
            showToast(R.string.info_download_exits);
        } else if (TotalDataManager.getInstance().isAddedDownload(mTrackObject.getId())
                || TotalDataManager.getInstance().isDownloadedSong(this, mTrackObject)) {
            showToast(R.string.info_already_downloaded);
        } else {
            showToast(String.format(getString(R.string.info_add_to_download),
                    mTrackObject.getTitle()));
            DownloadObject mDownloadObject = new DownloadObject(mTrackObject.getId(),
                    mTrackObject.getTitle(), mTrackObject.getDuration(),
                    mTrackObject.isStreamable(), mTrackObject.getArtworkUrl(),
                    mTrackObject.getUsername(), mTrackObject.getPermalinkUrl());
            mDownloadObject.setFormat(mTrackObject.getFormat());
            TotalDataManager.getInstance().addDownloadingObject(this, mDownloadObject);
        }
    }

    /**
     * Acts only on the player broadcast action and branches on its KEY_ACTION extra. Any exception
     * in handling is printed and swallowed, so a malformed broadcast does not stop the screen.
     */
    private class MusicPlayerBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    if (!StringUtils.isEmptyString(action)) {
                        String packageName = getPackageName();
                        if (action.equals(packageName + ACTION_BROADCAST_PLAYER)) {
                            String actionPlay = intent.getStringExtra(KEY_ACTION);
                            if (!StringUtils.isEmptyString(actionPlay)) {
                                if (actionPlay.equals(packageName + ACTION_NEXT)) {
                                    // After a skip, the icon shows play until the service reports
                                    // ACTION_PLAY for the new track.
                                    mBtnPlay.setBackgroundResource(R.drawable.ic_play_circle_fill_green_36dp);

                                } else if (actionPlay.equals(packageName + ACTION_LOADING)) {
                                    showProgressDialog();
                                } else if (actionPlay.equals(packageName + ACTION_DIMISS_LOADING)) {
                                    dimissProgressDialog();
                                } else if (actionPlay.equals(packageName + ACTION_PAUSE)
                                        || actionPlay.equals(packageName + ACTION_STOP)) {
                                    // The rows are refreshed too, because the adapter may mark the
                                    // playing row.
                                    mBtnPlay.setBackgroundResource(R.drawable.ic_play_circle_fill_green_36dp);
                                    if (mPlayerTrackAdapter != null) {
                                        mPlayerTrackAdapter.notifyDataSetChanged();
                                    }
                                } else if (actionPlay.equals(packageName + ACTION_PLAY)) {
                                    // The panel follows whatever the service is now playing.
                                    // Autoplay is off here, so the update does not send another
                                    // play intent.
                                    mBtnPlay.setBackgroundResource(R.drawable.ic_pause_circle_fill_green_36dp);
                                    TrackObject mTrackObject = SoundCloundDataMng.getInstance().getCurrentTrackObject();
                                    if (mTrackObject != null) {
                                        setInfoForPlayingTrack(mTrackObject, false);
                                    }
                                } else if (actionPlay.equals(packageName + ACTION_UPDATE_POS)) {
                                    // The position comes in milliseconds, with -1 when missing,
                                    // and only positive values are shown. For example, 61500 on a
                                    // 246000 ms track shows "01:01" and puts the bar at 25. The
                                    // bar change does not come from the user, so it does not send
                                    // a seek back.
                                    int currentPos = intent.getIntExtra(KEY_POSITION, -1);
                                    if (currentPos > 0 && mTrackObject != null) {
                                        long duration = currentPos / 1000;
                                        String minute = String.valueOf((int) (duration / 60));
                                        String seconds = String.valueOf((int) (duration % 60));
                                        if (minute.length() < 2) {
                                            minute = "0" + minute;
                                        }
                                        if (seconds.length() < 2) {
                                            seconds = "0" + seconds;
                                        }

                                        mTvTime.setText(minute + ":" + seconds);
                                        int percent = (int) ((currentPos / (float) mTrackObject.getDuration()) * 100f);
                                        mSeekBar.setProgress(percent);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * A positive control raises the stream volume by one step, and zero or a negative value lowers
     * it.
     */
    private void changeVolume(int control) {
        if (control > 0) {
            mAudioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } else {
            mAudioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

}
