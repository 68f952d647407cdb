/*
 * When a dialog is cancelled while a track info task exists, it cancels that task with
 * interruption, clears the task and pending item references and removes dialog 3; with no task it
 * does nothing.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class CancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio26775 audio;

    CancelTaskListener(Audio26775 audio1)
    {
        audio = audio1;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if (audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            Audio26775.clearTrackInfoTask(audio);
            Audio26775.clearPendingTrackItem(audio);
            audio.removeDialog(3);
        }
    }
}
