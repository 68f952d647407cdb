/*
 * Runs once per second while the player is playing, moving the seek bar to the service's position
 * and showing that time. A position of -1 shows "0:00".
 */
package com.dalvitix.dev2.edoaudiobible;

final class ProgressUpdateRunnable implements Runnable {

	final Audio26782 activity;

	ProgressUpdateRunnable(Audio26782 activity) {
		this.activity = activity;
	}

	public final void run() {
		if (this.activity.audioService == null)
			return;
		if (this.activity.seekBar != null) {
			int position = this.activity.audioService.getCurrentPosition();
			if (position != -1) {
				this.activity.seekBar.setProgress(position);
				Audio26782.showCurrentTime(this.activity, Audio26782.formatTime(position));
			} else {
				this.activity.seekBar.setProgress(position);
				Audio26782.showCurrentTime(this.activity, "0:00");
			}
			// The runnable reposts itself through activity.progressUpdater only while playing, so
			// pausing ends the loop until something posts it again.
			if (this.activity.audioService.isPlaying())
				this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
		} else {
			Audio26782.isPositionTraceOn();
		}
	}
}
