/*
 * Each run flips the current-time view between visible and invisible, keeping the phase in the
 * shared debugMode flag.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

final class BlinkRunnable3 implements Runnable
{
	final Audio26781 audio;

	BlinkRunnable3(Audio26781 aAudio)
	{
		audio = aAudio;
	}
	public final void run()
	{
		// With no time view, the flag stays unchanged.
		if (audio.currentTimeView != null)
		{
			// Set alternate visibility
			if (audio.debugMode)
			{
				audio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			audio.debugMode = !audio.debugMode;
		}
	}
}
