/*
 * Alternates the activity's current-time view between visible and invisible on each run, using
 * trackingEnabled as the toggle flag.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

final class SecondBlinkRunnable
	implements Runnable
{
	final Audio26798 activity;

	SecondBlinkRunnable(Audio26798 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		// Nothing toggles while currentTimeView is null.
		if (activity.currentTimeView != null)
		{
			if (activity.trackingEnabled)
			{
				activity.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// Flipping after applying makes the next run show the opposite state.
			activity.trackingEnabled = !activity.trackingEnabled;
		}
	}
}
