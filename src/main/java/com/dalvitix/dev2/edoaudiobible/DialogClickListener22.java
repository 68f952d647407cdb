/*
 * Clears Audio26784's showingTrackInfo when any button of the dialog it is attached to is clicked.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DialogClickListener22 implements DialogInterface.OnClickListener {
    final Audio26784 activity;

    DialogClickListener22(Audio26784 audio26784) {
        this.activity = audio26784;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
