package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

final class SecondaryBlinkVisibilityRunnable
    implements Runnable
{

    SecondaryBlinkVisibilityRunnable(Audio26796 audio26796)
    {
        audio = audio26796;
    }

    @Override
    public final void run()
    {
        // Without the view, forceRefresh stays unchanged and nothing blinks.
        if (audio.currentTimeView != null)
        {
            // A true forceRefresh shows the time on this run.
            if (audio.forceRefresh)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            // Toggle so the next run switches the visibility back
            boolean flag;
            if (!audio.forceRefresh)
                flag = true;
            else
                flag = false;
            audio.forceRefresh = flag;
        }
    }

    final Audio26796 audio;
}
