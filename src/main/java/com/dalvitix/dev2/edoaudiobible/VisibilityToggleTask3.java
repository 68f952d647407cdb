package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

/**
 * Each run flips timeCurrentView between VISIBLE and INVISIBLE, and it never reschedules
 * itself.
 */
final class VisibilityToggleTask3 implements Runnable
{
	final Audio26793 audio;
	
	VisibilityToggleTask3(Audio26793 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		if (audio.timeCurrentView != null)
		{
			if (audio.pendingStart)
			{
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			audio.pendingStart = (!audio.pendingStart);
		}
	}
}
