/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

final class TrackInfoToastTask implements Runnable
{
	private final Audio26777 audio;

	TrackInfoToastTask(Audio26777 audio)
	{
		this.audio = audio;
	}

	public void run()
	{
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
