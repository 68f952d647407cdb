/*
 * Scrolls a ScrollView to Audio26799.scrollPosition; the value is read when the runnable executes,
 * not when it is built.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class ScrollViewRunnable implements Runnable
{
final Audio26799 audio;
final ScrollView scrollView;

ScrollViewRunnable(Audio26799 audio, ScrollView scrollView)
{
this.audio = audio;
this.scrollView = scrollView;
}

	@Override
	public final void run()
    {
        scrollView.scrollTo(0, audio.scrollPosition);
    }
}
