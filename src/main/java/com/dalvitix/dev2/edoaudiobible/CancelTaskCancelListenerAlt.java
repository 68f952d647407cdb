/*
 * On dialog cancel, it interrupts any running track-info task, then clears the task and its
 * pending item through the Audio26781 static helpers and removes dialog 3.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

// The dialog cancel listener
final class CancelTaskCancelListenerAlt implements DialogInterface.OnCancelListener
{
	final Audio26781 audio;
	
	CancelTaskCancelListenerAlt(Audio26781 aAudio)
	{
		audio = aAudio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		// Cancel background task and update UI
		if (audio.trackInfoTask != null)
		{
			// Cancel before clearing, while the reference is still held.
			audio.trackInfoTask.cancel(true);
			Audio26781.clearTrackInfoTask(audio);
			Audio26781.clearTrackInfoItem(audio);
			audio.removeDialog(3);
		}
	}
}
