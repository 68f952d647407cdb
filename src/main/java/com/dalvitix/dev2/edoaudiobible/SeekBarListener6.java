/*
 * Seeks the player when the user drags the seek bar and updates the time label from the dragged
 * position. Progress changes made from code are ignored.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class SeekBarListener6 
	implements SeekBar.OnSeekBarChangeListener
{
	final Audio26797 activity;

	SeekBarListener6(Audio26797 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) 
	{
		if (fromTouch && activity.audioService != null)
		{
			boolean isPlaying = activity.isPlayingPlaylist();

			// Seeking happens only if this activity's playlist is playing; otherwise the label
			// still follows the drag.
			if (isPlaying)
			{	
				activity.audioService.seekTo(progress);
			}

			String curText = Audio26797.formatTime(progress);
			Audio26797.setCurrentTime(activity, curText);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) 
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) 
	{
	}
}
