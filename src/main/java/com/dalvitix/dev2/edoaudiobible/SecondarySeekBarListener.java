/*
 * Turns user drags of the seek bar into seeks on the audio service and updates the shown time;
 * changes made by code arrive with fromUser false and are ignored.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class SecondarySeekBarListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SecondarySeekBarListener(Audio26796 audio26796)
    {
        audio = audio26796;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if (!flag || audio.audioService == null)
        {
            return;
        }
        // The time label follows the drag even when the playlist is not playing; only the seek
        // itself depends on isPlayingPlaylist.
        if (audio.isPlayingPlaylist())
        {
            audio.audioService.seekTo(i);
        }
        audio.setCurrentTime(TimeFormatter.format(i));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio26796 audio;
}
