/*
 * Reacts only to user drags while the player service is bound. It seeks the service if a playlist
 * is playing, and it always updates the shown time.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener 
{
	final Audio26780 audio;

	SeekBarChangeListener(Audio26780 aAudio)
	{
		audio = aAudio;
	}

	// Seek bar change
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		if (fromUser && audio.audioService != null)
		{
			// When not playing, the label still follows the thumb, but playback is left alone.
			if (audio.isPlayingPlaylist())
			{
				audio.audioService.seekTo(progress);
		           }
			audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	// Seek bar track start
	public final void onStartTrackingTouch(SeekBar seekBar) 
	{
	}

	// Seek bar track end
	public final void onStopTrackingTouch(SeekBar seekBar) 
	{
	}
}
