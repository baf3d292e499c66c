/*
 * Binds the tracks of a playlist to list rows and turns row taps and menu choices into calls on an
 * OnDetailPlaylistListener. Each bind marks the row whose track has the same id as the player's
 * current track, so the list must be redrawn for the mark to follow a track change. When no
 * listener is set, taps and menu choices do nothing.
 */
package com.norraro.musicplayer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * Adapter for the tracks of one playlist. A tap plays the track; the menu shares or removes it.
 */
public class DetailPlaylistAdapter extends DBBaseAdapter implements IPlayerConstants {
	public static final String TAG = DetailPlaylistAdapter.class.getSimpleName();
	private OnDetailPlaylistListener onDetailPlaylistListener;
	private Typeface mTypefaceBold, mTypefaceNormal;

	public DetailPlaylistAdapter(Activity mContext, ArrayList<TrackObject> listTrackObjects, Typeface mTypefaceBold,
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
		// Typefaces are applied only when a row is first inflated, because a recycled row keeps
		// them. Text, the playing indicator and the listeners are reset on every bind, since a
		// recycled row held another track.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_detail_playlist, null);
			((TextView) convertView.findViewById(R.id.tv_song)).setTypeface(mTypefaceBold);
			((TextView) convertView.findViewById(R.id.tv_singer)).setTypeface(mTypefaceNormal);
		}
		final TrackObject mTrackObject = (TrackObject) mListObjects.get(position);
		((TextView) convertView.findViewById(R.id.tv_song)).setText(mTrackObject.getTitle());
		((TextView) convertView.findViewById(R.id.tv_singer)).setText(mTrackObject.getUsername());
		// Matching by id rather than by object lets a different TrackObject for the same track
		// still show as playing.
		TrackObject mCurrentTrack = SoundCloundDataMng.getInstance().getCurrentTrackObject();
		TrackAdapter.showAnimPlaying(mContext, (ImageView) convertView.findViewById(R.id.img_status_play),
				mCurrentTrack != null && mCurrentTrack.getId() == mTrackObject.getId(), true);
		// A fresh listener per bind captures this position's track, so a recycled row never acts
		// on the track it showed before.
		convertView.findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onDetailPlaylistListener != null) {
					onDetailPlaylistListener.onPlayItem(mTrackObject);
				}
			}
		});
		convertView.findViewById(R.id.img_menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogOptions(mTrackObject);
			}
		});
		return convertView;
	}

	/**
	 * Tapping an item runs the handler and the list dialog closes. The positive button, labelled
	 * cancel, has no listener and only closes the dialog.
	 */
	private void showDialogOptions(final TrackObject mTrackObject) {
		new AlertDialog.Builder(mContext).setTitle(R.string.title_options)
				.setItems(R.array.list_options_playlist_track, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// the item order of list_options_playlist_track: share, remove
						if (onDetailPlaylistListener == null) {
							return;
						}
						// Any index other than 0 is treated as remove.
						if (which == 0) {
							onDetailPlaylistListener.onShare(mTrackObject);
						} else {
							onDetailPlaylistListener.onRemove(mTrackObject);
						}
					}
				}).setPositiveButton(R.string.title_cancel, null).create().show();
	}

	public void setOnDetailPlaylistListener(OnDetailPlaylistListener onDetailPlaylistListener) {
		this.onDetailPlaylistListener = onDetailPlaylistListener;
	}

	/**
	 * The host decides what share, remove and play do; the adapter only reports which track was
	 * chosen.
	 */
	public interface OnDetailPlaylistListener {
		public void onShare(TrackObject mTrackObject);

		public void onRemove(TrackObject mTrackObject);

		public void onPlayItem(TrackObject mTrackObject);
	}
}
