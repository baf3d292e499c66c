/*
 * Receives the outcome of one download: completion, or an error flagged as a timeout or not.
 */
package com.norraro.musicplayer.soundclound;

import com.norraro.musicplayer.soundclound.object.DownloadObject;

public interface ISoundCloundDownload {
	public void onComplete(DownloadObject mObject);

	public void onError(DownloadObject mObject, boolean isTimeOut);
}
