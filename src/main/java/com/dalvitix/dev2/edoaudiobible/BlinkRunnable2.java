/*
 * Each run shows or hides audio.blinkView according to blinkOn, then flips blinkOn; a null view
 * leaves the flag unchanged.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

final class BlinkRunnable2 implements Runnable
{
	private final Audio26778 audio;

	BlinkRunnable2(Audio26778 audio)
	{
		this.audio = audio;
	}

	public void run()
	{
		if (audio.blinkView != null)
		{
			if (audio.blinkOn == true)
			{
				audio.blinkView.setVisibility(View.VISIBLE);
			}
			else
			{
				audio.blinkView.setVisibility(View.INVISIBLE);
			}
			audio.blinkOn = !audio.blinkOn;
		}
	}
}
