package com.dalvitix.dev2.edoaudiobible;

final class PlaybackProgressUpdaterAlt implements Runnable
{
	final Audio26781 audio;

	PlaybackProgressUpdaterAlt(Audio26781 aAudio)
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
					Audio26781.showCurrentTime(audio, Audio26781.formatTime(position));
				}
				else
				{
					audio.seekBar.setProgress(position);
					Audio26781.showCurrentTime(audio, "0:00");
				}
					
				// Establish another update if still playing
				if (audio.audioService.isPlaying())
				{
					// Schedules progressUpdater again after one second only while playing, so
					// updates end once playback stops.
					audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
				}
			}
			else
			{
				Audio26781.isPositionTraceOn();
			}
		}	
	}
}
