/*
 * Flips the activity's blink view between visible and invisible each time it runs, using the
 * shared blinkVisible flag.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

final class BlinkRunnable6
	implements Runnable
{
	final Audio26797 activity;

	BlinkRunnable6(Audio26797 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		if (activity.blinkView != null)
		{
			if (activity.blinkVisible)
			{
				activity.blinkView.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.blinkView.setVisibility(View.INVISIBLE);
			}

			// Inverting after applying makes the next run show the opposite state.
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
