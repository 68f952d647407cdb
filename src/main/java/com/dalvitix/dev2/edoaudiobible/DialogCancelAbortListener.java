/*
 * Aborts a pending track-info task when the dialog is cancelled, then resets the info views and
 * data and removes dialog 3. With no task it does nothing.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DialogCancelAbortListener
	implements DialogInterface.OnCancelListener
{
	final Audio26797 activity;
	
	DialogCancelAbortListener(Audio26797 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (activity.infoTask != null)
		{	
			activity.infoTask.cancel(true);
			
			Audio26797.resetTrackInfoViews(activity);
			
			Audio26797.clearTrackInfo(activity);
			
			activity.removeDialog(3);
		}
	}
}
