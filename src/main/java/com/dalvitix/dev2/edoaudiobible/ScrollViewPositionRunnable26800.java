/*
 * Scrolls a ScrollView to the saved vertical offset audio.trackInfoScrollY, read when run rather
 * than when created; the track-info callbacks reset that offset to 0.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class ScrollViewPositionRunnable26800 implements Runnable
{
	final Audio26800 audio;
	final ScrollView scrollView;

ScrollViewPositionRunnable26800(Audio26800 audio, ScrollView scrollView)
{
this.audio = audio;
this.scrollView = scrollView;
}

	@Override
	public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
