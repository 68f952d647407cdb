/*
 * Clears showingTrackInfo on a dialog click; which is ignored, so every button has the same
 * effect.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DialogOkListener2
	implements DialogInterface.OnClickListener
{
	final Audio26797 activity;

	DialogOkListener2(Audio26797 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		activity.showingTrackInfo = false;
	}
}
