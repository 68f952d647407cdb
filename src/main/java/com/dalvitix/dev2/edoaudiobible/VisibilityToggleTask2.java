package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

/* Shows or hides the blinking view, alternating on every run. */
final class VisibilityToggleTask2 implements Runnable {
    final Audio26784 activity;

    VisibilityToggleTask2(Audio26784 audio26784) {
        this.activity = audio26784;
    }

    @Override
    public final void run() {
        // The view is shown when the flag is true, then the flag flips. A null view leaves the
        // flag unchanged.
        boolean nextVisible = true;
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                // INVISIBLE, not GONE: the view keeps its layout space while hidden.
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (this.activity.blinkVisible) {
                nextVisible = false;
            }
            this.activity.blinkVisible = nextVisible;
        }
    }
}
