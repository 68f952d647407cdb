/*
 * Scrolls the given ScrollView to x 0 and the offset held in trackInfoScrollY. The offset is read
 * when run executes, not when the runnable is built.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class ScrollViewPositionRunnable
	implements Runnable
{
	ScrollViewPositionRunnable(Audio26779 audio26779, ScrollView scrollview)
	{
		audio = audio26779;
		scrollView = scrollview;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}

	final Audio26779 audio;
	final ScrollView scrollView;
}
