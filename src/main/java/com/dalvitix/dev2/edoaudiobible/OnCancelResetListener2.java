/*
 * On cancel, clears Audio26778's trackDialogShown, the flag the track info callbacks set when they
 * show dialog 2.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class OnCancelResetListener2 implements DialogInterface.OnCancelListener
{
	private final Audio26778 audio;

	OnCancelResetListener2(Audio26778 audio)
	{
		this.audio = audio;
	}

	public void onCancel(DialogInterface dialog)
	{
		audio.trackDialogShown = false;
	}
}
