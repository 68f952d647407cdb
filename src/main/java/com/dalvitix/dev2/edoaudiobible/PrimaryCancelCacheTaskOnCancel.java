/*
 * When the dialog is cancelled, it cancels the running info task with interruption, releases and
 * finishes the info request, and removes dialog 3; with no task it does nothing.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class PrimaryCancelCacheTaskOnCancel
    implements android.content.DialogInterface.OnCancelListener
{

    PrimaryCancelCacheTaskOnCancel(Audio26795 audio26795)
    {
        audio = audio26795;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (audio.infoTask != null)
        {
            audio.infoTask.cancel(true);
            audio.releaseInfoRequest();
            audio.finishInfoRequest();
            audio.removeDialog(3);
        }
    }

    final Audio26795 audio;
}
