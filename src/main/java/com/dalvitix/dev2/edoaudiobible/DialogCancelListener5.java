/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example with the back button.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener
{
    final Radio33280 activity;

    DialogCancelListener5(Radio33280 radioactivity)
    {
        activity = radioactivity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }
}
