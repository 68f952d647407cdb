/*
 * Copies the playback position from the audio service into seekBar and the time label. It reposts
 * positionUpdater after 1000 ms only while the service is playing, so the updates stop by
 * themselves once playback stops. With audioService null, nothing is updated or reposted.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ProgressUpdateRunnable6
    implements Runnable
{

    final Radio33280 activity;

    ProgressUpdateRunnable6(Radio33280 radioactivity)
    {
        activity = radioactivity;
    }

    @Override
    public final void run()
    {
        if(activity.audioService != null)
        {
            if(activity.seekBar != null)
            {
                int j1 = activity.audioService.getCurrentPosition();
                // A position of -1 means none is known: the bar is set to -1 and the label shows
                // 0:00.
                if(j1 != -1)
                {
                    activity.seekBar.setProgress(j1);
                    activity.setTimeText(TimeFormatter.format(j1));
                } else
                {
                    activity.seekBar.setProgress(j1);
                    activity.setTimeText("0:00");
                }
                if(activity.audioService.isPlaying())
                {
                    // The repost goes through seekBar here.
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
                    return;
                }
            } else
            {
                // Without a progress bar only the time label updates, and the repost goes through
                // timeCurrentView.
                Radio33280.isPositionTraceOn();
                // timeCurrentView must be non-null on this path, since the repost below calls it.
                int i = activity.audioService.getCurrentPosition();
                if(i != -1)
                {
                    activity.setTimeText(TimeFormatter.format(i));
                } else
                {
                    activity.setTimeText("0:00");
                }
                if(activity.audioService.isPlaying())
                {
                    activity.timeCurrentView.postDelayed(activity.positionUpdater, 1000L);
                    return;
                }
            }
        }
    }
}
