/*
 * Hosts the playlist tab. It inflates the tab layout, stacks a playlist detail fragment over the
 * list on request, and starts playback of a chosen playlist track in PlayTrackActivity. Back
 * presses go to the fragment back stack first. On teardown it stops any playing audio and releases
 * the shared SoundCloud data manager before the base class cleans up.
 */
package com.norraro.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.fragment.FragmentPlaylistDetail;
import com.norraro.musicplayer.object.PlaylistObject;
import com.norraro.musicplayer.playerservice.IMusicConstant;
import com.norraro.musicplayer.setting.SettingManager;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.norraro.musicplayer.soundclound.object.TrackObject;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.fragment.IDBFragmentConstants;

import java.util.ArrayList;

public class TabPlaylistActivity extends DBFragmentActivity implements IPlayerConstants, IDBFragmentConstants,
		IPlaylistListener, IMusicConstant {
	public static final String TAG = TabPlaylistActivity.class.getSimpleName();
	public static final String TAG_PLAYLIST_DETAIL = "TAG_PLAYLIST_DETAIL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_playlist);
		createArrayFragment();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here only when backStack(null) returns true; otherwise the
		// default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backStack(null)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroyData() {
		// The stop action is the package name followed by ACTION_STOP. It is sent as a service
		// intent only while the saved playing state is true.
		if (SettingManager.getPlayingState(this)) {
			startService(new Intent(getPackageName() + ACTION_STOP));
		}
		SoundCloundDataMng.getInstance().onDestroy();
		TotalDataManager.getInstance().showIntertestialApp();
		super.onDestroyData();
	}

	public void onPlayPlaylist(PlaylistObject mPlaylistObject, int index) {
		ArrayList<TrackObject> mListTrack = mPlaylistObject.getListTrackObjects();
		if (mListTrack != null && mListTrack.size() > 0) {
			// The current track is read before the playing list is replaced, so the comparison
			// below sees what was playing before this call.
			TrackObject mCurrentTrack = SoundCloundDataMng.getInstance().getCurrentTrackObject();
			SoundCloundDataMng.getInstance().setListPlayingTrackObjects(mListTrack);
			Intent mIntent = new Intent(this, PlayTrackActivity.class);
			// index must lie within the track list, or get throws IndexOutOfBoundsException before
			// anything is started.
			mIntent.putExtra("KEY_SONG_ID", mListTrack.get(index).getId());
			// Playback is stopped only when nothing is current or the chosen track has a different
			// id. Picking the track already current, say id 42 again, keeps it playing and just
			// reopens the player screen.
			if (mCurrentTrack == null || (mCurrentTrack != null && mCurrentTrack.getId() != mListTrack.get(index).getId())) {
				startService(new Intent(getPackageName() + ACTION_STOP));
			}
			startActivity(mIntent);
		} else {
			showToast(R.string.info_no_song_play);
		}
	}

	@Override
	public void onViewDetail(Fragment mParentFragment, int idFragment, String nameFragment, int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		FragmentPlaylistDetail mFragment = new FragmentPlaylistDetail();
		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putInt("id_fragment", idFragment);
		args.putString("name_fragment", nameFragment);
		mFragment.setArguments(args);
		addFragment(mFragment);
		// Hiding instead of replacing keeps the parent fragment and its state alive under the
		// detail fragment. The detail fragment is added under TAG_PLAYLIST_DETAIL so it can be
		// found by that tag.
		transaction.hide(mParentFragment);
		transaction.add(R.id.layout_playlist_container, mFragment, TAG_PLAYLIST_DETAIL);
		transaction.commit();
	}

}
