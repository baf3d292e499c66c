/*
 * Binds a list of chart entries to rows. getNormalView inflates item_top_music only when no
 * recycled row is passed in, keeps its views in a ViewHolder stored as the row's tag, and then
 * fills in the rank, name, artist and artwork for the position. The rank comes from the list
 * position, not from the entry. Taps on the row's root layout go to the OnTopMusicListener last
 * set through setOnTopMusicListener, and with none set they do nothing. The constructor supplies
 * the typefaces and image options once, and every row shares them.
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
import com.norraro.musicplayer.soundclound.object.TopMusicObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.DBBaseAdapter;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;

/**
 * Adapter for the top songs chart. Each row shows the rank, name, artist and image; a tap asks
 * the listener to search the entry.
 */
public class TopMusicAdapter extends DBBaseAdapter implements IPlayerConstants {
	public static final String TAG = TopMusicAdapter.class.getSimpleName();
	/**
	 * This field is read when a tap happens, not when the row is bound, so a listener set after
	 * rows are shown still gets their taps.
	 */
	private OnTopMusicListener onTopMusicListener;
	private Typeface mTypefaceBold, mTypefaceLight;
	private DisplayImageOptions mOptions;

	public TopMusicAdapter(Activity mContext, ArrayList<TopMusicObject> listTopMusicObjects, Typeface mTypefaceBold,
			Typeface mTypefaceLight, DisplayImageOptions mOptions) {
		super(mContext, listTopMusicObjects);
		this.mTypefaceBold = mTypefaceBold;
		this.mTypefaceLight = mTypefaceLight;
		this.mOptions = mOptions;
	}

	@Override
	public View getAnimatedView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public View getNormalView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A null convertView means there is no row to reuse. Otherwise the holder saved in the tag
		// spares the findViewById lookups, and the typefaces set below stay on the recycled row.
		if (convertView == null) {
			mHolder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_top_music, null);
			convertView.setTag(mHolder);
			mHolder.mTvRank = (TextView) convertView.findViewById(R.id.tv_rank);
			mHolder.mTvSongName = (TextView) convertView.findViewById(R.id.tv_song);
			mHolder.mTvArtist = (TextView) convertView.findViewById(R.id.tv_singer);
			mHolder.mImgSongs = (ImageView) convertView.findViewById(R.id.img_songs);
			mHolder.mTvRank.setTypeface(mTypefaceBold);
			mHolder.mTvSongName.setTypeface(mTypefaceBold);
			mHolder.mTvArtist.setTypeface(mTypefaceLight);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final TopMusicObject mTopMusicObject = (TopMusicObject) mListObjects.get(position);
		// Ranks start at 1: position 0 shows "1" and position 9 shows "10".
		mHolder.mTvRank.setText(String.valueOf(position + 1));
		mHolder.mTvSongName.setText(mTopMusicObject.getName());
		mHolder.mTvArtist.setText(mTopMusicObject.getArtist());
		// A recycled row may still show an earlier entry's image, so the branch for an empty URL
		// sets the default drawable itself.
		if (!StringUtils.isEmptyString(mTopMusicObject.getImageUrl())) {
			ImageLoader.getInstance().displayImage(mTopMusicObject.getImageUrl(), mHolder.mImgSongs, mOptions);
		} else {
			mHolder.mImgSongs.setImageResource(R.drawable.ic_music_default);
		}
		// A new listener is attached on every bind and captures the final mTopMusicObject, so a
		// recycled row reports the entry it shows now and not the one it showed before.
		convertView.findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onTopMusicListener != null) {
					onTopMusicListener.onSearchDetail(mTopMusicObject);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches one row's views so that rebinding a recycled row needs no lookups.
	 */
	private static class ViewHolder {
		public TextView mTvRank, mTvSongName, mTvArtist;
		public ImageView mImgSongs;
	}

	public void setOnTopMusicListener(OnTopMusicListener onTopMusicListener) {
		this.onTopMusicListener = onTopMusicListener;
	}

	public interface OnTopMusicListener {
		public void onSearchDetail(TopMusicObject mTopMusicObject);
	}
}
