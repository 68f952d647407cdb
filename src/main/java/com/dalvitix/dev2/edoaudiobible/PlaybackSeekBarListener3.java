/*
 * Turns user drags on the Audio26800 seek bar into seeks. The service is asked to seek only while
 * this screen's playlist is the one playing, but the time label follows the thumb either way.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class PlaybackSeekBarListener3 implements SeekBar.OnSeekBarChangeListener
{
	final Audio26800 audio;

PlaybackSeekBarListener3(Audio26800 audio)
{
this.audio = audio;
}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Ignoring fromUser=false keeps programmatic setProgress calls, such as
        // ProgressUpdateRunnable4's, from causing seeks.
        if(fromUser && audio.audioService != null)
        {
            if(audio.isPlaylistPlaying())
                audio.audioService.seekTo(progress);
            audio.setCurrentTime(TimeFormatter.format(progress));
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
