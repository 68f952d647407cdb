/*
 * Seek bar listener for Audio26778 that acts only on user drags while audioService is set: it
 * seeks only if the track is seekable, but always updates the time text.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class PlaybackSeekBarListener2 implements SeekBar.OnSeekBarChangeListener
{
	private final Audio26778 audio;

	PlaybackSeekBarListener2(Audio26778 audio)
	{
		this.audio = audio;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser && audio.audioService != null)
		{
			if (audio.isSeekable()) audio.audioService.seekTo(progress);
			Audio26778.setTimeText(audio, Audio26778.formatTime(progress));
		}
	}
	
	public void onStartTrackingTouch(SeekBar seekBar) {}
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
