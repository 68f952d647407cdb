/*
 * On dialog cancel, if audio.metadataTask is set, cancels it with true, resets Audio26778's dialog
 * and track info state and removes dialog 3; otherwise does nothing.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class CancelMetadataOnCancelListener2 implements DialogInterface.OnCancelListener
{
	private final Audio26778 audio;

	CancelMetadataOnCancelListener2(Audio26778 audio)
	{
		this.audio = audio;
	}

	public void onCancel(DialogInterface dialog)
	{
		if (audio.metadataTask != null)
		{
			audio.metadataTask.cancel(true);
			Audio26778.resetDialogState(audio);
			Audio26778.clearTrackInfo(audio);
			audio.removeDialog(3);
		}
	}
}
