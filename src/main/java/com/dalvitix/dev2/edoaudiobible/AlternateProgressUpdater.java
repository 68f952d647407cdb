/*
 * Copies the audio service's current position into the Audio26794 seek bar and time label. It
 * reposts itself on the seek bar every second for as long as the service reports playing.
 */
package com.dalvitix.dev2.edoaudiobible;

final class AlternateProgressUpdater implements Runnable 
{
	final Audio26794 audio;

	AlternateProgressUpdater(Audio26794 audio) 
	{
		this.audio = audio;
	}

	@Override
	public final void run() 
	{
		if (audio.audioService != null) 
		{
			if (audio.seekBar != null) 
			{
				int time = audio.audioService.getCurrentPosition();
				// A position of -1 is still written to the seek bar, but the label shows 0:00
				// instead of a formatted time.
				if (time != -1) 
				{
					audio.seekBar.setProgress(time);
					audio.setTimeText(Audio26794.formatTime(time));
				} 
				else 
				{
					audio.seekBar.setProgress(time);
					audio.setTimeText("0:00");
				}
				
				// Keep updating once a second while playing
				if (audio.audioService.isPlaying()) audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
			}
			else 
			{
				// With no seek bar there is nothing to update, so the player state is refreshed
				// instead and no repost is made.
				Audio26794.refreshPlayerState();
			}
		}
	}
}
