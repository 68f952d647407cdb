/*
 * Refreshes Audio26783's seek bar and time text from the player position. While the player is
 * playing, it reposts the activity's progressUpdater one second later, so the loop ends on its own
 * once playback stops or the service is gone.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ProgressUpdateTask2 implements Runnable {
    final Audio26783 activity;

    ProgressUpdateTask2(Audio26783 audio26783) {
        this.activity = audio26783;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getCurrentPosition();
                // A position of -1 means there is no position; the bar is set from it as well, and
                // the time shows 0:00 instead of a formatted value.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            } else {
                // With no seek bar, nothing is reposted, so the one-second loop stops here.
                Audio26783.isPositionTraceOn();
            }
        }
    }
}
