package com.dalvitix.dev2.edoaudiobible;

/**
 * Each run flips blinkView between VISIBLE (0) and INVISIBLE (4), and it never reschedules itself.
 */
final class AlternateVisibilityToggleTask implements Runnable 
{
	final Audio26794 audio;

	AlternateVisibilityToggleTask(Audio26794 audio) 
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
