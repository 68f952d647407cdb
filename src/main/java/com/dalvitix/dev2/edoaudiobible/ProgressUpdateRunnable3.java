/*
 * Updates the seek bar and time label from the player's position. It reposts the activity's
 * progressUpdater every second, but only while playing.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ProgressUpdateRunnable3
	implements Runnable
{
	final Audio26797 activity;

	ProgressUpdateRunnable3(Audio26797 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run() 
	{
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				int position = activity.audioService.getCurrentPosition();
			
				// -1 signals no known position: the bar is set to -1 and the label to 0:00.
				if (position != -1)
				{
					activity.seekBar.setProgress(position);

					String timeString = Audio26797.formatTime(position);
					Audio26797.setCurrentTime(activity, timeString);
				}
				else
				{
					activity.seekBar.setProgress(position);

					Audio26797.setCurrentTime(activity, "0:00");
				}
				
				if (activity.audioService.isPlaying())
				{	
					activity.seekBar.postDelayed(activity.progressUpdater, 1 * 1000);
				}
			}
			else
			{
				// With no seek bar, the controls are refreshed instead and nothing is reposted.
				Audio26797.refreshPlaybackControls();
			}
		}
	}
}
