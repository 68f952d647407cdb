/*
 * Refreshes the seek bar and the current-time text from the bound audio service's position. While
 * the service keeps playing, it posts itself again on the seek bar one second later.
 */
package com.dalvitix.dev2.edoaudiobible;

final class Audio26779ProgressUpdater implements Runnable
{


	@Override
	public final void run()
	{
		if (audio.audioService != null)
			if (audio.seekBar != null)
			{
				int i = audio.audioService.getCurrentPosition();
				// A position of -1 is still written to the bar, but the text shows 0:00 instead of
				// a formatted time.
				if (i != -1)
				{
					audio.seekBar.setProgress(i);
					audio.setCurrentTime(TimeFormatter.format(i));
				} else
				{
					audio.seekBar.setProgress(i);
					audio.setCurrentTime("0:00");
				}
				// Rescheduling stops once the service is not playing, so the bar stays frozen
				// until progressUpdater is posted again.
				if (audio.audioService.isPlaying())
					audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
			} else
			{
				Audio26779.isPositionTraceOn();
			}
	}

	Audio26779ProgressUpdater(Audio26779 audio26779)
	{
		audio = audio26779;
	}

	final Audio26779 audio;
}
