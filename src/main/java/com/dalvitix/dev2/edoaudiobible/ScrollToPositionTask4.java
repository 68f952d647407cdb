package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionTask4 implements Runnable {
    final Audio26798 audio;
    final ScrollView scrollView;

    ScrollToPositionTask4(Audio26798 audio26798, ScrollView view) {
        this.audio = audio26798;
        scrollView = view;
    }

    /**
     * Reads trackInfoScrollY when it runs, not when posted; x is always 0.
     */
    public final void run() {
        scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
