/*
 * Shows a searchable, pageable list of tracks fetched through mContext.mSoundClound, and a second
 * list of top music for the country saved in settings, switching between the two in place.
 * Searches, genre picks returned by GenreActivity, pull-to-refresh and first loads each start a
 * DBTask whose onDoInBackground fetches and whose onPostExcute hands the result to setUpInfo or
 * setUpInfoTopMusic, which rebuild the adapter. Non-empty results are cached in TotalDataManager
 * so a later first load can reuse them without a request. setUpInfo puts a header row flagged as
 * top music at index 0, and tapping it opens the top music list; scrolling to the end appends 50
 * tracks per page, up to 15 pages. A handler runnable reposts itself every two seconds to refresh
 * the adapter and the playing indicator until onDestroy removes it.
 */
package com.norraro.musicplayer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norraro.musicplayer.CountryActivity;
import com.norraro.musicplayer.GenreActivity;
import com.norraro.musicplayer.PlayTrackActivity;
import com.norraro.musicplayer.TabExploreActivity;
import com.norraro.musicplayer.TabMainActivity;
import com.norraro.musicplayer.adapter.TopMusicAdapter;
import com.norraro.musicplayer.adapter.TrackAdapter;
import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.object.CountryObject;
import com.norraro.musicplayer.object.PlaylistObject;
import com.norraro.musicplayer.playerservice.IMusicConstant;
import com.norraro.musicplayer.setting.ISettingConstants;
import com.norraro.musicplayer.setting.SettingManager;
import com.norraro.musicplayer.soundclound.ISoundCloundConstants;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.norraro.musicplayer.soundclound.object.DownloadObject;
import com.norraro.musicplayer.soundclound.object.TopMusicObject;
import com.norraro.musicplayer.soundclound.object.TrackObject;
import com.norraro.musicplayer.view.VoleEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.task.DBTask;
import com.ypyproductions.task.IDBTaskListener;
import com.ypyproductions.utils.ApplicationUtils;
import com.ypyproductions.utils.DBLog;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;

