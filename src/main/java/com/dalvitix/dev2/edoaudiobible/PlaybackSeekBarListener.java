/*
 * Seek bar listener for Audio26777 that acts only on user drags while audioService is set: it
 * seeks only if the track is seekable, but always updates the time text.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	private final Audio26777 audio;

	PlaybackSeekBarListener(Audio26777 audio)
	{
		this.audio = audio;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser && audio.audioService != null)
		{
			if (audio.isSeekable()) audio.audioService.seekTo(progress);
			Audio26777.setTimeText(audio, Audio26777.formatTime(progress));
		}
	}
	
	public void onStartTrackingTouch(SeekBar seekBar) {}
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
