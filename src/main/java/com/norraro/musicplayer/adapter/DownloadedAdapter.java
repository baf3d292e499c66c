/*
 * Binds downloaded songs to rows and reports taps and menu choices to an OnDownloadedListener,
 * which may be unset. It also filters by text: DownloadedFilter asks TotalDataManager for the
 * matching downloaded songs and replaces the adapter's list with them. The filter is static and
 * accepts any DBBaseAdapter, so SelectTrackAdapter reuses it over the same kind of rows.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.soundclound.object.DownloadObject;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.DBBaseAdapter;

import java.util.ArrayList;

/**
 * Adapter for the downloaded songs. A tap plays the song; the menu adds it to a playlist, shares
 * or deletes it.
 */
public class DownloadedAdapter extends DBBaseAdapter implements IPlayerConstants, Filterable {
	public static final String TAG = DownloadedAdapter.class.getSimpleName();
	private OnDownloadedListener onDownloadedListener;
	private Typeface mTypefaceBold, mTypefaceLight;
	private Filter mFilter;

	public DownloadedAdapter(Activity mContext, ArrayList<DownloadObject> listDownloadedObjects, Typeface mTypefaceBold,
			Typeface mTypefaceLight) {
		super(mContext, listDownloadedObjects);
		this.mTypefaceBold = mTypefaceBold;
		this.mTypefaceLight = mTypefaceLight;
	}

	@Override
	public View getAnimatedView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public View getNormalView(int position, View convertView, ViewGroup parent) {
		// Typefaces are set only when a row is inflated. The name, artist and both listeners are
		// rebound on every call, because a recycled row carries another song.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_downloaded, null);
			((TextView) convertView.findViewById(R.id.tv_song)).setTypeface(mTypefaceBold);
			((TextView) convertView.findViewById(R.id.tv_singer)).setTypeface(mTypefaceLight);
		}
		final DownloadObject mDownloadObject = (DownloadObject) mListObjects.get(position);
		((TextView) convertView.findViewById(R.id.tv_song)).setText(mDownloadObject.getName());
		((TextView) convertView.findViewById(R.id.tv_singer)).setText(mDownloadObject.getUsername());
		// Each bind creates listeners that capture this row's song, so taps on a recycled row act
		// on the song now shown.
		convertView.findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onDownloadedListener != null) {
					onDownloadedListener.onPlayItem(mDownloadObject);
				}
			}
		});
		convertView.findViewById(R.id.img_menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogOptions(mDownloadObject);
			}
		});
		return convertView;
	}

	/**
	 * Choosing an item runs the handler and the dialog closes; the cancel button only closes it.
	 */
	private void showDialogOptions(final DownloadObject mDownloadObject) {
		new AlertDialog.Builder(mContext).setTitle(R.string.title_options)
				.setItems(R.array.list_options_downloaded, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// the item order of list_options_downloaded: add to playlist, share, delete
						if (onDownloadedListener == null) {
							return;
						}
						// Example: index 0 adds to a playlist, 1 shares, and 2 or any higher index
						// deletes.
						if (which == 0) {
							onDownloadedListener.onAddToPlaylist(mDownloadObject);
						} else if (which == 1) {
							onDownloadedListener.onShare(mDownloadObject);
						} else {
							onDownloadedListener.onDeleteItem(mDownloadObject);
						}
					}
				}).setPositiveButton(R.string.title_cancel, null).create().show();
	}

	@Override
	public Filter getFilter() {
		// The filter is created once and kept, so repeated filter calls on one adapter share one
		// Filter.
		if (mFilter == null) {
			mFilter = new DownloadedFilter(this);
		}
		return mFilter;
	}

	public void setOnDownloadedListener(OnDownloadedListener onDownloadedListener) {
		this.onDownloadedListener = onDownloadedListener;
	}

	public interface OnDownloadedListener {
		public void onPlayItem(DownloadObject mDownloadObject);

		public void onDeleteItem(DownloadObject mDownloadObject);

		public void onAddToPlaylist(DownloadObject mDownloadObject);

		public void onShare(DownloadObject mDownloadObject);
	}

	/**
	 * Shows the downloaded songs whose name contains the lowercase text.
	 */
	public static class DownloadedFilter extends Filter {
		/**
		 * The adapter whose list gets replaced. It is typed as DBBaseAdapter so any adapter over
		 * DownloadObject rows can use this filter.
		 */
		private DBBaseAdapter mAdapter;

		public DownloadedFilter(DBBaseAdapter mAdapter) {
			this.mAdapter = mAdapter;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults mResults = new FilterResults();
			mResults.values = TotalDataManager.getInstance().startFindDownloadedSongs(
					constraint == null ? null : constraint.toString());
			return mResults;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mAdapter.setListObjects((ArrayList<DownloadObject>) results.values);
		}
	}
}
