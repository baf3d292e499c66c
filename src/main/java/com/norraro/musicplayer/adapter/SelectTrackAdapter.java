/*
 * Binds downloaded songs to rows with a check box whose state is stored on each DownloadObject, so
 * a selection survives scrolling and row recycling. Tapping a box updates that object and notifies
 * an OnSelectTrackListener if one is set. selectAll and isSelectAll work on every song currently
 * listed. Filtering reuses DownloadedFilter, which replaces the list with TotalDataManager's
 * matches.
 */
package com.norraro.musicplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.soundclound.object.DownloadObject;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.DBBaseAdapter;

import java.util.ArrayList;

/**
 * Adapter of the track picker: each downloaded song with a check box that selects it.
 */
public class SelectTrackAdapter extends DBBaseAdapter implements IPlayerConstants, Filterable {
	public static final String TAG = SelectTrackAdapter.class.getSimpleName();
	private OnSelectTrackListener onSelectTrackListener;
	private Typeface mTypefaceBold, mTypefaceNormal;
	private Filter mFilter;

	public SelectTrackAdapter(Activity mContext, ArrayList<DownloadObject> listDownloadObjects, Typeface mTypefaceBold,
			Typeface mTypefaceNormal) {
		super(mContext, listDownloadObjects);
		this.mTypefaceBold = mTypefaceBold;
		this.mTypefaceNormal = mTypefaceNormal;
	}

	@Override
	public View getAnimatedView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public View getNormalView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_select_track, null);
			((TextView) convertView.findViewById(R.id.tv_song)).setTypeface(mTypefaceBold);
			((TextView) convertView.findViewById(R.id.tv_singer)).setTypeface(mTypefaceNormal);
		}
		final DownloadObject mDownloadObject = (DownloadObject) mListObjects.get(position);
		((TextView) convertView.findViewById(R.id.tv_song)).setText(mDownloadObject.getName());
		((TextView) convertView.findViewById(R.id.tv_singer)).setText(mDownloadObject.getUsername());
		final CheckBox mCbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
		// The box is set from the song before the listener is attached. setChecked does not fire
		// an OnClickListener, so binding a row never reports a selection.
		mCbSelect.setChecked(mDownloadObject.isSelected());
		mCbSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// By the time onClick runs, the click has already toggled the box, so isChecked
				// gives the new state.
				mDownloadObject.setSelected(mCbSelect.isChecked());
				if (onSelectTrackListener != null) {
					onSelectTrackListener.onSelectTrack(mDownloadObject);
				}
			}
		});
		return convertView;
	}

	/**
	 * True when every song shown is selected.
	 */
	public boolean isSelectAll() {
		// An empty list has nothing unselected, so it returns true.
		for (Object mObject : mListObjects) {
			if (!((DownloadObject) mObject).isSelected()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets the flag on every listed song and redraws the rows so the boxes show the new state.
	 */
	public void selectAll(boolean isSelect) {
		for (Object mObject : mListObjects) {
			((DownloadObject) mObject).setSelected(isSelect);
		}
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			// Shares DownloadedAdapter's filter, so the results come from the downloaded-songs
			// search.
			mFilter = new DownloadedAdapter.DownloadedFilter(this);
		}
		return mFilter;
	}

	public void setOnSelectTrackListener(OnSelectTrackListener onSelectTrackListener) {
		this.onSelectTrackListener = onSelectTrackListener;
	}

	public interface OnSelectTrackListener {
		public void onSelectTrack(DownloadObject mDownloadObject);
	}
}
