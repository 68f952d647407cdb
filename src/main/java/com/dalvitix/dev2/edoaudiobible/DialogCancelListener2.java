/*
 * Clears Audio26783's trackInfoShowing flag when its dialog is cancelled. That is the flag set
 * just before dialog 2 is shown.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio26783 activity;

    DialogCancelListener2(Audio26783 audio26783) {
        this.activity = audio26783;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.trackInfoShowing = false;
    }
}
