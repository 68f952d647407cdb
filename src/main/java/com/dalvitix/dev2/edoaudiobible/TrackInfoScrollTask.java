/*
 * Restores the track info ScrollView's vertical position. trackInfoScrollY is read when run()
 * executes, not when the task is built.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class TrackInfoScrollTask implements Runnable {
    final Audio26784 activity;
    final ScrollView scrollView;

    TrackInfoScrollTask(Audio26784 audio26784, ScrollView scrollView) {
        this.activity = audio26784;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Restores only the vertical offset; x is always 0.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
