/*
 * Applies user drags of the Audio26793 seek bar. Changes made from code are ignored, and the
 * service seeks only while the current playlist is playing. The time label follows the thumb
 * either way.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener
{
	final Audio26793 audio;
	
	SeekBarListener4(Audio26793 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
	{
		if ((fromUser) && (audio.audioService != null))
		{
			if (audio.isPlayingCurrentPlaylist()) audio.audioService.seekTo(progress);
			audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar bar)
	{  
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar bar)
	{  
	}
}
