package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

/**
 * Ends the track info wait with a message instead of a dialog; showingTrackInfo is not changed.
 */
final class TrackInfoFailureToast2 implements Runnable {
    final Audio26784 activity;

    TrackInfoFailureToast2(Audio26784 audio26784) {
        this.activity = audio26784;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
