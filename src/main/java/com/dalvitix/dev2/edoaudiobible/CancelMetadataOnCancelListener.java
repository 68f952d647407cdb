/*
 * On dialog cancel, if audio.metadataTask is set, cancels it with true, resets Audio26777's dialog
 * and track info state and removes dialog 3; otherwise does nothing.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class CancelMetadataOnCancelListener implements DialogInterface.OnCancelListener
{
	private final Audio26777 audio;

	CancelMetadataOnCancelListener(Audio26777 audio)
	{
		this.audio = audio;
	}

	public void onCancel(DialogInterface dialog)
	{
		if (audio.metadataTask != null)
		{
			audio.metadataTask.cancel(true);
			Audio26777.resetDialogState(audio);
			Audio26777.clearTrackInfo(audio);
			audio.removeDialog(3);
		}
	}
}
