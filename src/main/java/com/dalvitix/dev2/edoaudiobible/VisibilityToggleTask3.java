package com.dalvitix.dev2.edoaudiobible;

/**
 * Each run flips timeCurrentView between VISIBLE (0) and INVISIBLE (4), and it never reschedules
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
				audio.timeCurrentView.setVisibility(0);
			}
			else
			{
				audio.timeCurrentView.setVisibility(4);
			}
			audio.pendingStart = (!audio.pendingStart);
		}
	}
}
