/*
 * Clears Audio26793's showingTrackInfo flag when the dialog it is attached to is cancelled; it
 * does nothing else.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener
{
	final Audio26793 audio;
	
	DialogCancelListener3(Audio26793 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		audio.showingTrackInfo = false;
	}
}
