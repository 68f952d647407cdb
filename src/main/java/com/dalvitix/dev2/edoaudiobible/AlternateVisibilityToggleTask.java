package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

/**
 * Each run flips blinkView between VISIBLE and INVISIBLE, and it never reschedules itself.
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
				audio.blinkView.setVisibility(View.VISIBLE);
			} 
			else 
			{
				audio.blinkView.setVisibility(View.INVISIBLE);
			}
			audio.blinkShow = (!audio.blinkShow);
		}
	}
}
