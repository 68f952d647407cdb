/*
 * Unlike the fallback tasks, this failure path opens no dialog 2 and leaves Audio26799's track
 * fields and trackInfoTask untouched.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

final class UnableToGetInfoToastB implements Runnable {
    final Audio26799 audio;

    UnableToGetInfoToastB(Audio26799 audio26799) {
        audio = audio26799;
    }

    /**
     * Closes dialog 3 and shows a long toast.
     */
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
