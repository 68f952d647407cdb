/*
 * Scrolls the ScrollView to audio.scrollY, read when the task runs and not when it is built; the
 * horizontal offset is always 0.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable
{
	private final ScrollView view;
	private final Audio26778 audio;

	ScrollToPositionTask2(Audio26778 audio, ScrollView view)
	{
		this.audio = audio;
		this.view = view;
	}

	public void run()
	{
		view.scrollTo(0, audio.scrollY);
	}
}
