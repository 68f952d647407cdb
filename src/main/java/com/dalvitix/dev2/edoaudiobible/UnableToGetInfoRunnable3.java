/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

final class UnableToGetInfoRunnable3 
	implements Runnable 
{
	final Audio26797 activity;

	UnableToGetInfoRunnable3(Audio26797 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run() 
	{
		activity.removeDialog(3);
	
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
