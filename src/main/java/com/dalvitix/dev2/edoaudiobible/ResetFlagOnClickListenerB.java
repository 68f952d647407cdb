/*
 * Any button index clears Audio26799's infoShown, matching the cancel handling in
 * ResetFlagOnCancelListenerB.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class ResetFlagOnClickListenerB implements DialogInterface.OnClickListener {
    final Audio26799 audio;

    ResetFlagOnClickListenerB(Audio26799 audio26799) {
        audio = audio26799;
    }

    public final void onClick(DialogInterface dialogInterface, int n) {
        audio.infoShown = false;
    }
}
