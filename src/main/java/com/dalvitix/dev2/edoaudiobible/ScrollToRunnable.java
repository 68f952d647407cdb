/*
 * Scrolls the given ScrollView to x 0 and the infoScrollY offset saved on its Audio26775.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class ScrollToRunnable
    implements Runnable
{
    final Audio26775 audio;
    final ScrollView scrollView;

    ScrollToRunnable(Audio26775 audio1, ScrollView scrollview)
    {
        audio = audio1;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, audio.infoScrollY);
    }
}
