/*
 * Shows the active download queue, lets the user pause, resume or delete downloads, and reacts to
 * each download finishing or failing. On setup it takes the shared downloading list from
 * TotalDataManager, or first rebuilds that list from the disk cache in a DBTask and then sets up.
 * Setup builds the adapter, registers it and this fragment with TotalDataManager, refreshes the
 * empty label and pause button, starts a once-per-second list refresh, and calls startDownload on
 * every queued object. Completion and error callbacks post their work to the UI thread, update the
 * shared lists and refresh the tab's download indicator.
 */
package com.norraro.musicplayer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norraro.musicplayer.TabDownloadActivity;
import com.norraro.musicplayer.TabMainActivity;
import com.norraro.musicplayer.adapter.DownloadingAdapter;
import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.setting.SettingManager;
import com.norraro.musicplayer.soundclound.ISoundCloundDownload;
import com.norraro.musicplayer.soundclound.object.DownloadObject;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.fragment.DBFragment;
import com.ypyproductions.task.DBTask;
import com.ypyproductions.task.IDBCallback;
import com.ypyproductions.task.IDBTaskListener;
import com.ypyproductions.utils.DBListExcuteAction;
import com.ypyproductions.utils.IOUtils;

import java.io.File;
import java.util.ArrayList;

public class FragmentDownloadHome extends DBFragment implements IPlayerConstants, View.OnClickListener,
		ISoundCloundDownload {
	public static final String TAG = FragmentDownloadHome.class.getSimpleName();
	private TabDownloadActivity mContext;
	private ListView mListDownload;
	private ArrayList<DownloadObject> mListDownloadObject;
	private TextView mTvNoResult;
	private DownloadingAdapter mDownloadAdapter;
	private Handler mHandler = new Handler();
	private TextView mBtnPause;

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_download_home, container, false);
	}

	@Override
	public void findView() {
		mContext = (TabDownloadActivity) getActivity();
		TextView mTvHeader = (TextView) mRootView.findViewById(R.id.tv_header);
		mTvHeader.setTypeface(mContext.mTypefaceBold);

		mTvNoResult = (TextView) mRootView.findViewById(R.id.tv_no_result);
		mTvNoResult.setTypeface(mContext.mTypefaceBold);

		mBtnPause = (TextView) mRootView.findViewById(R.id.btn_pause_all);
		mBtnPause.setTypeface(mContext.mTypefaceBold);
		mBtnPause.setOnClickListener(this);
		mListDownload = (ListView) mRootView.findViewById(R.id.list_download);

		// A non-null list means the downloads are already held in memory, so setup can run at
		// once; a null list means the disk cache must be read first.
		mListDownloadObject = TotalDataManager.getInstance().getListDownloadingObjects();
		if (mListDownloadObject != null) {
			setUpInfo();
		} else {
			startGetData();
		}
	}

	/**
	 * The list must be non-null here: every path into this method comes after the list has been
	 * fetched or loaded. The views are refreshed before the downloads start, so the button label
	 * reflects the stored statuses.
	 */
	private void setUpInfo() {
		mDownloadAdapter = new DownloadingAdapter(mContext, mListDownloadObject, mContext.mTypefaceBold,
				mContext.mTypefaceLight);
		mListDownload.setAdapter(mDownloadAdapter);
		TotalDataManager.getInstance().setDownloadAdapter(mDownloadAdapter);
		TotalDataManager.getInstance().setCallback(this);
		mDownloadAdapter.setOnDownloadListener(new DownloadingAdapter.OnDownloadListener() {

			@Override
			public void onCloseDownload(DownloadObject mDownloadObject) {
				showDeleteDialog(mDownloadObject);
			}

			@Override
			public void onChangeStatusDownload(DownloadObject mDownloadObject) {
				TotalDataManager.getInstance().changeStatusDownloadObject(mContext, mDownloadObject);
				checkStatusDownloading();
			}
		});

		checkListDownload();
		checkStatusDownloading();
		scheduleUpdate();
		// Each object reports back through onComplete and onError, so the callback is set before
		// startDownload is called.
		for (DownloadObject mDownloadObject : mListDownloadObject) {
			mDownloadObject.setCallback(this);
			mDownloadObject.startDownload(mContext);
		}
	}

	private void startGetData() {
		// The cache directory is created up front so that readDownloadingCache always gets an
		// existing folder, even on first use.
		final File mFile = IOUtils.getDiskCacheDir(mContext, "cache");
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
		DBTask mDBTask = new DBTask(new IDBTaskListener() {

			@Override
			public void onPreExcute() {
				mContext.showProgressDialog();
			}

			@Override
			public void onDoInBackground() {
				TotalDataManager.getInstance().readDownloadingCache(mContext, mFile);
				mListDownloadObject = TotalDataManager.getInstance().getListDownloadingObjects();
			}

			@Override
			public void onPostExcute() {
				mContext.dimissProgressDialog();
				// setUpInfo is called only after the cache read has filled mListDownloadObject, so
				// the adapter and download loop get the loaded list.
				setUpInfo();
				((TabMainActivity) mContext.getParent()).invalidateDownloadIndicator();
			}
		});
		mDBTask.execute();
	}

	/**
	 * Returns true as soon as one task has status 1. The pause button is shown only for a
	 * non-empty list and reads "pause all" when something is downloading and "resume all"
	 * otherwise. For example, statuses [0, 1, 0] return true and show "pause all". A null or empty
	 * list hides the button and returns false.
	 */
	public boolean checkStatusDownloading() {
		if (mListDownloadObject != null && mListDownloadObject.size() > 0) {
			mBtnPause.setVisibility(View.VISIBLE);
			boolean isResume = false;
			for (DownloadObject mDownloadObject : mListDownloadObject) {
				// status 1 means the task is downloading
				if (mDownloadObject.getStatusDownload() == 1) {
					isResume = true;
					break;
				}
			}
			mBtnPause.setText(isResume ? R.string.title_pause_all : R.string.title_resume_all);
			return isResume;
		} else {
			mBtnPause.setVisibility(View.GONE);
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		checkListDownload();
	}

	private void checkListDownload() {
		if (mListDownloadObject == null || mListDownloadObject.size() == 0) {
			mTvNoResult.setVisibility(View.VISIBLE);
		} else {
			mTvNoResult.setVisibility(View.GONE);
		}
		checkStatusDownloading();
	}

	/**
	 * Toggles the whole queue in one direction, chosen by the current state. With statuses [0, 1,
	 * 0] checkStatusDownloading returns true, so every task becomes 0 and the button then reads
	 * "resume all". With [0, 0] every task becomes 1. The new statuses are saved through a queued
	 * action.
	 */
	private void changeStatusForAllTask() {
		if (mListDownloadObject == null || mListDownloadObject.size() <= 0) {
			return;
		}
		boolean isDowloading = checkStatusDownloading();
		for (DownloadObject mDownloadObject : mListDownloadObject) {
			// 0 pauses, 1 resumes
			mDownloadObject.setStatusDownload(isDowloading ? 0 : 1);
		}
		checkStatusDownloading();
		if (mDownloadAdapter != null) {
			mDownloadAdapter.notifyDataSetChanged();
		}
		DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

			@Override
			public void onAction() {
				TotalDataManager.getInstance().saveDownloadingObjects(mContext);
			}
		});
	}

	/**
	 * The object is removed only after the user confirms; cancelling the dialog leaves the queue
	 * unchanged.
	 */
	private void showDeleteDialog(final DownloadObject mDownloadObject) {
		mContext.showFullDialog(R.string.title_confirm, R.string.info_delete_confirm, R.string.title_ok,
				R.string.title_cancel, new IDBCallback() {

					@Override
					public void onAction() {
						TotalDataManager.getInstance().removeDownloadingObject(mContext, mDownloadObject, true);
						checkListDownload();
						((TabMainActivity) mContext.getParent()).invalidateDownloadIndicator();
					}
				});
	}

	/**
	 * Redraws the list every 1000 ms so progress stays current. It reschedules itself only while
	 * an adapter exists, and onDestroy clears all pending posts so the loop ends with the
	 * fragment.
	 */
	private void scheduleUpdate() {
		if (mDownloadAdapter != null) {
			mDownloadAdapter.notifyDataSetChanged();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scheduleUpdate();
				}
			}, 1000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pause_all:
			changeStatusForAllTask();
			break;
		}
	}

	@Override
	public void onComplete(final DownloadObject mDownloadObject) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TotalDataManager.getInstance().removeDownloadingObject(mContext, mDownloadObject, false);
				TotalDataManager.getInstance().addDownloadedObject(mContext, mDownloadObject);
				((TabMainActivity) mContext.getParent()).invalidateDownloadIndicator();
				int downloadCount = SettingManager.getNumberDownloadCount(mContext);
				downloadCount++;
				SettingManager.setNumberDownloadCount(mContext, downloadCount);
				TotalDataManager.getInstance().showIntertestialBaseOnDownloadCount(mContext,
						SettingManager.getNumberDownloadCount(mContext), new IDBCallback() {

							@Override
							public void onAction() {
								((TabMainActivity) mContext.getParent()).createIntertestialApps();
							}
						});
				checkListDownload();
			}
		});
	}

	@Override
	public void onError(final DownloadObject mDownloadObject, final boolean isIOError) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (isIOError) {
						mContext.showToast(String.format(
								getString(R.string.info_download_task_error),
								mDownloadObject.getName()));
						TotalDataManager.getInstance().removeDownloadingObject(mContext, mDownloadObject, true);
					} else {
						TotalDataManager.getInstance().changeStatusDownloadObject(mContext, mDownloadObject);
					}
					mDownloadObject.onDestroy(mContext, true);
					checkListDownload();
					((TabMainActivity) mContext.getParent()).invalidateDownloadIndicator();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
