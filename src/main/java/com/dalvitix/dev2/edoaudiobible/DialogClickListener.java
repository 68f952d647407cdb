/*
 * Clears Audio26783's trackInfoShowing flag on any dialog button press; the which argument is
 * ignored.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio26783 activity;

    DialogClickListener(Audio26783 audio26783) {
        this.activity = audio26783;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.trackInfoShowing = false;
    }
}
