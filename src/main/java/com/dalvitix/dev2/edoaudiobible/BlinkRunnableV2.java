/*
 * Toggles the visibility of the blinkView held by an Audio26777 each time it runs and flips
 * blinkVisible, so repeated posting makes the view blink; it does nothing while blinkView is null.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

final class BlinkRunnableV2
    implements Runnable
{
    final Audio26777 audio;

    BlinkRunnableV2(Audio26777 audio26777)
    {
        audio = audio26777;
    }

    public final void run()
    {
        boolean flag = false;
        if (audio.blinkView != null)
        {
            if (audio.blinkVisible)
            {
                // INVISIBLE, not GONE: the hidden view keeps its layout space.
                audio.blinkView.setVisibility(View.VISIBLE);
            } else
            {
                audio.blinkView.setVisibility(View.INVISIBLE);
            }
            if (!audio.blinkVisible)
            {
                flag = true;
            }
            // blinkVisible ends as the negation of its old value, so true shows the view on this
            // run and the next run hides it.
            audio.blinkVisible = flag;
        }
    }
}
