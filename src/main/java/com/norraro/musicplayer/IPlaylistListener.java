/*
 * Single callback taking a parent fragment, fragment id, name and index.
 */
package com.norraro.musicplayer;

import android.support.v4.app.Fragment;

public interface IPlaylistListener
{
	public void onViewDetail(Fragment mParentFragment, int idFragment, String nameFragment, int index);
}
