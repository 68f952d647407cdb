package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

/**
 * Shows Radio32296's playing position, and runs again every second while playing (written like
 * Radio33280's ProgressUpdateRunnable6).
 */
final class ProgressRunner implements Runnable
{
    final Radio32296 radio;

    ProgressRunner(Radio32296 radio32296)
    {
        radio = radio32296;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null)
        {
            int position = radio.audioService.getCurrentPosition();
            // A position of -1 still goes to the seek bar, but the label shows "0:00".
            if(radio.seekBar != null)
            {
                radio.seekBar.setProgress(position);
            }
            radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            if(radio.audioService.isPlaying())
            {
                View view = radio.seekBar != null ? radio.seekBar : radio.timeView;
                view.postDelayed(radio.progressRunnable, 1000L);
            }
        }
    }
}
