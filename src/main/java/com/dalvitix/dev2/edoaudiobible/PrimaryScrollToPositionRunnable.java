/*
 * Scrolls the given ScrollView to the vertical offset in the activity's trackInfoScrollY, with x
 * fixed at 0; the offset is read when run, not when built.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class PrimaryScrollToPositionRunnable
    implements Runnable
{

    PrimaryScrollToPositionRunnable(Audio26795 audio26795, ScrollView scrollview)
    {
        audio = audio26795;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio26795 audio;
    final ScrollView view;
}
