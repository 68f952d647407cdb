/*
 * Scrolls the given ScrollView to Audio26793's trackInfoScrollY with x at 0. The offset is read
 * when the task runs, not when it is created.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable
{
	final Audio26793 audio;
	final ScrollView scrollView;
	
	ScrollRunnable3(Audio26793 audio, ScrollView scrollView)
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
