/*
 * Binds TrackObject rows in two forms: a normal track row, and a fixed banner row for an item
 * flagged as top music. A normal row shows the title, playback count, a minutes:seconds duration
 * and artwork. It also shows an animated marker when it is the current track, and a download
 * animation in place of the menu while the track downloads. Row taps go to
 * OnTrackListener.onListenTrack, and the menu opens an options dialog whose choice goes to the
 * listener's other methods.
 */
package com.norraro.musicplayer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.setting.SettingManager;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.norraro.musicplayer.soundclound.object.TrackObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.DBBaseAdapter;
import com.ypyproductions.utils.StringUtils;

import java.util.ArrayList;

public class TrackAdapter extends DBBaseAdapter implements IPlayerConstants {
	public static final String TAG = TrackAdapter.class.getSimpleName();
	private OnTrackListener onTrackListener;
	private Typeface mTypefaceLight, mTypefaceBold;
	private DisplayImageOptions mOptions;

	public TrackAdapter(Activity mContext, ArrayList<TrackObject> listTrackObjects, Typeface mTypefaceBold,
			Typeface mTypefaceLight, DisplayImageOptions mOptions) {
		super(mContext, listTrackObjects);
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
		ViewHolder mHolder = null;
		// Views are found and typefaces applied only on first inflation; recycled rows reuse the
		// holder from the tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_track, null);
			convertView.setTag(mHolder);
			mHolder.mImgSongs = (ImageView) convertView.findViewById(R.id.img_songs);
			mHolder.mImgStatusPlay = (ImageView) convertView.findViewById(R.id.img_status_play);
			mHolder.mImgDownload = (ImageView) convertView.findViewById(R.id.img_status_download);
			mHolder.ImgMenu = (ImageView) convertView.findViewById(R.id.img_menu);
			mHolder.mTvSongName = (TextView) convertView.findViewById(R.id.tv_song);
			mHolder.mTvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
			mHolder.mTvPlayCount = (TextView) convertView.findViewById(R.id.tv_playcount);
			mHolder.mLayoutRoot = (RelativeLayout) convertView.findViewById(R.id.layout_root);
			mHolder.mLayoutInfoPlay = (RelativeLayout) convertView.findViewById(R.id.layout_info_play);
			mHolder.mTvSongName.setTypeface(mTypefaceBold);
			mHolder.mTvDuration.setTypeface(mTypefaceLight);
			mHolder.mTvPlayCount.setTypeface(mTypefaceLight);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final TrackObject mTrackObject = (TrackObject) mListObjects.get(position);
		// Each branch below sets visibility, image and listeners itself, because a recycled row
		// may have shown the other kind of item.
		if (!mTrackObject.isTopMusic()) {
			mHolder.mLayoutInfoPlay.setVisibility(View.VISIBLE);
			mHolder.mTvSongName.setText(mTrackObject.getTitle());
			String strPlayerCount = String.valueOf(mTrackObject.getPlaybackCount());
			mHolder.mTvPlayCount.setText(strPlayerCount);
			// The duration is treated as milliseconds and split into whole minutes and seconds,
			// with no hours. 215000 gives 215 s, then "3" and "35", padded to "03:35"; 3725000
			// gives "62:05".
			long duration = mTrackObject.getDuration() / 1000;
			String min = String.valueOf((int) (duration / 60));
			String secon = String.valueOf((int) (duration % 60));
			if (min.length() < 2) {
				min = "0" + min;
			}
			if (secon.length() < 2) {
				secon = "0" + secon;
			}
			mHolder.mTvDuration.setText(min + ":" + secon);
			// Only non-empty URLs starting with "http" are loaded. Every "large" in the URL
			// becomes "crop", so ".../art-large.jpg" is requested as ".../art-crop.jpg".
			if (!StringUtils.isEmptyString(mTrackObject.getArtworkUrl())
					&& mTrackObject.getArtworkUrl().startsWith("http")) {
				String urlTrack = mTrackObject.getArtworkUrl().replace("large", "crop");
				ImageLoader.getInstance().displayImage(urlTrack, mHolder.mImgSongs, mOptions);
			} else {
				// A load still pending for the track this row showed before must not land here.
				ImageLoader.getInstance().cancelDisplayTask(mHolder.mImgSongs);
				mHolder.mImgSongs.setImageResource(R.drawable.ic_music_default);
			}
			mHolder.mLayoutRoot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onTrackListener != null) {
						onTrackListener.onListenTrack(mTrackObject);
					}
				}
			});
			// A downloading track gets no menu, no play marker and a running download animation.
			// INVISIBLE keeps the menu's space, so the row layout does not shift.
			boolean isDownload = TotalDataManager.getInstance().isDownloadingSong(mContext, mTrackObject.getId());
			mHolder.ImgMenu.setVisibility(!isDownload ? View.VISIBLE : View.INVISIBLE);
			if (!isDownload) {
				showAnimPlayingForDownload(mHolder.mImgDownload, false);
				mHolder.ImgMenu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDiaglogOptions(mTrackObject);
					}
				});
				// The play marker is shown only when the data manager's current track has this
				// row's id. Whether it then animates depends on the saved playing state.
				TrackObject mCurrentTrack = SoundCloundDataMng.getInstance().getCurrentTrackObject();
				if (mCurrentTrack != null && mCurrentTrack.getId() == mTrackObject.getId()) {
					showAnimPlaying(mContext, mHolder.mImgStatusPlay, true, SettingManager.getPlayingState(mContext));
				} else {
					showAnimPlaying(mContext, mHolder.mImgStatusPlay, false, true);
				}
			} else {
				showAnimPlaying(mContext, mHolder.mImgStatusPlay, false, true);
				showAnimPlayingForDownload(mHolder.mImgDownload, true);
			}
		} else {
			// The top music row hides the play info, uses a fixed title and image, and has no
			// menu. Its tap still goes to onListenTrack, so the listener receives this item too
			// and can tell it apart with isTopMusic.
			mHolder.mLayoutInfoPlay.setVisibility(View.GONE);
			mHolder.mTvSongName.setText(R.string.title_itunes);
			mHolder.mImgSongs.setImageResource(R.drawable.top100);
			mHolder.ImgMenu.setVisibility(View.INVISIBLE);
			showAnimPlaying(mContext, mHolder.mImgStatusPlay, false, true);
			showAnimPlayingForDownload(mHolder.mImgDownload, false);
			mHolder.mLayoutRoot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onTrackListener != null) {
						onTrackListener.onListenTrack(mTrackObject);
					}
				}
			});
		}
		return convertView;
	}

	private static class ViewHolder {
		public ImageView mImgSongs, mImgStatusPlay, mImgDownload, ImgMenu;
		public TextView mTvSongName, mTvDuration, mTvPlayCount;
		public RelativeLayout mLayoutRoot, mLayoutInfoPlay;
	}

	public void setOnTrackListener(OnTrackListener onTrackListener) {
		this.onTrackListener = onTrackListener;
	}

	/**
	 * onListenTrack is fired by a row tap; the other three are fired by the options dialog.
	 */
	public interface OnTrackListener {
		public void onListenTrack(TrackObject mTrackObject);

		public void onAddToPlaylist(TrackObject mTrackObject);

		public void onDownloadTrack(TrackObject mTrackObject);

		public void onShare(TrackObject mTrackObject);
	}

	/**
	 * Static so it can be called without an adapter. The view's background must be an
	 * AnimationDrawable or the cast fails. With isView true, the marker is visible and animates
	 * only while the saved playing state is true. Otherwise it is stopped, and isInvisble picks
	 * GONE (true) or a visible still frame (false).
	 */
	public static void showAnimPlaying(Context mContext, ImageView mImageView, boolean isView, boolean isInvisble) {
		AnimationDrawable frameAnimation = (AnimationDrawable) mImageView.getBackground();
		if (isView) {
			mImageView.setVisibility(View.VISIBLE);
			if (SettingManager.getPlayingState(mContext)) {
				frameAnimation.start();
			} else {
				frameAnimation.stop();
			}
		} else {
			mImageView.setVisibility(isInvisble ? View.GONE : View.VISIBLE);
			frameAnimation.stop();
		}
	}

	/**
	 * Same cast rule as above, but the download marker always animates while shown; when hidden it
	 * is GONE and stopped.
	 */
	public void showAnimPlayingForDownload(ImageView mImageView, boolean isView) {
		AnimationDrawable frameAnimation = (AnimationDrawable) mImageView.getBackground();
		if (isView) {
			mImageView.setVisibility(View.VISIBLE);
			frameAnimation.start();
		} else {
			mImageView.setVisibility(View.GONE);
			frameAnimation.stop();
		}
	}

	public void showDiaglogOptions(final TrackObject mTrackObject) {
		// The options array depends on whether downloads are allowed. The handler maps positions
		// 0, 1 and 2 to add to playlist, share and download, so the array entries must keep that
		// order.
		final int arrayId = (TotalDataManager.getInstance().isAllowDownload()) ? R.array.list_options_online_download
				: R.array.list_options_online_no_download;
		AlertDialog mDialog = new AlertDialog.Builder(mContext).setTitle(R.string.title_options)
				.setItems(arrayId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							if (onTrackListener != null) {
								onTrackListener.onAddToPlaylist(mTrackObject);
							}
						} else if (which == 1) {
							if (onTrackListener != null) {
								onTrackListener.onShare(mTrackObject);
							}
						} else if (which == 2) {
							if (onTrackListener != null) {
								onTrackListener.onDownloadTrack(mTrackObject);
							}
						}
					}
				}).setPositiveButton(R.string.title_cancel, new DialogInterface.OnClickListener() {

					// The cancel button adds no action of its own; the dialog closes itself when a
					// button is pressed.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		mDialog.show();
	}
}
