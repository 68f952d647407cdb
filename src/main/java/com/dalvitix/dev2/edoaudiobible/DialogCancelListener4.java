/*
 * Clears showingTrackInfo when the dialog is cancelled, so the activity no longer treats track
 * info as showing.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DialogCancelListener4
	implements DialogInterface.OnCancelListener
{
	final Audio26797 activity;

	DialogCancelListener4(Audio26797 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
