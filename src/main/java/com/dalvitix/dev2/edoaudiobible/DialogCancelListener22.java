/*
 * Clears Audio26784's showingTrackInfo flag when the attached dialog is cancelled, the same flag
 * set before dialog 2 opens.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DialogCancelListener22 implements DialogInterface.OnCancelListener {
    final Audio26784 activity;

    DialogCancelListener22(Audio26784 audio26784) {
        this.activity = audio26784;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
