/*
 * Scrolls the given scroll view to the activity's saved trackInfoScrollY, with the horizontal
 * offset fixed at zero.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class ScrollRestoreRunnable
	implements Runnable 
{
	final Audio26797 activity;
	final ScrollView scrollView;

	ScrollRestoreRunnable(Audio26797 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() 
	{
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}	
}
