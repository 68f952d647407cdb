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
            if(activity.progressBar != null)
            {
                int j1 = activity.audioService.getPosition();
                // A position of -1 still goes to the progress bar, but the label shows "0:00".
                if(j1 != -1)
                {
                    activity.progressBar.setProgress(j1);
                    Radio33280.access$5600(activity, Radio33280.access$2800(j1));
                } else
                {
                    activity.progressBar.setProgress(j1);
                    Radio33280.access$5600(activity, "0:00");
                }
                // The runnable reposts itself every 1000 ms only while playing. Once playback
                // stops or pauses, the chain ends and must be posted again.
                if(activity.audioService.isPlaying())
                {
                    activity.progressBar.postDelayed(activity.progressUpdater, 1000L);
                    return;
                }
            } else
            {
                // Without a progress bar only the time label updates, and the repost goes through
                // playerView.
                Radio33280.access$3700();
                int i = activity.audioService.getPosition();
                if(i != -1)
                {
                    Radio33280.access$5600(activity, Radio33280.access$2800(i));
                } else
                {
                    Radio33280.access$5600(activity, "0:00");
                }
                if(activity.audioService.isPlaying())
                {
                    activity.playerView.postDelayed(activity.progressUpdater, 1000L);
                    return;
                }
            }
        }
    }
}
