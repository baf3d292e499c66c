/*
 * Lets the user choose which downloaded tracks belong to one playlist, picked by the "index"
 * intent extra. First, each downloaded item's selected flag is set from whether the playlist
 * already holds a track with the same id. The adapter then lets the user toggle flags, filter by
 * text, and select or clear all, while the header shows how many are selected. Done applies the
 * flags to the playlist through TotalDataManager. Back only finishes and leaves the playlist
 * unchanged.
 */
package com.norraro.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norraro.musicplayer.adapter.SelectTrackAdapter;
import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.object.PlaylistObject;
import com.norraro.musicplayer.soundclound.object.DownloadObject;
import com.norraro.musicplayer.soundclound.object.TrackObject;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.fragment.IDBFragmentConstants;
import com.ypyproductions.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.Locale;

public class SelectTrackActivity extends DBFragmentActivity implements
		IPlayerConstants, IDBFragmentConstants, View.OnClickListener
{
	public static final String TAG = SelectTrackActivity.class.getSimpleName();
	
	private ArrayList<DownloadObject> mListDownloadObjects;
	private SelectTrackAdapter mSelectTrackAdapter;
	private EditText mEditSearch;
	private TextView mTvNoResult;
	private Handler mInputHandler = new Handler();
	private ListView mListViewSongs;
	private ArrayList<PlaylistObject> mListPlaylist;
	private TextView mTvHeader;
	private PlaylistObject mCurrentPlaylist;
	/**
	 * -1 means no playlist. With a negative index nothing is loaded, the list stays empty and the
	 * header stays blank.
	 */
	private int mIndex = -1;
	private TextView mBtnSelectAll;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_songs);
		Intent mIntent = getIntent();
		if (mIntent != null)
		{
			mIndex = mIntent.getIntExtra("index", -1);
		}
		mListViewSongs = (ListView) findViewById(R.id.list_songs);
		mTvHeader = (TextView) findViewById(R.id.tv_header);
		mTvNoResult = (TextView) findViewById(R.id.tv_no_result);
		mTvNoResult.setTypeface(mTypefaceNormal);
		mTvHeader.setTypeface(mTypefaceBold);
		mTvHeader.setText("");
		TextView mBtnDone = (TextView) findViewById(R.id.btn_done);
		mBtnDone.setTypeface(mTypefaceBold);
		mBtnDone.setOnClickListener(this);
		mBtnSelectAll = (TextView) findViewById(R.id.btn_select_all);
		mBtnSelectAll.setTypeface(mTypefaceBold);
		mBtnSelectAll.setOnClickListener(this);
		mEditSearch = (EditText) findViewById(R.id.ed_seach);
		mEditSearch.addTextChangedListener(new TextWatcher()
		{
			// Last text that scheduled a filter, so that callbacks which leave the text unchanged
			// don't restart the timer.
			private String mCurrentMsg = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				if (!s.toString().equals(mCurrentMsg))
				{
					// Debounce: any pending filter is cancelled and a new one runs 100 ms later.
					// Typing "r", "ro", "rock" quickly therefore filters only once, for "rock".
					mInputHandler.removeCallbacksAndMessages(null);
					mCurrentMsg = s.toString();
					mInputHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							if (mSelectTrackAdapter != null)
							{
								// The query is lower-cased with Locale.US, so the result does not
								// depend on the device language's case rules.
								mSelectTrackAdapter.getFilter().filter(
										mCurrentMsg.toLowerCase(Locale.US));
							}
						}
					}, 100);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					// The search key filters at once instead of waiting for the delay. Returning
					// false leaves the default editor action handling in place.
					ApplicationUtils.hiddenVirtualKeyboard(
							SelectTrackActivity.this, mEditSearch);
					String query = mEditSearch.getText().toString();
					if (mSelectTrackAdapter != null)
					{
						mSelectTrackAdapter.getFilter().filter(
								query.toLowerCase(Locale.US));
					}
				}
				return false;
			}
		});
		mListPlaylist = TotalDataManager.getInstance().getListPlaylistObjects();
		if (mIndex >= 0)
		{
			// mIndex must be a valid position in the playlist list; get throws otherwise.
			mCurrentPlaylist = mListPlaylist.get(mIndex);
			if (mCurrentPlaylist != null)
			{
				mListDownloadObjects = TotalDataManager.getInstance().getListDownloadedObjects();
				if (mListDownloadObjects != null
						&& mListDownloadObjects.size() > 0)
				{
					mTvNoResult.setVisibility(View.GONE);
					ArrayList<TrackObject> mListTrack = mCurrentPlaylist.getListTrackObjects();
					for (DownloadObject mDownloadObject : mListDownloadObjects)
					{
						// The downloaded objects come from the shared singleton and keep their
						// flags between visits. Each one is therefore cleared before matching,
						// which drops choices left over from an earlier visit that ended without
						// Done.
						mDownloadObject.setSelected(false);
						if (mListTrack != null && mListTrack.size() > 0)
						{
							for (TrackObject mTrackObject : mListTrack)
							{
								if (mTrackObject.getId() == mDownloadObject.getIdSong())
								{
									mDownloadObject.setSelected(true);
									break;
								}
							}
						}
					}
					mSelectTrackAdapter = new SelectTrackAdapter(this,
							mListDownloadObjects, mTypefaceBold,
							mTypefaceNormal);
					mListViewSongs.setAdapter(mSelectTrackAdapter);
					mSelectTrackAdapter.setOnSelectTrackListener(new SelectTrackAdapter.OnSelectTrackListener()
					{

						@Override
						public void onSelectTrack(DownloadObject mDownloadObject)
						{
							invalidateSelectedTrack();
							// The button label follows whether everything is selected; the
							// select-all click reads this label back as its state.
							mBtnSelectAll.setText(mSelectTrackAdapter.isSelectAll()?R.string.title_unselect_all:R.string.title_select_all);
						}
					});
					invalidateSelectedTrack();
					mBtnSelectAll.setText(mSelectTrackAdapter.isSelectAll()?R.string.title_unselect_all:R.string.title_select_all);
				} else
				{
					mTvNoResult.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void invalidateSelectedTrack()
	{
		// Counts selected flags across mListDownloadObjects. For example, 3 selected out of 10
		// puts "3" into the format_song_selected text.
		if (mListDownloadObjects != null && mListDownloadObjects.size() > 0)
		{
			int count = 0;
			for (DownloadObject mDownloadObject : mListDownloadObjects)
			{
				if (mDownloadObject.isSelected())
				{
					count++;
				}
			}
			String numberTracks = String.format(getString(R.string.format_song_selected),
					String.valueOf(count));
			mTvHeader.setText(numberTracks);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels any pending delayed filter so it cannot run against the adapter after the
		// activity is gone.
		mInputHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backToHome();
			return true;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}

	}

	private void backToHome()
	{
		// Finishing without Done leaves the playlist as it was. Flags changed in the meantime are
		// reset the next time this screen opens.
		finish();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_done:
			{
				if (mListDownloadObjects != null && mListDownloadObjects.size() > 0)
				{
					for (DownloadObject mDownloadObject : mListDownloadObjects)
					{
						// Every downloaded track is processed: selected ones are added and all
						// others are removed, so deselecting a track takes it out of the playlist.
						TrackObject mTrackObject = TotalDataManager.getInstance().getTrackDownloaded(mDownloadObject.getIdSong());
						if (mDownloadObject.isSelected())
						{
							
							TotalDataManager.getInstance().addTrackToPlaylist(this,
									mTrackObject, mCurrentPlaylist, false);
						} else
						{
							TotalDataManager.getInstance().removeTrackToPlaylist(this,
									mTrackObject, mCurrentPlaylist);
						}
					}
				
				}
				backToHome();
				break;
			}
			case R.id.btn_select_all:
			{
				if (mListDownloadObjects != null
						&& mListDownloadObjects.size() > 0)
				{
					boolean isSelectAll = false;
					// The current label is the only record of the toggle state. If it reads the
					// select-all title, everything is selected and the label flips to
					// unselect-all; otherwise everything is cleared and the label flips back.
					if(mBtnSelectAll.getText().equals(getString(R.string.title_select_all))){
						isSelectAll = true;
					}
					if(mSelectTrackAdapter!=null){
						mSelectTrackAdapter.selectAll(isSelectAll);
					}
					invalidateSelectedTrack();
					mBtnSelectAll.setText(isSelectAll?R.string.title_unselect_all:R.string.title_select_all);
				
				}
				break;
			}
			default:
				break;

		}

	}
}
