package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

/**
 * Each run shows the time view if ready2 is set and hides it if not, then inverts the flag.
 */
final class Audio26780BlinkTask
	implements Runnable
{
	Audio26780BlinkTask(Audio26780 audio26780)
	{
		audio = audio26780;
	}

	@Override
	public final void run()
	{
		// This stays false, and so changes nothing, when the view is null.
		boolean flag = false;
		if (audio.currentTimeView != null)
		{
			if (audio.ready2)
				audio.currentTimeView.setVisibility(View.VISIBLE);
			else
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			boolean flag1 = audio.ready2;
			if (!flag1)
				flag = true;
			audio.ready2 = flag;
		}
	}

	final Audio26780 audio;
}
