/*
 * When its dialog is cancelled, cancels Audio26799's running track-info task with cancel(true),
 * forgets the task and its item, and removes dialog 3. It does nothing once trackInfoTask is null.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener
{
	final Audio26799 audio;

    TaskCancelListener(Audio26799 audio)
    {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
    {
        if(audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.trackInfoItem = null;
            audio.removeDialog(3);
        }
    }
}
