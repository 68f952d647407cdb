/*
 * Toggles the visibility of the blinkView held by an Audio26775 each time it runs and flips
 * blinkVisible, so repeated posting makes the view blink; it does nothing while blinkView is null.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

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
            // blinkVisible says what the next run applies: true shows the view, false hides it.
            audio.blinkVisible = flag;
        }
    }
}
