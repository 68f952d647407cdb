package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

/**
 * Each run shows the time view if blinkVisible is set and hides it if not, then inverts the
 * flag.
 */
final class Audio26779BlinkTask
	implements Runnable
{
	Audio26779BlinkTask(Audio26779 audio26779)
	{
		audio = audio26779;
	}

	@Override
	public final void run()
	{
		// The flag stays false, and so is left unchanged, when the view is null.
		boolean flag = false;
		if (audio.timeCurrentView != null)
		{
			if (audio.blinkVisible)
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			boolean flag1 = audio.blinkVisible;
			if (!flag1)
				flag = true;
			audio.blinkVisible = flag;
		}
	}

	final Audio26779 audio;
}
