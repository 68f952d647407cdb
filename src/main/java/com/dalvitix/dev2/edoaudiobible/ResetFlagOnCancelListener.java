package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio26798 audio;

    ResetFlagOnCancelListener(Audio26798 audio26798) {
        audio = audio26798;
    }

    /**
     * Cancelling clears showingTrackInfo exactly as a button click does.
     */
    public final void onCancel(DialogInterface dialogInterface) {
        audio.showingTrackInfo = false;
    }
}
