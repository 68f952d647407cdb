/*
 * Runnable that scrolls the given view to the saved offset trackInfoScrollY, with x fixed at 0.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

// Scroll track info view to last position
final class ScrollToPositionRunnable implements Runnable
{
	final Audio26780 audio;
	final ScrollView scrollView;

	ScrollToPositionRunnable(Audio26780 aAudio, ScrollView aScrollView)
	{
		audio = aAudio;
		scrollView = aScrollView;
	}

	public final void run()
	{
		// The offset is read when this runs, not when it is built.
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
