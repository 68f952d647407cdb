package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
    final Audio26798 audio;

    ResetFlagOnClickListener(Audio26798 audio26798) {
        audio = audio26798;
    }

    /**
     * Any button, whatever its index n, clears showingTrackInfo the same way.
     */
    public final void onClick(DialogInterface dialogInterface, int n) {
        audio.showingTrackInfo = false;
    }
}
