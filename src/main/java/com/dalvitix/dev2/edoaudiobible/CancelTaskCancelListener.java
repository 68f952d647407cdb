/*
 * On dialog cancel, it interrupts any running track-info task, forgets the task and its pending
 * item, and removes dialog 3.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

// The dialog cancel listener
final class CancelTaskCancelListener implements DialogInterface.OnCancelListener
{
	final Audio26780 audio;
	
	CancelTaskCancelListener(Audio26780 aAudio)
	{
		audio = aAudio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		// Cancel background task and update UI
		if (audio.trackInfoTask != null)
		{
			audio.trackInfoTask.cancel(true);
			// Nulling the reference makes a repeated cancel skip the block.
			audio.trackInfoTask = null;
			audio.pendingTrackInfoItem = null;
			audio.removeDialog(3);
		}
	}
}
