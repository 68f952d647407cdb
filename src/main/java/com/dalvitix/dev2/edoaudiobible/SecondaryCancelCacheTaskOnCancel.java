/*
 * When the dialog is cancelled, it cancels the running info task with interruption, clears
 * infoTask and pendingInfoItem, and removes dialog 3; with no task it does nothing.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class SecondaryCancelCacheTaskOnCancel
    implements android.content.DialogInterface.OnCancelListener
{

    SecondaryCancelCacheTaskOnCancel(Audio26796 audio26796)
    {
        audio = audio26796;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (audio.infoTask != null)
        {
            audio.infoTask.cancel(true);
            audio.infoTask = null;
            audio.pendingInfoItem = null;
            audio.removeDialog(3);
        }
    }

    final Audio26796 audio;
}
