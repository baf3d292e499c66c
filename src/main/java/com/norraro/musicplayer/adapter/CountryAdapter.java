/*
 * Binds a list of CountryObject rows, each showing a name, a flag image loaded from the app assets
 * and a selection indicator. Rows are recycled through a ViewHolder kept in the view tag. A tap on
 * a row is passed to the OnCountryListener given through setOnCountryListener.
 */
package com.norraro.musicplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.object.CountryObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.DBBaseAdapter;

import java.util.ArrayList;

public class CountryAdapter extends DBBaseAdapter implements IPlayerConstants {
	public static final String TAG = CountryAdapter.class.getSimpleName();
	protected ArrayList<CountryObject> resultList;
	private DisplayImageOptions mOptions;
	private OnCountryListener onCountryListener;
	private Typeface mTypeface;

	public CountryAdapter(Activity mContext, ArrayList<CountryObject> listCountryObjects, DisplayImageOptions mOptions,
			Typeface mTypeface) {
		super(mContext, listCountryObjects);
		this.mTypeface = mTypeface;
		this.mOptions = mOptions;
	}

	@Override
	public View getAnimatedView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public View getNormalView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// A new row is inflated only when there is no recycled view. The typeface is applied once
		// here because a recycled row keeps it.
		if (convertView == null) {
			mHolder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_country, null);
			convertView.setTag(mHolder);
			mHolder.mTvCountryName = (TextView) convertView.findViewById(R.id.tv_country);
			mHolder.mImgCountry = (ImageView) convertView.findViewById(R.id.img_country);
			mHolder.mImgIndicator = (ImageView) convertView.findViewById(R.id.img_indicator1);
			mHolder.mRootLayout = (RelativeLayout) convertView.findViewById(R.id.layout_root);
			mHolder.mTvCountryName.setTypeface(mTypeface);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Items come from the list handed to the base adapter, so each must be a CountryObject or
		// this cast fails.
		final CountryObject mCountryObject = (CountryObject) mListObjects.get(position);
		mHolder.mTvCountryName.setText(mCountryObject.getName());
		// Both branches set the indicator, because a recycled row may still show the previous
		// country's selection state.
		if (mCountryObject.isSelect()) {
			mHolder.mImgIndicator.setVisibility(View.VISIBLE);
		} else {
			mHolder.mImgIndicator.setVisibility(View.GONE);
		}
		String uri = "assets://country/" + mCountryObject.getImg();
		
		ImageLoader.getInstance().displayImage(uri, mHolder.mImgCountry, mOptions);
		// The listener field is read at click time, so a listener set after binding still gets
		// taps, and with none set taps are ignored. The handler is set again on each bind so it
		// captures the country now shown.
		mHolder.mRootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCountryListener != null) {
					onCountryListener.onItemClickListener(mCountryObject);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		public TextView mTvCountryName;
		public ImageView mImgCountry;
		public ImageView mImgIndicator;
		public RelativeLayout mRootLayout;

	}

	public void setOnCountryListener(OnCountryListener onCountryListener) {
		this.onCountryListener = onCountryListener;
	}

	public interface OnCountryListener {
		public void onItemClickListener(CountryObject mCountryObject);
	}
}
