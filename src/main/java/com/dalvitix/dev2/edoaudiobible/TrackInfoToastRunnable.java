package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

// Display track info toast after unable to get track info
final class TrackInfoToastRunnable implements Runnable
{
	final Audio26780 audio;

	TrackInfoToastRunnable(Audio26780 aAudio)
	{
		audio = aAudio;
	}

	public final void run()
	{
		// Remove dialog 3 first so it does not stay open behind the toast.
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
