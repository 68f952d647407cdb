/*
 * Each run toggles blinkView: VISIBLE (0) when blinkOn, INVISIBLE (4) otherwise, then inverts
 * blinkOn. With no view the flag stays unchanged.
 */
package com.dalvitix.dev2.edoaudiobible;

final class BlinkIndicatorTask implements Runnable {
    final Audio26799 audio;

    BlinkIndicatorTask(Audio26799 audio26799) {
        audio = audio26799;
    }

    public final void run() {
        if (audio.blinkView != null) {
            int n;
            if (audio.blinkOn) {
                n = 0;
            } else {
                n = 4;
            }
            audio.blinkView.setVisibility(n);
            // n is reused as 1 or 0 to store the inverted flag.
            boolean b = audio.blinkOn;
            if (!b) {
                n = 1;
            } else {
                n = 0;
            }
            audio.blinkOn = n != 0;
        }
    }
}
