/*
 * Moves the seek bar and time label of an Audio26777 to the player's current position. It reposts
 * itself after one second while the service is playing, so the ticking stops by itself once
 * playback ends.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ProgressUpdaterV2
    implements Runnable
{
    final Audio26777 audio;

    ProgressUpdaterV2(Audio26777 audio26777)
    {
        audio = audio26777;
    }

    public final void run()
    {
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                int i = audio.audioService.getCurrentPosition();
                // A position of -1 is shown as 0:00 rather than formatted, though the bar still
                // receives -1.
                if (i != -1)
                {
                    audio.seekBar.setProgress(i);
                    Audio26777.setTimeText(audio, Audio26777.formatTime(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    Audio26777.setTimeText(audio, "0:00");
                }
                // Reschedule every second while playing
                if (audio.audioService.isPlaying())
                {
                    // This reposts audio.progressUpdater rather than this, so the loop continues
                    // only while that field holds a runnable.
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            } else
            {
                Audio26777.isPositionTraceOn();
            }
        }
    }
}
