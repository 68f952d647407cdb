/*
 * When the dialog it is attached to is cancelled, this cancels the running track info lookup (with
 * interruption), forgets the pending item and removes dialog 3. If no lookup is running, it does
 * nothing.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class CancelTrackInfoDialogListener implements DialogInterface.OnCancelListener {
    final Audio26783 activity;

    CancelTrackInfoDialogListener(Audio26783 audio26783) {
        this.activity = audio26783;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.trackInfoTask = null;
            this.activity.pendingTrackInfoItem = null;
            this.activity.removeDialog(3);
        }
    }
}
