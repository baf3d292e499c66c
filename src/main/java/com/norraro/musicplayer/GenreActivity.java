/*
 * Lets the user choose a genre and reports the choice back to the activity that started this
 * screen for a result. Genres come from the TotalDataManager singleton and are first loaded
 * through a DBTask when the cached list is null or empty. A tap returns RESULT_OK with the genre
 * keyword under the "genre" extra. Back or the close button return RESULT_CANCELED with an empty
 * intent.
 */
package com.norraro.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norraro.musicplayer.adapter.GenreAdapter;
import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.object.GenreObject;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.fragment.IDBFragmentConstants;
import com.ypyproductions.task.DBTask;
import com.ypyproductions.task.IDBTaskListener;

import java.util.ArrayList;

public class GenreActivity extends DBFragmentActivity implements
		IPlayerConstants, IDBFragmentConstants, View.OnClickListener
{
	public static final String TAG = GenreActivity.class.getSimpleName();
	private ListView mListViewGenres;
	private ArrayList<GenreObject> mListGenreObjects;
	private GenreAdapter mGenreAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_genre);

		mListViewGenres = (ListView) findViewById(R.id.list_genres);
		TextView mTvHeader = (TextView) findViewById(R.id.tv_header);
		mTvHeader.setTypeface(mTypefaceBold);
		mListGenreObjects = TotalDataManager.getInstance().getListGenreObjects();
		// A non-empty cached list is bound at once; otherwise binding waits until the background
		// read has finished.
		if (mListGenreObjects != null && mListGenreObjects.size() > 0)
		{
			setUpInfo();
		} else
		{
			startGetData();
		}
	}

	private void setUpInfo()
	{
		mGenreAdapter = new GenreAdapter(this, mListGenreObjects, mTypefaceNormal);
		mListViewGenres.setAdapter(mGenreAdapter);
		mGenreAdapter.setOnGenreListener(new GenreAdapter.OnGenreListener()
		{
			
			@Override
			public void onGenreClick(GenreObject mGenreObject)
			{
				Intent mIntent = new Intent();
				// Only the keyword is returned, under the key "genre", so callers must read that
				// key.
				mIntent.putExtra("genre", mGenreObject.getKeyword());
				setResult(Activity.RESULT_OK,mIntent);
				finish();
			}
		});
	}

	private void startGetData()
	{
		DBTask mDBTask = new DBTask(new IDBTaskListener()
		{

			@Override
			public void onPreExcute()
			{
				showProgressDialog();

			}

			@Override
			public void onDoInBackground()
			{
				// The field is taken from the singleton again after the read, so setUpInfo in
				// onPostExcute sees the loaded data.
				TotalDataManager.getInstance().readGenreData(GenreActivity.this);
				mListGenreObjects = TotalDataManager.getInstance()
						.getListGenreObjects();

			}

			@Override
			public void onPostExcute()
			{
				dimissProgressDialog();
				setUpInfo();
			}
		});
		mDBTask.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes through backToHome so the cancel result is set, and returning true stops the
		// default handling.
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
		// An empty intent is still passed, so the caller receives a non-null data intent even on
		// cancel.
		Intent mIntent = new Intent();
		setResult(Activity.RESULT_CANCELED, mIntent);
		finish();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_close:
				backToHome();
				break;
			default:
				break;
		}
	}
}
