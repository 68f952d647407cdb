package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

// Toggles the player view's visibility on every run
final class BlinkRunnable8 implements Runnable
{
    final Radio33280 activity;

    BlinkRunnable8(Radio33280 radioactivity)
    {
        activity = radioactivity;
    }

    @Override
    public final void run()
    {
        // With no player view nothing happens, and the flag keeps its value.
        if(activity.timeCurrentView != null)
        {
            // Visibility is applied from the flag and then the flag flips, so successive runs
            // alternate VISIBLE and INVISIBLE.
            if(activity.blinkVisible)
            {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else
            {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            boolean flag;
            if(!activity.blinkVisible)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            activity.blinkVisible = flag;
        }
    }
}
