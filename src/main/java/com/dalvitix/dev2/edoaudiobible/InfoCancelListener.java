package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

/**
 * Cancel of Radio32296's track info dialog: the info is no longer shown (written like Radio33280's
 * DialogCancelListener5).
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener
{
    final Radio32296 radio;

    InfoCancelListener(Radio32296 radio32296)
    {
        radio = radio32296;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
