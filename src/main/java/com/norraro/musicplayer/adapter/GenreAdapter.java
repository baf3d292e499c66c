/*
 * Binds genres to rows showing their names, and reports a row tap to an OnGenreListener when one
 * is set.
 */
package com.norraro.musicplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.object.GenreObject;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.DBBaseAdapter;

import java.util.ArrayList;

/**
 * List adapter for genres. A tap on a row hands its genre to the listener.
 */
public class GenreAdapter extends DBBaseAdapter implements IPlayerConstants {
	public static final String TAG = GenreAdapter.class.getSimpleName();
	private OnGenreListener onGenreListener;
	private Typeface mTypeface;

	public GenreAdapter(Activity mContext, ArrayList<GenreObject> listGenreObjects, Typeface mTypeface) {
		super(mContext, listGenreObjects);
		this.mTypeface = mTypeface;
	}

	@Override
	public View getAnimatedView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public View getNormalView(int position, View convertView, ViewGroup parent) {
		// The typeface is set only at inflation. The name and click listener are rebound each
		// time, because a recycled row held another genre.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_genre, null);
			((TextView) convertView.findViewById(R.id.tv_genre)).setTypeface(mTypeface);
		}
		final GenreObject mGenreObject = (GenreObject) mListObjects.get(position);
		((TextView) convertView.findViewById(R.id.tv_genre)).setText(mGenreObject.getName());
		// The listener captures this position's genre, so a tap reports the genre now displayed.
		convertView.findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onGenreListener != null) {
					onGenreListener.onGenreClick(mGenreObject);
				}
			}
		});
		return convertView;
	}

	public void setOnGenreListener(OnGenreListener onGenreListener) {
		this.onGenreListener = onGenreListener;
	}

	/**
	 * The single callback through which the host learns which genre was chosen.
	 */
	public interface OnGenreListener {
		public void onGenreClick(GenreObject mGenreObject);
	}
}
