package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

/**
 * When its dialog is cancelled, stops a pending infoTask with interruption allowed, clears it and
 * gettingTrackInfo, and removes dialog 3; with no task pending it does nothing.
 */
final class DialogTaskCancelListener implements DialogInterface.OnCancelListener
{
    final Radio33280 activity;

    DialogTaskCancelListener(Radio33280 radioactivity)
    {
        activity = radioactivity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(activity.infoTask != null)
        {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.gettingTrackInfo = null;
            activity.removeDialog(3);
        }
    }
}
