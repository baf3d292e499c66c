/*
 * Binds tracks to rows for the player's list and marks the row whose track id equals the current
 * track's id. Row taps go to an OnPlayTrackListener when one is set. The playing mark is computed
 * at bind time, so the list must be redrawn for the mark to follow a track change.
 */
package com.norraro.musicplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.norraro.musicplayer.soundclound.object.TrackObject;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.DBBaseAdapter;

import java.util.ArrayList;

/**
 * Adapter for the player's list. The row of the current track shows the playing indicator; a tap
 * asks the listener to play the row's track.
 */
public class PlayTrackAdapter extends DBBaseAdapter implements IPlayerConstants {
	public static final String TAG = PlayTrackAdapter.class.getSimpleName();
	private OnPlayTrackListener onPlayTrackListener;
	private Typeface mTypefaceBold, mTypefaceNormal;

	public PlayTrackAdapter(Activity mContext, ArrayList<TrackObject> listTrackObjects, Typeface mTypefaceBold,
			Typeface mTypefaceNormal) {
		super(mContext, listTrackObjects);
		this.mTypefaceBold = mTypefaceBold;
		this.mTypefaceNormal = mTypefaceNormal;
	}

	@Override
	public View getAnimatedView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public View getNormalView(int position, View convertView, ViewGroup parent) {
		// Typefaces go on only at inflation; everything else is rebound on each call, since
		// recycled rows show other tracks.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_play_track, null);
			((TextView) convertView.findViewById(R.id.tv_song)).setTypeface(mTypefaceBold);
			((TextView) convertView.findViewById(R.id.tv_singer)).setTypeface(mTypefaceNormal);
		}
		final TrackObject mTrackObject = (TrackObject) mListObjects.get(position);
		((TextView) convertView.findViewById(R.id.tv_song)).setText(mTrackObject.getTitle());
		((TextView) convertView.findViewById(R.id.tv_singer)).setText(mTrackObject.getUsername());
		// With no current track, no row is marked. Otherwise the match is by id, not by object
		// identity.
		TrackObject mCurrentTrack = SoundCloundDataMng.getInstance().getCurrentTrackObject();
		TrackAdapter.showAnimPlaying(mContext, (ImageView) convertView.findViewById(R.id.img_status_play),
				mCurrentTrack != null && mCurrentTrack.getId() == mTrackObject.getId(), true);
		// The new listener captures this row's track, so a tap plays the track now shown.
		convertView.findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onPlayTrackListener != null) {
					onPlayTrackListener.onListenTrack(mTrackObject);
				}
			}
		});
		return convertView;
	}

	/**
	 * Replaces any earlier listener; passing null turns row taps into no-ops.
	 */
	public void setOnTrackListener(OnPlayTrackListener onPlayTrackListener) {
		this.onPlayTrackListener = onPlayTrackListener;
	}

	public interface OnPlayTrackListener {
		public void onListenTrack(TrackObject mTrackObject);
	}
}
