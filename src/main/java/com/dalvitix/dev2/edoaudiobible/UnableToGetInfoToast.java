/*
 * Unlike the fallback tasks, this failure path opens no dialog 2 and leaves Audio26798's track
 * fields and infoTask untouched.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

final class UnableToGetInfoToast implements Runnable {
    final Audio26798 audio;

    UnableToGetInfoToast(Audio26798 audio26798) {
        audio = audio26798;
    }

    /**
     * Closes dialog 3 and shows a long toast.
     */
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
