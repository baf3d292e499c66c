package com.norraro.musicplayer;

import android.support.v4.app.Fragment;

public interface IPlaylistListener
{
	public void onViewDetail(Fragment mFragment,int type , String query, int position);
}
