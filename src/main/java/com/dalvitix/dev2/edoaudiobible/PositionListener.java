package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

/**
 * Run by Radio32296's ticker: shows and hides the current-time view by turns (written like
 * Radio33280's BlinkRunnable8).
 */
final class PositionListener implements Runnable
{
    final Radio32296 radio;

    PositionListener(Radio32296 radio32296)
    {
        radio = radio32296;
    }

    @Override
    public final void run()
    {
        if(radio.timeView != null)
        {
            radio.timeView.setVisibility(radio.dirty ? View.VISIBLE : View.INVISIBLE);
            radio.dirty = !radio.dirty;
        }
    }
}
