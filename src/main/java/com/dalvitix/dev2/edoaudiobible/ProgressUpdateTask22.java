/*
 * Refreshes Audio26784's seek bar and current time from the player position. It reposts the
 * activity's seekUpdater every second only while playing, so a pause, a stop or a missing service
 * ends the loop.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ProgressUpdateTask22 implements Runnable {
    final Audio26784 activity;

    ProgressUpdateTask22(Audio26784 audio26784) {
        this.activity = audio26784;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getCurrentPosition();
                // -1 from getCurrentPosition means there is no position: the time text falls back
                // to 0:00 and is not formatted.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
                }
            } else {
                // No seek bar means no repost, so updates stop until something posts the task
                // again.
                Audio26784.isPositionTraceOn();
            }
        }
    }
}
