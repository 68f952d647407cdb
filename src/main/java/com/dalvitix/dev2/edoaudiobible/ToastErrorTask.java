package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

final class ToastErrorTask implements Runnable
{
	final Audio26793 audio;
	
	ToastErrorTask(Audio26793 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		audio.removeDialog(3);
		// No info field is changed and dialog 2 is not shown.
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
