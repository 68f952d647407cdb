package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

/**
 * OK of Radio32296's track info dialog: the info is no longer shown (written like Radio33280's
 * DialogDismissListener3).
 */
final class OkListener implements DialogInterface.OnClickListener
{
    final Radio32296 radio;

    OkListener(Radio32296 radio32296)
    {
        radio = radio32296;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
