/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked, whatever the button index.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DialogDismissListener3 implements DialogInterface.OnClickListener
{
    final Radio33280 activity;

    DialogDismissListener3(Radio33280 radioactivity)
    {
        activity = radioactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }
}