public class FragmentExploreHome extends DBFragment implements IPlayerConstants, View.OnClickListener, ISettingConstants, PullToRefreshBase.OnLastItemVisibleListener,
        IMusicConstant , ISoundCloundConstants {

    public static final String TAG = FragmentExploreHome.class.getSimpleName();
    /**
     * Host activity, cast in findView, so the fragment must sit in a TabExploreActivity; the ad,
     * tab and download calls further cast its parent to TabMainActivity.
     */
    private TabExploreActivity mContext;
    // LIST TRACK
    private PullToRefreshListView mListViewSongs;
    /**
     * Rows of the track list, header included; after a fetch it is the same instance the adapter
     * holds and the one cached in TotalDataManager, so rows appended here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<TrackObject> mListTrackObjects;
    private TrackAdapter mTrackAdapter;

    private ListView mListViewTopMusic;
    private ArrayList<TopMusicObject> mListTopObjects;
    private TopMusicAdapter mTopAdapter;

    private VoleEditText mEdSearch;

    private Button mBtnCategories;

    /**
     * Number of 50-track pages shown, derived from the row count in setUpInfo and raised by each
     * successful page load.
     */
    private int currentPage = 0;
    /**
     * Whether reaching the last row may load another page; it turns false at 15 pages or when a
     * page comes back empty.
     */
    private boolean isAllowAddPage = false;
    /**
     * True while a page load runs; it blocks a second page load and makes checkAllowRefresh refuse
     * searches and refreshes until the load finishes.
     */
    private boolean isStartAddingPage = false;
    /**
     * Loading footer shown only while a page is being appended.
     */
    private RelativeLayout mFooterView;

    /**
     * Holds the most recently started task; each new fetch overwrites it.
     */
    private DBTask mDBTask;
    private TextView mTvHeader;
    /**
     * Set when the country picker opens, so onResume knows to reload the flag and show the top
     * music list on return.
     */
    private boolean isPausing;
    private ImageView mImgCountry;
    private DisplayImageOptions mCountryOptions;
    private CountryObject mCountryObject;
    private TextView mTvNoResult;
    /**
     * The country image's own layout params from the layout, used while a playing queue exists and
     * the play indicator sits beside it.
     */
    private RelativeLayout.LayoutParams mRightCoutryParams;
    /**
     * Same size and right margin but pinned to the parent's right edge and centred vertically,
     * used when nothing is playing and the indicator is hidden.
     */
    private RelativeLayout.LayoutParams mRightParentCoutryParams;
    private DisplayImageOptions mTrackOptions;

    private ImageView mImgStatusPlay;
    /**
     * Playlist names for the open dialog, in the same order as the playlist list so the clicked
     * index selects both.
     */
    private String[] mListStr;
    /**
     * Drives the two-second scheduleUpdate loop; onDestroy clears everything posted to it.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_explore_home, container, false);
    }

    @Override
    public void findView() {
        // All later calls use mContext, so this cast must come before any other setup.
        mContext = (TabExploreActivity) getActivity();

        mTvHeader = (TextView) mRootView.findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mContext.mTypefaceBold);

        mTvNoResult = (TextView) mRootView.findViewById(R.id.tv_no_result);
        mTvNoResult.setTypeface(mContext.mTypefaceNormal);

        mEdSearch = (VoleEditText) mRootView.findViewById(R.id.ed_seach);
        mEdSearch.setTypeface(mContext.mTypefaceNormal);
        // Tapping the search box asks the parent to hide its ad; cancelling the edit, pressing
        // back or submitting a search shows it again.
        mEdSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((TabMainActivity) mContext.getParent()).showAdmobWhenSeach(false);
            }
        });
        mEdSearch.setOnVoleEditListener(new VoleEditText.OnVoleEditListener() {

            @Override
            public void onCancelWhenEdit() {
                ((TabMainActivity) mContext.getParent()).showAdmobWhenSeach(true);
            }
        });
        mEdSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the back key go on to normal handling after the ad is
                // restored.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((TabMainActivity) mContext.getParent()).showAdmobWhenSeach(true);
                }
                return false;
            }
        });

        mImgStatusPlay = (ImageView) mRootView.findViewById(R.id.img_status_play);

        mImgStatusPlay.setVisibility(View.INVISIBLE);
        mImgStatusPlay.setOnClickListener(this);

        // Track artwork shows a music placeholder while loading and is cached in memory and on
        // disk; the country flag below uses a grey circle instead.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.ic_music_default).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true);
        mTrackOptions = builder.build();

        builder = new DisplayImageOptions.Builder();
        builder.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.circle_grey).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true);
        mCountryOptions = builder.build();

        mImgCountry = (ImageView) mRootView.findViewById(R.id.img_country);
        mImgCountry.setOnClickListener(this);

        // The second params object copies size and right margin from the first so the flag keeps
        // its size when scheduleUpdate swaps the two.
        mRightCoutryParams = (RelativeLayout.LayoutParams) mImgCountry.getLayoutParams();
        mRightParentCoutryParams = new RelativeLayout.LayoutParams(mRightCoutryParams.width, mRightCoutryParams.height);
        mRightParentCoutryParams.rightMargin = mRightCoutryParams.rightMargin;
        mRightParentCoutryParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRightParentCoutryParams.addRule(RelativeLayout.CENTER_VERTICAL);

        mFooterView = (RelativeLayout) mRootView.findViewById(R.id.footer_home);
        TextView tvMessage = (TextView) mRootView.findViewById(R.id.tv_message);
        tvMessage.setTypeface(mContext.mTypefaceNormal);

        mBtnCategories = (Button) mRootView.findViewById(R.id.btn_categories);
        mBtnCategories.setOnClickListener(this);

        mListViewSongs = (PullToRefreshListView) mRootView.findViewById(R.id.list_songs);
        // A pull always fetches anew, because startGetData(true) skips the cached list and shows a
        // toast when offline.
        mListViewSongs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                startGetData(true);
            }
        });

        mListViewTopMusic = (ListView) mRootView.findViewById(R.id.list_top_music);
        mEdSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with non-empty text is consumed; it switches to query
                // mode (search type 1) before searching, and any other key or empty text returns
                // false so the editor handles it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((TabMainActivity) mContext.getParent()).showAdmobWhenSeach(true);
                    ApplicationUtils.hiddenVirtualKeyboard(mContext, mEdSearch);
                    String data = mEdSearch.getText().toString();
                    if (!StringUtils.isEmptyString(data)) {
                        SettingManager.setSearchType(mContext, 1);
                        processSearchData(data, false);
                        return true;
                    }
                }
                return false;
            }
        });

        // The flag is drawn first, then the list is shown from cache or fetched, then the update
        // loop starts; scheduleUpdate needs mImgCountry and both params objects built above.
        loadImgCountry();
        startGetData(false);
        scheduleUpdate();
    }

    private void showFooterView() {
        if (mFooterView.getVisibility() != View.VISIBLE) {
            mFooterView.setVisibility(View.VISIBLE);
        }
    }

    private void hideFooterView() {
        if (mFooterView.getVisibility() == View.VISIBLE) {
            mFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps between the track list and the top music list, updating the header title and the
     * categories button, which doubles as a back arrow while top music shows.
     */
    private void showTopMusic(boolean isShow) {

        mListViewSongs.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        mListViewTopMusic.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mTvHeader.setText(isShow ? R.string.title_itunes : R.string.title_explore);

        // A track list of one row holds only the header, so "no result" shows when the list is
        // null or has one row; for example, an empty fetch gives [header], size 1, and the message
        // appears.
        if (isShow) {
            mTvNoResult.setVisibility(View.GONE);
        } else if (mListTrackObjects != null && mListTrackObjects.size() > 1) {
            mTvNoResult.setVisibility(View.GONE);
        } else {
            mTvNoResult.setVisibility(View.VISIBLE);
        }

        mBtnCategories.setBackgroundResource(isShow ? R.drawable.ic_arrow_back_white_36dp : R.drawable.ic_menu_white_36dp);
        // The top list is loaded on first opening, cache allowed; after that it is fetched anew
        // only when the saved country differs, ignoring case, from the country the last fetch
        // recorded, or no country was recorded yet.
        if (isShow) {
            if (mTopAdapter == null) {
                startSearchTopMusic(false);
            } else {
                String currrentCountry = TotalDataManager.getInstance().getCurrentCountry();
                boolean isCurrentCountry = false;
                if (currrentCountry != null && currrentCountry.equalsIgnoreCase(SettingManager.getKeyCountry(mContext))) {
                    isCurrentCountry = true;
                }
                if (!isCurrentCountry) {
                    startSearchTopMusic(true);
                }
            }
        }
    }

    /**
     * isRefresh is true only for a pull; a first load reuses the cached list when it is non-empty
     * and shows a progress dialog otherwise.
     */
    private void startGetData(final boolean isRefresh) {
        if (!ApplicationUtils.isOnline(mContext)) {
            // Offline, the pull spinner is stopped so it does not spin on, and only a user pull
            // gets the toast.
            mListViewSongs.onRefreshComplete();
            if (isRefresh) {
                mContext.showToast(R.string.info_lose_internet);
            }
        } else {
            if (!isRefresh) {
                // This local list shadows the field; setUpInfo assigns the field.
                ArrayList<TrackObject> mListTrackObjects = TotalDataManager.getInstance().getListCurrentTrackObjects();
                if (mListTrackObjects != null && mListTrackObjects.size() > 0) {
                    setUpInfo(mListTrackObjects);
                    return;
                }
            }
            // Refused while a page is being appended; otherwise paging state is reset to page 0.
            if (!checkAllowRefresh()) {
                return;
            }
            mDBTask = new DBTask(new IDBTaskListener() {
                private ArrayList<TrackObject> mListNewTrackObjects;
                private boolean isReadCountry;

                @Override
                public void onPreExcute() {
                    mTvNoResult.setVisibility(View.GONE);
                    if (!isRefresh) {
                        mContext.showProgressDialog();
                    }
                }

                @Override
                public void onDoInBackground() {
                    ArrayList<CountryObject> mListCountry = TotalDataManager.getInstance().getListCountryObjects();
                    // The country list is read once when empty, and the flag tells onPostExcute to
                    // redraw the flag, which could not be found before the list existed.
                    if (mListCountry == null || mListCountry.size() == 0) {
                        isReadCountry = true;
                        TotalDataManager.getInstance().readDataCountry(mContext);
                    }

                    // Search type 2 fetches by explore with the last keyword, any other type by
                    // query; both ask for 50 tracks from offset 0, the first page.
                    if (SettingManager.getSearchType(mContext) == 2) {
                        mListNewTrackObjects = mContext.mSoundClound.getListTrackObjectsByExplore(SettingManager.getLastKeyword(mContext), 0,
                                50);
                    } else {
                        mListNewTrackObjects = mContext.mSoundClound.getListTrackObjectsByQuery(SettingManager.getLastKeyword(mContext), 0,
                                50);

                    }
                }

                @Override
                public void onPostExcute() {
                    mContext.dimissProgressDialog();
                    mListViewSongs.onRefreshComplete();
                    if (isReadCountry) {
                        loadImgCountry();
                    }
                    // Only non-empty results replace the cache, so a failed fetch keeps the
                    // previous list for later first loads. It is replaced here, on the UI thread,
                    // because the list it clears is the one the list view shows.
                    if (mListNewTrackObjects != null && mListNewTrackObjects.size() > 0) {
                        TotalDataManager.getInstance().setListCurrentTrackObjects(mListNewTrackObjects);
                    }
                    // A null result still reaches setUpInfo, which turns it into a list holding
                    // only the header.
                    setUpInfo(mListNewTrackObjects);
                }
            });
            mDBTask.execute();
        }

    }

    /**
     * Same pattern as startGetData for the top music list: isRefresh skips the cache and is the
     * only case that shows the offline toast.
     */
    private void startSearchTopMusic(final boolean isRefresh) {
        if (!ApplicationUtils.isOnline(mContext)) {
            if (isRefresh) {
                mContext.showToast(R.string.info_lose_internet);
            }
        } else {
            if (!isRefresh) {
                ArrayList<TopMusicObject> mListTopMusicObjects = TotalDataManager.getInstance().getListTopMusicObjects();
                if (mListTopMusicObjects != null && mListTopMusicObjects.size() > 0) {
                    setUpInfoTopMusic(mListTopMusicObjects);
                    return;
                }
            }
            mDBTask = new DBTask(new IDBTaskListener() {
                private ArrayList<TopMusicObject> mListTopTrackObjects;

                @Override
                public void onPreExcute() {
                    mContext.showProgressDialog();
                }

                @Override
                public void onDoInBackground() {
                    // Fetches up to 100 entries for the saved country.
                    mListTopTrackObjects = mContext.mSoundClound.getListTopMusic(SettingManager.getKeyCountry(mContext), 100);
                    // Only a non-empty list replaces the cache, but the country is recorded even
                    // when the fetch returns nothing, so showTopMusic will not fetch again for
                    // that country until the setting changes.
                    if (mListTopTrackObjects != null && mListTopTrackObjects.size() > 0) {
                        TotalDataManager.getInstance().setListTopMusicObjects(mListTopTrackObjects);
                    }
                    TotalDataManager.getInstance().setCurrentCountry(SettingManager.getKeyCountry(mContext));
                }

                @Override
                public void onPostExcute() {
                    mContext.dimissProgressDialog();
                    setUpInfoTopMusic(mListTopTrackObjects);

                }
            });
            mDBTask.execute();
        }

    }

    /**
     * Returns false while a page load runs, after stopping the pull spinner; otherwise it clears
     * all paging state so the next list starts at page 0.
     */
    private boolean checkAllowRefresh() {
        boolean allowRefresh = false;

        // Check allow refresh
        if (isStartAddingPage) {
            mListViewSongs.onRefreshComplete();

        } else {
            isStartAddingPage = false;
            isAllowAddPage = false;
            currentPage = 0;
            allowRefresh = true;
        }
        return allowRefresh;
    }

    /**
     * Empty keywords are ignored; isGenreSearch is true only for a genre picked in GenreActivity.
     */
    public void processSearchData(String keyword, final boolean isGenreSearch) {
        if (!StringUtils.isEmptyString(keyword)) {
            // The URL-encoded form is both sent and saved as the last keyword, so later refreshes
            // and page loads reuse it unchanged.
            final String mQuery = StringUtils.urlEncodeString(keyword);
            if (!ApplicationUtils.isOnline(mContext)) {
                mListViewSongs.onRefreshComplete();
                mContext.showToast(R.string.info_lose_internet);
            } else {
                // A search is refused while a page is being appended.
                if (!checkAllowRefresh()) {
                    return;
                }

                mDBTask = new DBTask(new IDBTaskListener() {
                    private ArrayList<TrackObject> mListNewTrackObjects;

                    @Override
                    public void onPreExcute() {
                        mContext.showProgressDialog();
                    }

                    @Override
                    public void onDoInBackground() {

                        if (SettingManager.getSearchType(mContext) == 2) {
                            mListNewTrackObjects = mContext.mSoundClound.getListTrackObjectsByExplore(mQuery, 0, 50);
                        } else {
                            mListNewTrackObjects = mContext.mSoundClound.getListTrackObjectsByQuery(mQuery, 0, 50);
                        }
                        // The keyword is saved only when tracks were found; a genre search that
                        // finds none falls back to search type 1, so the next refresh queries the
                        // previous keyword instead of exploring the empty genre.
                        if (mListNewTrackObjects != null && mListNewTrackObjects.size() > 0) {
                            SettingManager.setLastKeyword(mContext, mQuery);
                        } else {
                            if (isGenreSearch) {
                                SettingManager.setSearchType(mContext, 1);
                            }
                        }

                    }

                    @Override
                    public void onPostExcute() {
                        mContext.dimissProgressDialog();
                        mListViewSongs.onRefreshComplete();
                        // The found tracks replace the cache on the UI thread, as in startGetData.
                        if (mListNewTrackObjects != null && mListNewTrackObjects.size() > 0) {
                            TotalDataManager.getInstance().setListCurrentTrackObjects(mListNewTrackObjects);
                        }
                        setUpInfo(mListNewTrackObjects);
                    }
                });
                mDBTask.execute();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void setUpInfo(ArrayList<TrackObject> mListNewTrackObjects) {
        // The adapter is detached before the old list is cleared, so the list view never draws a
        // list that is being emptied. The old list is cleared only when it is not the list cached
        // in TotalDataManager, which a fetch that found nothing keeps for later first loads.
        mListViewSongs.setAdapter(null);
        if (mListTrackObjects != null && mListTrackObjects != TotalDataManager.getInstance().getListCurrentTrackObjects()) {
            mListTrackObjects.clear();
            mListTrackObjects = null;
        }
        // A null result becomes an empty list so the header can still be added.
        if (mListNewTrackObjects == null) {
            mListNewTrackObjects = new ArrayList<TrackObject>();
        }
        mListTrackObjects = mListNewTrackObjects;

        // The header is added only when no row is already flagged top music; a list reused from
        // the cache got its header the first time, since the cached list is this same instance,
        // and must not get a second one.
        boolean isAllowAdd = true;
        if (mListNewTrackObjects != null && mListNewTrackObjects.size() > 0) {
            for (TrackObject mTrackObject : mListNewTrackObjects) {
                if (mTrackObject.isTopMusic()) {
                    isAllowAdd = false;
                    break;
                }
            }
        }

        if (isAllowAdd) {
            TrackObject mHeaderTrack = new TrackObject();
            mHeaderTrack.setTopMusic(true);
            mListTrackObjects.add(0, mHeaderTrack);
        }
        showTopMusic(false);
        // The adapter receives mListNewTrackObjects, the same instance just stored in
        // mListTrackObjects, so later appends are seen by it.
        mTrackAdapter = new TrackAdapter(mContext, mListNewTrackObjects, mContext.mTypefaceBold, mContext.mTypefaceLight, mTrackOptions);
        mListViewSongs.setAdapter(mTrackAdapter);
        // Pages shown is rows divided by 50, header included; for example, 1 header plus 50 tracks
        // is 51 rows, page 1, and a header alone is page 0.
        currentPage = mListTrackObjects.size() / 50;
        if (currentPage >= 15) {
            isAllowAddPage = false;
        } else {
            isAllowAddPage = true;
        }
        // Reaching the list's end triggers onLastItemVisible only while more pages are allowed.
        if (isAllowAddPage) {
            mListViewSongs.setOnLastItemVisibleListener(this);
        } else {
            mListViewSongs.setOnLastItemVisibleListener(null);
        }

        mTrackAdapter.setOnTrackListener(new TrackAdapter.OnTrackListener() {

            @Override
            public void onListenTrack(TrackObject mTrackObject) {
                // The header row opens the top music list instead of playing.
                if (mTrackObject.isTopMusic()) {
                    showTopMusic(true);
                } else {
                    // The playing queue is a copy of the rows without the header.
                    ArrayList<TrackObject> mListTrack = new ArrayList<TrackObject>();
                    for (TrackObject mRowTrackObject : mListTrackObjects) {
                        if (!mRowTrackObject.isTopMusic()) {
                            mListTrack.add(mRowTrackObject);
                        }
                    }
                    // The current track is read before the queue is replaced; when none is playing
                    // or its id differs from the tapped one, a stop action is sent to the player
                    // service first, while tapping the playing track keeps it going.
                    TrackObject mCurrentTrack = SoundCloundDataMng.getInstance().getCurrentTrackObject();
                    
                    SoundCloundDataMng.getInstance().setListPlayingTrackObjects(mListTrack);
                    Intent mIntent = new Intent(mContext, PlayTrackActivity.class);
                    // The player is told which track to show by id through the KEY_SONG_ID extra.
                    mIntent.putExtra("KEY_SONG_ID", mTrackObject.getId());
                    
                    if (mCurrentTrack == null || (mCurrentTrack != null && mCurrentTrack.getId() != mTrackObject.getId())) {
                        mContext.startService(new Intent(mContext.getPackageName() + ACTION_STOP));
                    }
                    mContext.startActivity(mIntent);
                }
            }

            @Override
            public void onDownloadTrack(TrackObject mTrackObject) {
                // A song already on disk only gets a toast; one already queued for download
                // refreshes the rows and gets a different toast; any other track is queued.
                if (TotalDataManager.getInstance().isDownloadedSong(mContext, mTrackObject)) {
                    mContext.showToast(R.string.info_download_exits);
                } else if (TotalDataManager.getInstance().isAddedDownload(mTrackObject.getId())
                        || TotalDataManager.getInstance().isDownloadedSong(mContext, mTrackObject)) {
                    if (mTrackAdapter != null) {
                        mTrackAdapter.notifyDataSetChanged();
                    }
                    mContext.showToast(R.string.info_already_downloaded);
                } else {

                    startAddToDownload(mTrackObject);
                }
            }

            @Override
            public void onAddToPlaylist(TrackObject mTrackObject) {
                showDialogPlaylist(mTrackObject);
            }

            @Override
            public void onShare(TrackObject mTrackObject) {
                shareContent(mTrackObject);
            }
        });

    }

    /**
     * Builds a DownloadObject from the track's id, title, duration, streamable flag, artwork,
     * user, permalink and format, and registers it with TotalDataManager.
     */
    private void startAddToDownload(TrackObject mTrackObject) {
        DownloadObject mDownloadObject = new DownloadObject(mTrackObject.getId(), mTrackObject.getTitle(), mTrackObject.getDuration(),
                mTrackObject.isStreamable(), mTrackObject.getArtworkUrl(), mTrackObject.getUsername(), mTrackObject.getPermalinkUrl());
        mDownloadObject.setFormat(mTrackObject.getFormat());
        TotalDataManager.getInstance().addDownloadingObject(mContext, mDownloadObject);
        // Refreshes rows so the track shows its new download state.
        if (mTrackAdapter != null) {
            mTrackAdapter.notifyDataSetChanged();
        }
        // While no downloading adapter exists, the parent is switched to tab index 1; the download
        // indicator is updated in either case.
        if (TotalDataManager.getInstance().getDownloadingAdapter() == null) {
            ((TabMainActivity) mContext.getParent()).showTab(1);
        }
        ((TabMainActivity) mContext.getParent()).invalidateDownloadIndicator();
    }

    /**
     * Nothing is shown when there are no playlists.
     */
    private void showDialogPlaylist(final TrackObject mTrackObject) {
        final ArrayList<PlaylistObject> mListPlaylist = TotalDataManager.getInstance().getListPlaylistObjects();
        if (mListPlaylist == null || mListPlaylist.size() <= 0) {
            return;
        }
        final int size = mListPlaylist.size();
        mListStr = new String[size];
        for (int i = 0; i < size; i++) {
            PlaylistObject mPlaylistObject = mListPlaylist.get(i);
            mListStr[i] = mPlaylistObject.getName();
        }

        AlertDialog mDialog = new AlertDialog.Builder(mContext).setTitle(R.string.title_select_playlist).setItems(mListStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes both mListStr and mListPlaylist, since the names were copied in
                // list order.
                TotalDataManager.getInstance().addTrackToPlaylist(mContext, mTrackObject, mListPlaylist.get(which), true);
                mListStr = null;
            }
        }).setPositiveButton(R.string.title_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListStr = null;
            }
        }).create();

        mDialog.show();

    }

    private void shareContent(TrackObject mTrackObject) {
        if (mTrackObject != null) {
            // The shared text is title, user and a store link built from this app's package name,
            // one per line; String.valueOf turns a null title into "null".
            String linkAapp = String.format("https://play.google.com/store/apps/details?id=%1$s", mContext.getPackageName());
            String content = new StringBuilder(String.valueOf(mTrackObject.getTitle())).append("\n").append(mTrackObject.getUsername()).append("\n")
                    .append(linkAapp).toString();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // This flag clears the chosen share app from this task when the task is reset from the
            // launcher.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            startActivity(Intent.createChooser(intent, getString(R.string.title_share)));
        }
    }

    /**
     * Rebuilds the top music list; a null result gives an empty list, and the adapter is detached
     * before the old list is cleared.
     */
    @SuppressWarnings("deprecation")
    private void setUpInfoTopMusic(ArrayList<TopMusicObject> mListNewTrackObjects) {
        mListViewTopMusic.setAdapter(null);
        if (mListTopObjects != null) {
            mListTopObjects.clear();
            mListTopObjects = null;
        }
        mListTopObjects = (mListNewTrackObjects == null) ? new ArrayList<TopMusicObject>() : mListNewTrackObjects;
        mTopAdapter = new TopMusicAdapter(mContext, mListTopObjects, mContext.mTypefaceBold, mContext.mTypefaceLight, mTrackOptions);
        mListViewTopMusic.setAdapter(mTopAdapter);
        mTopAdapter.setOnTopMusicListener(new TopMusicAdapter.OnTopMusicListener() {

            @Override
            public void onSearchDetail(TopMusicObject mTopMusicObject) {
                // Picking an entry returns to the track list and runs a query-mode search for
                // "name - artist".
                showTopMusic(false);
                String name = new StringBuilder(String.valueOf(mTopMusicObject.getName())).append(" - ").append(mTopMusicObject.getArtist())
                        .toString();
                if (!StringUtils.isEmptyString(name)) {
                    SettingManager.setSearchType(mContext, 1);
                    processSearchData(name, false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a return from the country picker reloads the flag and opens top music, which
        // fetches again if the country changed.
        if (isPausing) {
            isPausing = false;
            loadImgCountry();
            showTopMusic(true);
        }
    }

    /**
     * Called by the host on back: returns true after closing the top music list, and false when
     * the track list already shows so the caller handles back itself.
     */
    public boolean checkBackButton() {
        boolean isHandled = false;
        if (mListViewTopMusic.getVisibility() == View.VISIBLE) {
            showTopMusic(false);
            isHandled = true;
        }
        return isHandled;
    }

    private void loadImgCountry() {
        // Looks up the saved country; when none is found the flag is left unchanged.
        mCountryObject = TotalDataManager.getInstance().getCountryObject(SettingManager.getKeyCountry(mContext));
        if (mCountryObject != null) {
            String uri = "assets://country/" + mCountryObject.getImg();
            ImageLoader.getInstance().displayImage(uri, mImgCountry, mCountryOptions);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_categories:
                // The categories button opens the genre picker for result 115 unless top music is
                // showing, where it acts as back.
                if (mListViewTopMusic.getVisibility() != View.VISIBLE) {
                    Intent mIntent = new Intent(mContext, GenreActivity.class);
                    startActivityForResult(mIntent, 115);
                } else {
                    showTopMusic(false);
                }
                break;
            case R.id.img_country:
                // Marks the pause so onResume reloads the flag after the picker closes.
                isPausing = true;
                Intent mIntent = new Intent(mContext, CountryActivity.class);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(mContext, R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left);
                ActivityCompat.startActivity(mContext, mIntent, options.toBundle());
                break;

            case R.id.img_status_play:
                mContext.goToPlayer();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 115 with RESULT_OK and a non-empty genre starts a search; search type 2 is
        // set first so the fetch uses explore mode.
        if (requestCode == 115) {
            if (resultCode == Activity.RESULT_OK) {
                String genre = data.getStringExtra("genre");
                if (!StringUtils.isEmptyString(genre)) {
                    SettingManager.setSearchType(mContext, 2);
                    // processSearchData encodes the genre itself.
                    processSearchData(genre, true);
                }
            }
        }

    }

    @Override
    public void onLastItemVisible() {
        // Nothing happens before the first adapter exists.
        if (mTrackAdapter == null) {
            return;
        } else if (isAllowAddPage && !mListViewSongs.isRefreshing()) {
            if (ApplicationUtils.isOnline(mContext)) {
                showFooterView();
                if (!isStartAddingPage) {
                    isStartAddingPage = true;
                    onLoadNextTrackObject();
                }
            }
        } else {
            hideFooterView();
        }
    }

    /**
     * Appends the next 50 tracks for the saved last keyword; offline it hides the footer and shows
     * a toast.
     */
    private void onLoadNextTrackObject() {
        if (!ApplicationUtils.isOnline(mContext)) {
            hideFooterView();
            mContext.showToast(R.string.info_lose_internet);

        } else {
            // The offset is the number of tracks shown: the row count without the top music
            // header. For example, 51 rows give an offset of 50.
            final int offset = mListTrackObjects.size() - 1;
            mDBTask = new DBTask(new IDBTaskListener() {
                private ArrayList<TrackObject> mListNewTrackObjects;

                @Override
                public void onPreExcute() {

                }

                @Override
                public void onDoInBackground() {
                    // Uses the same mode and last keyword as the first page so pages continue one
                    // search.
                    if (SettingManager.getSearchType(mContext) == 2) {
                        mListNewTrackObjects = mContext.mSoundClound.getListTrackObjectsByExplore(SettingManager.getLastKeyword(mContext), offset,
                                50);
                    } else {
                        mListNewTrackObjects = mContext.mSoundClound.getListTrackObjectsByQuery(SettingManager.getLastKeyword(mContext), offset,
                                50);

                    }
                }

                @Override
                public void onPostExcute() {
                    // The footer is hidden and the flag cleared before results are checked, so a
                    // refresh or another page can start even when this load found nothing.
                    hideFooterView();
                    isStartAddingPage = false;

                    if (mListNewTrackObjects != null && mListNewTrackObjects.size() > 0) {
                        for (TrackObject mTrackObject : mListNewTrackObjects) {
                            // Rows are appended to the instance the adapter holds, so
                            // notifyDataSetChanged is enough to show them.
                            mListTrackObjects.add(mTrackObject);
                        }
                        if (mTrackAdapter != null) {
                            mTrackAdapter.notifyDataSetChanged();
                        }

                        // For example, the first load sets page 1, and 14 page loads later page 15
                        // stops paging; an empty page stops it at once until the next setUpInfo.
                        currentPage++;
                        DBLog.d(TAG, "=========>currentPage=" + currentPage);

                        if (currentPage < 15) {
                            isAllowAddPage = true;

                        } else {
                            isAllowAddPage = false;
                        }
                    } else {
                        isAllowAddPage = false;
                    }

                }
            });
            mDBTask.execute();
        }

    }

    /**
     * Runs every two seconds: it refreshes rows, and shows or hides the play indicator depending
     * on whether a playing queue exists.
     */
    private void scheduleUpdate() {
        if (mTrackAdapter != null) {
            mTrackAdapter.notifyDataSetChanged();
        }
        
        ArrayList<TrackObject> mListPlayingTrack = SoundCloundDataMng.getInstance().getListPlayingTrackObjects();
        if (mListPlayingTrack != null && mListPlayingTrack.size() > 0) {
            // With a queue, the flag returns to its own params beside the indicator and the
            // indicator shows the saved playing state; without one, the flag moves to the right
            // edge and the indicator is gone.
            mImgCountry.setLayoutParams(mRightCoutryParams);
            TrackAdapter.showAnimPlaying(mContext, mImgStatusPlay, SettingManager.getPlayingState(mContext), false);
        } else {
            mImgCountry.setLayoutParams(mRightParentCoutryParams);
            mImgStatusPlay.setVisibility(View.GONE);
        }

        // Reposts itself every 2000 ms; the loop ends only when onDestroy clears the handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleUpdate();
            }
        }, 2*1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable and message on mHandler, stopping the update
        // loop so it no longer touches this fragment's views.
        mHandler.removeCallbacksAndMessages(null);
    }
}
