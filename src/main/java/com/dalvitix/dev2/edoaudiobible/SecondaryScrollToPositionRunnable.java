/*
 * Scrolls the given ScrollView to the vertical offset in the activity's trackInfoScrollY, with x
 * fixed at 0; the offset is read when run, not when built.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class SecondaryScrollToPositionRunnable
    implements Runnable
{

    SecondaryScrollToPositionRunnable(Audio26796 audio26796, ScrollView scrollview)
    {
        audio = audio26796;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio26796 audio;
    final ScrollView view;
}
