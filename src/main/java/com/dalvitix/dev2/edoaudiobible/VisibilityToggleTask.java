package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

/* Shows or hides the blinking view, alternating on every run. */
final class VisibilityToggleTask implements Runnable {
    final Audio26783 activity;

    VisibilityToggleTask(Audio26783 audio26783) {
        this.activity = audio26783;
    }

    @Override
    public final void run() {
        // The view is shown when the flag is true, then the flag flips. A null view leaves the
        // flag as it was, so blinking resumes in the same phase.
        boolean nextVisible = true;
        if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                // INVISIBLE keeps the view's layout space, so the blink does not shift its
                // neighbours.
                this.activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }
            if (this.activity.blinkVisible) {
                nextVisible = false;
            }
            this.activity.blinkVisible = nextVisible;
        }
    }
}
