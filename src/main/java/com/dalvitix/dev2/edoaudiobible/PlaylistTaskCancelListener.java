/*
 * When its dialog is cancelled, stops Audio26800's pending track-info task with cancel(true),
 * clears the task and item, and removes dialog 3. If a callback has already nulled trackInfoTask,
 * nothing happens.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class PlaylistTaskCancelListener implements DialogInterface.OnCancelListener
{
	final Audio26800 audio;

PlaylistTaskCancelListener(Audio26800 audio)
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
