/*
 * Ends Audio26783's track info wait by removing dialog 3 and showing a long toast instead of the
 * dialog. trackInfoShowing and trackInfoTask are left unchanged.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

final class TrackInfoFailureToast implements Runnable {
    final Audio26783 activity;

    TrackInfoFailureToast(Audio26783 audio26783) {
        this.activity = audio26783;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
