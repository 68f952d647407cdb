package com.dalvitix.dev2.edoaudiobible;

/**
 * Applies the current blink state and then flips it, so successive runs alternate. Scheduling the
 * next run is up to the caller.
 */
final class BlinkRunnable
    implements Runnable
{
    final Audio26775 audio;

    BlinkRunnable(Audio26775 audio1)
    {
        audio = audio1;
    }

    public final void run()
    {
        boolean flag = false;
        if (audio.blinkView != null)
        {
            if (audio.blinkVisible)
            {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE; the hidden view keeps its layout
                // space.
                audio.blinkView.setVisibility(0);
            } else
            {
                audio.blinkView.setVisibility(4);
            }
            Audio26775 audio1 = audio;
            if (!audio.blinkVisible)
            {
                flag = true;
            }
            audio1.blinkVisible = flag;
        }
    }
}
