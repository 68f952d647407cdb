package com.dalvitix.dev2.edoaudiobible;

final class PlaybackProgressUpdater implements Runnable
{
	final Audio26780 audio;

	PlaybackProgressUpdater(Audio26780 aAudio)
	{
		audio = aAudio;
	}

	public final void run()
	{
		// Make sure we are still connected to the service
		if (audio.audioService != null)
		{
			if (audio.seekBar != null)
			{
				// Update the seek bar position
				int position = audio.audioService.getCurrentPosition();
				// -1 means no position is available; the time label then shows 0:00 instead of a
				// formatted value.
				if (position != -1)
				{
					audio.seekBar.setProgress(position);
					audio.setCurrentTime(TimeFormatter.format(position));
				}
				else
				{
					audio.seekBar.setProgress(position);
					audio.setCurrentTime("0:00");
				}
					
				// Establish another update if still playing
				if (audio.audioService.isPlaying())
				{
					// Schedules seekRunnable again after one second only while playing, so updates
					// end once playback stops.
					audio.seekBar.postDelayed(audio.seekRunnable, 1000L);
				}
			}
			else
			{
				Audio26780.isPositionTraceOn();
			}
		}	
	}
}
