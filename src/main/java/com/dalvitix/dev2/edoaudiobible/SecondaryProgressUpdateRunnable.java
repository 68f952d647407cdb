/*
 * Moves the seek bar and time label to the audio service's position and, while playback continues,
 * reposts the activity's progressUpdater one second later, so ticks stop once the service is not
 * playing.
 */
package com.dalvitix.dev2.edoaudiobible;

final class SecondaryProgressUpdateRunnable
    implements Runnable
{

    SecondaryProgressUpdateRunnable(Audio26796 audio26796)
    {
        audio = audio26796;
    }

    @Override
    public final void run()
    {
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                int i = audio.audioService.getCurrentPosition();
                // A position of -1 is still set on the bar, but the label shows 0:00 instead of a
                // formatted time.
                if (i != -1)
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime(TimeFormatter.format(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            } else
            {
                // Without a seek bar only the static playback status update runs, and no repost is
                // made.
                Audio26796.updatePlaybackStatus();
            }
        }
    }

    final Audio26796 audio;
}
