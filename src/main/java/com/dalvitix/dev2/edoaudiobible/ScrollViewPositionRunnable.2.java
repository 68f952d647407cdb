package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class ScrollViewPositionRunnable implements Runnable
{
	final Audio26800 audio;
	final ScrollView scrollView;

ScrollViewPositionRunnable(Audio26800 audio, ScrollView scrollView)
{
this.audio = audio;
this.scrollView = scrollView;
}

	@Override
	public final void run()
    {
        // Restores the saved vertical offset. The x position is always 0.
        scrollView.scrollTo(0, audio.scrollPosition);
    }
}
