/*
 * Initializes the Parse SDK when the application process starts, using an application id, a client
 * key and the server URL constant from IPlayerConstants.
 */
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
		Parse.initialize(new Parse.Configuration.Builder(this).applicationId("YOUR_PARSE_APPLICATION_ID")
				.clientKey("YOUR_PARSE_CLIENT_KEY").server(URL_PARSE_SERVER).build());

	}
}
