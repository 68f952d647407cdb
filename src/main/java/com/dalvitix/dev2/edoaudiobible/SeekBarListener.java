/*
 * Reacts only to user drags of the seek bar: it seeks when canSeek allows and always updates the
 * time label, so unseekable tracks still show the dragged time.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class SeekBarListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final Audio26775 audio;

    SeekBarListener(Audio26775 audio1)
    {
        audio = audio1;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // flag is false for setProgress calls from code, so the ProgressUpdater ticks never cause
        // seeks.
        if (flag && audio.audioService != null)
        {
            if (audio.canSeek())
            {
                audio.audioService.seekTo(i);
            }
            Audio26775.showCurrentTime(audio, Audio26775.formatTime(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
