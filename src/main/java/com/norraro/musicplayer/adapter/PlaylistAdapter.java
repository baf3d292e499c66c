/*
 * Binds playlists to rows showing each name and track count. Taps and menu choices go to an
 * OnPlaylistListener, which may be unset. A row tap calls onAddMusic, and the menu dispatches play
 * all, rename and delete by item index.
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
import android.widget.TextView;

import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.object.PlaylistObject;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.DBBaseAdapter;

import java.util.ArrayList;

/**
 * Adapter for the playlists. A tap opens the playlist; the menu plays it all, renames or deletes
 * it.
 */
public class PlaylistAdapter extends DBBaseAdapter implements IPlayerConstants {
	public static final String TAG = PlaylistAdapter.class.getSimpleName();
	private OnPlaylistListener onPlaylistListener;
	private Typeface mTypefaceBold, mTypefaceLight;

	public PlaylistAdapter(Activity mContext, ArrayList<PlaylistObject> listPlaylistObjects, Typeface mTypefaceBold,
			Typeface mTypefaceLight) {
		super(mContext, listPlaylistObjects);
		this.mTypefaceBold = mTypefaceBold;
		this.mTypefaceLight = mTypefaceLight;
	}

	@Override
	public View getAnimatedView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public View getNormalView(int position, View convertView, ViewGroup parent) {
		// Typefaces are applied once per inflated row. The name, count and listeners are rebound
		// on each call, because rows are recycled.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_playlist, null);
			((TextView) convertView.findViewById(R.id.tv_playlist_name)).setTypeface(mTypefaceBold);
			((TextView) convertView.findViewById(R.id.tv_number_musics)).setTypeface(mTypefaceLight);
		}
		final PlaylistObject mPlaylistObject = (PlaylistObject) mListObjects.get(position);
		((TextView) convertView.findViewById(R.id.tv_playlist_name)).setText(mPlaylistObject.getName());
		// The playlist's track list must not be null here. Counts of 0 and 1 use the singular
		// format and larger counts the plural; for 3 tracks the plural format receives 3.
		int number = mPlaylistObject.getListTrackObjects().size();
		((TextView) convertView.findViewById(R.id.tv_number_musics)).setText(String.format(
				mContext.getString(number <= 1 ? R.string.format_number_music : R.string.format_number_musics), number));
		// A row tap reports onAddMusic with the playlist this row now shows.
		convertView.findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onPlaylistListener != null) {
					onPlaylistListener.onAddMusic(mPlaylistObject);
				}
			}
		});
		convertView.findViewById(R.id.img_menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogOptions(mPlaylistObject);
			}
		});
		return convertView;
	}

	/**
	 * Choosing an item runs the handler and the list dialog closes; cancel only closes it.
	 */
	private void showDialogOptions(final PlaylistObject mPlaylistObject) {
		new AlertDialog.Builder(mContext).setTitle(R.string.title_options)
				.setItems(R.array.list_options_playlist, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// the item order of list_options_playlist: play all, rename, delete
						if (onPlaylistListener == null) {
							return;
						}
						// Index 0 plays all, 1 renames, and 2 or any higher index deletes.
						if (which == 0) {
							onPlaylistListener.onPlayAllMusic(mPlaylistObject);
						} else if (which == 1) {
							onPlaylistListener.onRenamePlaylist(mPlaylistObject);
						} else {
							onPlaylistListener.onDeletePlaylist(mPlaylistObject);
						}
					}
				}).setPositiveButton(R.string.title_cancel, null).create().show();
	}

	/**
	 * Replaces any earlier listener; null disables both taps and menu actions.
	 */
	public void seOnPlaylistListener(OnPlaylistListener onPlaylistListener) {
		this.onPlaylistListener = onPlaylistListener;
	}

	public interface OnPlaylistListener {
		public void onRenamePlaylist(PlaylistObject mPlaylistObject);

		public void onPlayAllMusic(PlaylistObject mPlaylistObject);

		public void onDeletePlaylist(PlaylistObject mPlaylistObject);

		public void onAddMusic(PlaylistObject mPlaylistObject);
	}
}
