/*
 * Binds DownloadObject rows showing the song name, a size and percent line, a progress bar, and
 * pause and close buttons. Each bind re-reads the object's sizes, percent and status, so rows show
 * current progress whenever the list is redrawn. Button taps go to the OnDownloadListener, which
 * is read at tap time and so may be set at any point. Views are cached in a ViewHolder stored in
 * the row's tag.
 */
package com.norraro.musicplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.soundclound.object.DownloadObject;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.DBBaseAdapter;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;

public class DownloadingAdapter extends DBBaseAdapter implements IPlayerConstants {
	public static final String TAG = DownloadingAdapter.class.getSimpleName();
	private OnDownloadListener onDownloadListener;
	protected ArrayList<DownloadObject> resultList;
	private Typeface mTypefaceLight, mTypefaceBold;

	public DownloadingAdapter(Activity mContext, ArrayList<DownloadObject> listDownloadObjects, Typeface mTypefaceBold,
			Typeface mTypefaceLight) {
		super(mContext, listDownloadObjects);
		this.mTypefaceLight = mTypefaceLight;

		this.mTypefaceBold = mTypefaceBold;
	}

	@Override
	public View getAnimatedView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public View getNormalView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// Views are looked up only when a row is first inflated; later binds reuse the holder
		// taken from the tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_download, null);
			convertView.setTag(mHolder);
			mHolder.mTvSongName = (TextView) convertView.findViewById(R.id.tv_song);
			mHolder.mTvSongName.setTypeface(mTypefaceBold);
			mHolder.mTvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			mHolder.mTvStatus.setTypeface(mTypefaceLight);
			mHolder.mBtnClose = (Button) convertView.findViewById(R.id.btn_close);
			mHolder.mBtnPause = (Button) convertView.findViewById(R.id.btn_pause);
			mHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Items from the base adapter's list must be DownloadObject instances, or this cast fails.
		final DownloadObject mDownloadObject = (DownloadObject) mListObjects.get(position);
		mHolder.mTvSongName.setText(mDownloadObject.getName());
		mHolder.mTvSongName.setTypeface(mTypefaceBold);
		// Byte counts are divided by one million before StringUtils.formatStringNumber. For
		// example, 2500000 bytes becomes 2.5 and 10000000 becomes 10.0.
		float currentSize = StringUtils.formatStringNumber(mDownloadObject.getCurrentSize() / 1000000f);
		float maxSize = StringUtils.formatStringNumber(mDownloadObject.getMaxSize() / 1000000f);
		// The format resource receives three strings in this order: current size, maximum size and
		// the object's own percent text.
		String formatInfo = String.format(mContext.getString(R.string.format_download), String.valueOf(currentSize),
				String.valueOf(maxSize), mDownloadObject.getStrPercent());
		mHolder.mTvStatus.setText(formatInfo);
		// The percent is truncated to an int, so 42.7 shows as 42 on the bar.
		mHolder.mProgressBar.setProgress((int) mDownloadObject.getPercent());
		// status 1 means the download is running
		mHolder.mBtnPause.setBackgroundResource(mDownloadObject.getStatusDownload() == 1 ? R.drawable.ic_pause_grey600_24dp
				: R.drawable.ic_play_arrow_grey600_24dp);
		// Both button handlers are set again on each bind, so a recycled row's buttons act on the
		// object now shown and not the one shown before.
		mHolder.mBtnPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onDownloadListener != null) {
					onDownloadListener.onChangeStatusDownload(mDownloadObject);
				}
			}
		});
		mHolder.mBtnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onDownloadListener != null) {
					onDownloadListener.onCloseDownload(mDownloadObject);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		public TextView mTvSongName, mTvStatus;
		public Button mBtnClose,mBtnPause;
		public ProgressBar mProgressBar;

	}

	/**
	 * Both callbacks receive the row's DownloadObject.
	 */
	public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
		this.onDownloadListener = onDownloadListener;
	}

	/**
	 * Implemented by the caller. The adapter only reports taps and does not change the download or
	 * the list itself.
	 */
	public interface OnDownloadListener {
		public void onCloseDownload(DownloadObject mDownloadObject);
		public void onChangeStatusDownload(DownloadObject mDownloadObject);
	}
}
