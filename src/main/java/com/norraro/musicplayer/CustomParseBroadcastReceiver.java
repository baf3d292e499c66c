/*
 * Handles the opening of Parse push notifications. The JSON in the "com.parse.Data" extra is read
 * for a "site" value. If that value starts with "http", the link opens in ShowUrlActivity as a new
 * task. Otherwise the library's default open behaviour runs when the online setting is off, and
 * nothing is opened when it is on.
 */
package com.norraro.musicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norraro.musicplayer.constants.IPlayerConstants;
import com.norraro.musicplayer.setting.SettingManager;
import com.parse.ParsePushBroadcastReceiver;
import com.ypyproductions.utils.DBLog;
import com.ypyproductions.utils.StringUtils;

import org.json.JSONObject;

public class CustomParseBroadcastReceiver extends ParsePushBroadcastReceiver
		implements IPlayerConstants
{
	public static final String TAG = CustomParseBroadcastReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);
	}
	@Override
	protected Class<? extends Activity> getActivity(Context context, Intent intent)
	{
		return super.getActivity(context, intent);
	}
	@Override
	protected void onPushOpen(Context context, Intent intent)
	{
		String data = intent.getStringExtra("com.parse.Data");
		DBLog.d(TAG, "===========>data=" + data);
		String site = null;
		// getString throws when "site" is missing or the data is not valid JSON. The exception is
		// caught and site stays null, which sends control to the non-link branches below.
		if (!StringUtils.isEmptyString(data))
		{
			try
			{
				JSONObject mJsonObject = new JSONObject(data);
				String alert = mJsonObject.optString("alert");
				site = mJsonObject.getString("site");
				DBLog.d(TAG, "======>alert=" + alert + "====>site=" + site);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		if (SettingManager.getOnline(context))
		{
			if (!StringUtils.isEmptyString(site) && site.startsWith("http"))
			{
				Intent mIntent = new Intent(context, ShowUrlActivity.class);
				mIntent.putExtra("KEY_URL", site);
				// NEW_TASK is required because this context belongs to a broadcast receiver, not
				// to an activity.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			}
		} else
		{
			if (!StringUtils.isEmptyString(site) && site.startsWith("http"))
			{
				Intent mIntent = new Intent(context, ShowUrlActivity.class);
				mIntent.putExtra("KEY_URL", site);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			}else{
				super.onPushOpen(context, intent);
			}
		}
	}

}
