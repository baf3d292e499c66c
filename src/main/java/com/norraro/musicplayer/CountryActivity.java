/*
 * Shows a list of countries and lets the user pick one. The list comes from the TotalDataManager
 * singleton. When that list is null or empty, a DBTask reads the country data first and binds the
 * list afterwards, so setUpInfo runs once per creation, either directly or after loading. Picking
 * a row stores the country code in SettingManager, tells TotalDataManager which country is
 * selected and closes the screen. Back and the close button close it without changing anything.
 */
package com.norraro.musicplayer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norraro.musicplayer.adapter.CountryAdapter;
import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.object.CountryObject;
import com.norraro.musicplayer.setting.SettingManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.yello.musicplayer.R;
import com.ypyproductions.abtractclass.fragment.IDBFragmentConstants;
import com.ypyproductions.task.DBTask;
import com.ypyproductions.task.IDBTaskListener;

import java.util.ArrayList;

public class CountryActivity extends DBFragmentActivity implements
		IPlayerConstants, IDBFragmentConstants, View.OnClickListener
{
	public static final String TAG = CountryActivity.class.getSimpleName();

	private ListView mListViewCountry;
	private ArrayList<CountryObject> mListCountryObjects;
	private CountryAdapter mCountryAdapter;
	private DisplayImageOptions mCountryOptions;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country);
		
		mListViewCountry = (ListView) findViewById(R.id.list_country);
		TextView mTvHeader = (TextView) findViewById(R.id.tv_header);
		mTvHeader.setTypeface(mTypefaceBold);
		// Options for the adapter's row images: a grey circle shows while an image loads, and
		// loaded images go into both the memory and the disk cache.
		mCountryOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(false)
		.showImageOnLoading(R.drawable.circle_grey).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true).build();
		mListCountryObjects = TotalDataManager.getInstance()
				.getListCountryObjects();
		if (mListCountryObjects != null && mListCountryObjects.size() > 0)
		{
			setUpInfo();
		} else
		{
			startGetData();
		}
	}

	private void setUpInfo()
	{
		// Needs mListCountryObjects already filled, either from the cached singleton list or from
		// the background read in startGetData.
		mCountryAdapter = new CountryAdapter(this, mListCountryObjects,mCountryOptions, mTypefaceNormal);
		mListViewCountry.setAdapter(mCountryAdapter);
		mCountryAdapter.setOnCountryListener(new CountryAdapter.OnCountryListener()
		{
			
			@Override
			public void onItemClickListener(CountryObject mCountryObject)
			{
				// The code is stored and the in-memory selection updated before finishing, because
				// the screen closes straight after this click.
				SettingManager.setKeyCountry(CountryActivity.this, mCountryObject.getCode());
				TotalDataManager.getInstance().selectCountry(mCountryObject);
				mCountryAdapter.notifyDataSetChanged();
				backToHome();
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
				// The data is read into the singleton and then the field is taken from it again,
				// so that setUpInfo in onPostExcute binds the freshly loaded list.
				TotalDataManager.getInstance().readDataCountry(
						CountryActivity.this);
				mListCountryObjects = TotalDataManager.getInstance()
						.getListCountryObjects();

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
		// Back is routed to backToHome and returns true, so the default back handling does not
		// also run.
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
		finish();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mCountryOptions = null;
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
