/*
 * On any button click, clears Audio26777's trackDialogShown, the flag set when track info shows
 * dialog 2.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class OnClickResetListener implements DialogInterface.OnClickListener
{
	private final Audio26777 audio;

	OnClickResetListener(Audio26777 audio)
	{
		this.audio = audio;
	}

	public void onClick(DialogInterface dialog, int id)
	{
		audio.trackDialogShown = false;
	}
}
