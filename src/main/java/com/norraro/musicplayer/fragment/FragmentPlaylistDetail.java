/*
 * Shows one playlist, chosen by the "index" argument into TotalDataManager's playlist list, with
 * its track count, a track list and actions to share, remove or play tracks. findView binds the
 * views, loads the playlist and starts a refresh loop every 2000 ms. The loop redraws the list and
 * shows or hides the now-playing indicator according to SoundCloundDataMng's playing list. The
 * "index" is passed on to SelectTrackActivity when adding tracks, and the count and empty label
 * are refreshed on resume after a pause. Playback requests go to the hosting TabPlaylistActivity.
 */
package com.norraro.musicplayer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norraro.musicplayer.SelectTrackActivity;
import com.norraro.musicplayer.TabPlaylistActivity;
import com.norraro.musicplayer.adapter.DetailPlaylistAdapter;
import com.norraro.musicplayer.adapter.TrackAdapter;
import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.object.PlaylistObject;
import com.norraro.musicplayer.setting.SettingManager;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.norraro.musicplayer.soundclound.object.TrackObject;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class FragmentPlaylistDetail extends DBFragment implements IPlayerConstants, View.OnClickListener {
	public static final String TAG = FragmentPlaylistDetail.class.getSimpleName();
	private TextView mTvHeader;
	private TabPlaylistActivity mContext;
	/**
	 * -1 means no playlist was chosen; it is replaced from the "index" argument in onExtractData.
	 */
	private int mIndex = -1;
	private ArrayList<PlaylistObject> mListPlaylist;
	private PlaylistObject mCurrentPlaylist;
	private TextView mTvHeaderPlaylist;
	private TextView mTvNumberMusic;
	private DetailPlaylistAdapter mDetailPlaylistAdapter;
	private TextView mTvNoResult;
	private ListView mListViewSongs;
	private Handler mHandler = new Handler();
	/**
	 * Set in onPause so that onResume refreshes only on a return, not on the first resume.
	 */
	private boolean isPausing;
	private ImageView mImgStatusPlay;
	private ArrayList<TrackObject> mListTrackObjects;

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_playlist_detail, container, false);
	}

	@Override
	public void findView() {
		mContext = (TabPlaylistActivity) getActivity();
		mTvHeader = (TextView) mRootView.findViewById(R.id.tv_header_playlist);
		mTvHeader.setTypeface(mContext.mTypefaceBold);
		mTvHeaderPlaylist = (TextView) mRootView.findViewById(R.id.tv_playlist_name);
		mTvHeaderPlaylist.setTypeface(mContext.mTypefaceBold);
		mImgStatusPlay = (ImageView) mRootView.findViewById(R.id.img_status_play);
		// Kept invisible until scheduleUpdate finds a non-empty playing list.
		mImgStatusPlay.setVisibility(View.INVISIBLE);
		mImgStatusPlay.setOnClickListener(this);

		mTvNumberMusic = (TextView) mRootView.findViewById(R.id.tv_number_musics);
		mTvNumberMusic.setTypeface(mContext.mTypefaceNormal);

		final TextView mTvPlayAll = (TextView) mRootView.findViewById(R.id.tv_play_all);
		mTvPlayAll.setTypeface(mContext.mTypefaceBold);
		mTvPlayAll.setOnClickListener(this);

		final TextView mTvPlayAddTrack = (TextView) mRootView.findViewById(R.id.tv_add_track);
		mTvPlayAddTrack.setTypeface(mContext.mTypefaceBold);
		mTvPlayAddTrack.setOnClickListener(this);

		mTvNoResult = (TextView) mRootView.findViewById(R.id.tv_no_result);
		mTvNoResult.setTypeface(mContext.mTypefaceNormal);
		mListViewSongs = (ListView) mRootView.findViewById(R.id.list_songs);
		mRootView.findViewById(R.id.btn_add_track).setOnClickListener(this);
		mRootView.findViewById(R.id.btn_play_all).setOnClickListener(this);
		mRootView.findViewById(R.id.btn_back).setOnClickListener(this);
		startGetTrackOfPlaylist();
		scheduleUpdate();
	}

	/**
	 * Unlike the download screen, this loop reposts every 2000 ms even while no adapter exists,
	 * and it runs until onDestroy clears the handler.
	 */
	private void scheduleUpdate() {
		if (mDetailPlaylistAdapter != null) {
			mDetailPlaylistAdapter.notifyDataSetChanged();
		}
		final ArrayList<TrackObject> mListPlayingTrack = SoundCloundDataMng.getInstance()
				.getListPlayingTrackObjects();
		if (mListPlayingTrack != null && mListPlayingTrack.size() > 0) {
			TrackAdapter.showAnimPlaying(mContext, mImgStatusPlay, SettingManager.getPlayingState(mContext), false);
		} else {
			mImgStatusPlay.setVisibility(View.GONE);
		}
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				scheduleUpdate();
			}
		}, 2000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * When mIndex is still negative this returns before any adapter is built. The header, count
	 * and list then stay unset, and the empty label keeps its layout state.
	 */
	private void startGetTrackOfPlaylist() {
		mListPlaylist = TotalDataManager.getInstance().getListPlaylistObjects();
		if (mIndex < 0) {
			return;
		}
		mCurrentPlaylist = mListPlaylist.get(mIndex);
		if (mCurrentPlaylist != null) {
			mTvHeader.setText(mCurrentPlaylist.getName());
			mTvHeaderPlaylist.setText(mCurrentPlaylist.getName());
			setUpNumberPlaylist();
			setUpInfo(mCurrentPlaylist.getListTrackObjects());
		}
	}

	/**
	 * A count of 0 or 1 uses the singular format string and 2 or more use the plural one; for
	 * example, 5 tracks use format_number_musics. A null track list counts as 0.
	 */
	private void setUpNumberPlaylist() {
		if (mCurrentPlaylist != null) {
			int number = 0;
			if (mCurrentPlaylist.getListTrackObjects() != null) {
				number = mCurrentPlaylist.getListTrackObjects().size();
			}
			String data = null;
			if(number <= 1){
				data = String.format(mContext.getString(R.string.format_number_music),number);
			}
			else{
				data =  String.format(mContext.getString(R.string.format_number_musics),number);
			}
			mTvNumberMusic.setText(data);
		}
	}

	/**
	 * A null list shows the empty label and creates no adapter, so the refresh loop and onResume
	 * skip notifying it.
	 */
	private void setUpInfo(final ArrayList<TrackObject> mListTrackObjects) {
		this.mListTrackObjects = mListTrackObjects;
		if (this.mListTrackObjects == null) {
			mTvNoResult.setVisibility(View.VISIBLE);
			return;
		}
		mTvNoResult.setVisibility(mListTrackObjects.size() > 0 ? View.GONE : View.VISIBLE);
		mDetailPlaylistAdapter = new DetailPlaylistAdapter(mContext, mListTrackObjects, mContext.mTypefaceBold,
				mContext.mTypefaceNormal);
		mListViewSongs.setAdapter(mDetailPlaylistAdapter);
		mDetailPlaylistAdapter.setOnDetailPlaylistListener(new DetailPlaylistAdapter.OnDetailPlaylistListener() {

			@Override
			public void onShare(TrackObject mTrackObject) {
				shareFile(mTrackObject);
			}

			@Override
			public void onRemove(TrackObject mTrackObject) {
				TotalDataManager.getInstance().removeTrackToPlaylist(mContext, mTrackObject,
						mCurrentPlaylist);
				setUpNumberPlaylist();
				mDetailPlaylistAdapter.notifyDataSetChanged();
				// Checks the same list object the adapter was built with, so the empty label
				// follows what the list now shows.
				if (mListTrackObjects.size() == 0) {
					mTvNoResult.setVisibility(View.VISIBLE);
				} else {
					mTvNoResult.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPlayItem(TrackObject mTrackObject) {
				// The position comes from indexOf on the playlist's current track list; a track
				// missing from that list yields -1.
				mContext.onPlayPlaylist(mCurrentPlaylist, mCurrentPlaylist.getListTrackObjects().indexOf(mTrackObject));
			}
		});
	}

	/**
	 * Paths that are empty or start with "http" share a text made of title, username and a store
	 * link built from the package name. Any other path is treated as a local file and shared as
	 * audio only if it exists and is a regular file; otherwise nothing happens.
	 */
	private void shareFile(TrackObject mTrackObject) {
		final String path = mTrackObject.getLinkStream();
		// remote tracks are shared as a text link, local files as an audio stream
		if (StringUtils.isEmptyString(path) || path.startsWith("http")) {
			final String linkAapp = String.format("https://play.google.com/store/apps/details?id=%1$s",
					mContext.getPackageName());
			String content = mTrackObject.getTitle() + "\n" + mTrackObject.getUsername() + "\n" + linkAapp;
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(Intent.createChooser(intent, getString(R.string.title_share)));
			return;
		}
		File mOutPutFile = new File(path);
		if (mOutPutFile.exists() && mOutPutFile.isFile()) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("audio/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mOutPutFile));
			startActivity(Intent.createChooser(shareIntent, "Share Via"));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputes the count and empty label from the current lists, because they may have
		// changed while the fragment was paused.
		if (isPausing) {
			isPausing = false;
			setUpNumberPlaylist();
			if (mListTrackObjects == null || mListTrackObjects.size() == 0) {
				mTvNoResult.setVisibility(View.VISIBLE);
			} else {
				mTvNoResult.setVisibility(View.GONE);
			}
			if (mDetailPlaylistAdapter != null) {
				mDetailPlaylistAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isPausing = true;
	}

	@Override
	public void onExtractData() {
		super.onExtractData();
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			mIndex = mBundle.getInt("index", -1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_track:
		case R.id.tv_add_track:
			// The playlist index is passed on as "index" so that the selection screen knows which
			// playlist to add tracks to.
			Intent mIntent = new Intent(mContext, SelectTrackActivity.class);
			mIntent.putExtra("index", mIndex);
			ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(mContext,
					R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			ActivityCompat.startActivity(mContext, mIntent, options.toBundle());
			break;
		case R.id.btn_play_all:
		case R.id.tv_play_all:
			// Play-all starts the playlist at its first track, position 0.
			mContext.onPlayPlaylist(mCurrentPlaylist, 0);
			break;
		case R.id.btn_back:
			mContext.backStack(null);
			break;
		case R.id.img_status_play:
			mContext.goToPlayer();
			break;
		}
	}
}
