/*
 * Cancelling the dialog clears Audio26799's infoShown, the same effect ResetFlagOnClickListenerB
 * has for any button.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class ResetFlagOnCancelListenerB implements DialogInterface.OnCancelListener {
    final Audio26799 audio;

    ResetFlagOnCancelListenerB(Audio26799 audio26799) {
        audio = audio26799;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        audio.infoShown = false;
    }
}
