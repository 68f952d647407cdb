package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

/**
 * Cancel of Radio32296's "getting track info" dialog: stops the track-info task (written like
 * Radio33280's DialogTaskCancelListener).
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener
{
    final Radio32296 radio;

    ProgressCancelListener(Radio32296 radio32296)
    {
        radio = radio32296;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(radio.expandTask != null)
        {
            radio.expandTask.cancel(true);
            radio.expandTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
