/*
 * Updates Audio26778's seek bar and time text from the service position, and reposts
 * audio.progressUpdater one second later only while playing; without a seek bar it refreshes the
 * whole playback UI instead.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ProgressUpdateTask implements Runnable
{
	private final Audio26778 audio;

	ProgressUpdateTask(Audio26778 audio)
	{
		this.audio = audio;
	}

	public void run()
	{
		if (audio.audioService != null)
		{
			if (audio.seekBar != null)
			{
				final int progress = audio.audioService.getCurrentPosition();
				// A position of -1 shows 0:00.
				if (progress != -1)
				{
					audio.seekBar.setProgress(progress);
					String elapsed = Audio26778.formatTime(progress);
					Audio26778.setTimeText(audio, elapsed);
				}
				else
				{
					audio.seekBar.setProgress(progress);
					Audio26778.setTimeText(audio, "0:00");
				}
				if (audio.audioService.isPlaying()) audio.seekBar.postDelayed(audio.progressUpdater, 1000);
			}
			else
			{
				Audio26778.refreshPlaybackUi();
			}
		}
	}
}
