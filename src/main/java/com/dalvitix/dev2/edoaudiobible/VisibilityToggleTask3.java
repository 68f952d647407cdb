package com.dalvitix.dev2.edoaudiobible;

/**
 * Each run flips blinkView between VISIBLE (0) and INVISIBLE (4), and it never reschedules itself.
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
		if (audio.blinkView != null)
		{
			if (audio.blinkShow)
			{
				audio.blinkView.setVisibility(0);
			}
			else
			{
				audio.blinkView.setVisibility(4);
			}
			audio.blinkShow = (!audio.blinkShow);
		}
	}
}
