/*
 * Passes user drags of the seek bar to the audio service and shows the dragged position in the
 * current-time text.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class Audio26779SeekBarListener
	implements android.widget.SeekBar.OnSeekBarChangeListener
{
	Audio26779SeekBarListener(Audio26779 audio26779)
	{
		audio = audio26779;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
	{
		// flag is Android's fromUser, so progress set by code does not seek the service or rewrite
		// the time text.
		if (flag && audio.audioService != null)
		{
			// The seek happens only while isPlayingPlaylist() holds; the time text follows the
			// thumb either way.
			if (audio.isPlayingPlaylist())
				audio.audioService.seekTo(i);
			audio.setCurrentTime(TimeFormatter.format(i));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar)
	{
	}

	final Audio26779 audio;
}
