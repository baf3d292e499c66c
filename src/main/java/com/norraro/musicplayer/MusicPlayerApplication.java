package com.norraro.musicplayer;

import android.app.Application;

import com.norraro.musicplayer.constants.IPlayerConstants;
import com.parse.Parse;

public class MusicPlayerApplication extends Application implements IPlayerConstants
{

	protected static final String TAG = MusicPlayerApplication.class.getSimpleName();

	@Override
	public void onCreate()
	{
		super.onCreate();
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

	}
}
