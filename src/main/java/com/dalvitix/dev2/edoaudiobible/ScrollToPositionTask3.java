/*
 * Scrolls the given ScrollView to Audio26783's saved trackInfoScrollY, with x fixed at 0. As a
 * Runnable it can be posted so the scroll happens after the view is laid out.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable {
    final Audio26783 activity;
    final ScrollView scrollView;

    ScrollToPositionTask3(Audio26783 audio26783, ScrollView scrollView) {
        this.activity = audio26783;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
