package com.dalvitix.dev2.edoaudiobible;

/**
 * Updates the seek bar and time label from the player, then reposts progressUpdater after 1000 ms
 * while playing. Once playback stops, the chain ends.
 */
final class ProgressUpdateRunnable2 implements Runnable {
	final Audio26795 audioActivity;
	
	ProgressUpdateRunnable2(Audio26795 audioActivityRef) {
		audioActivity = audioActivityRef;
	}
	
	@Override
	public void run() {
		if (audioActivity.audioService != null) {
			// Check if the seek bar exists
			if (audioActivity.seekBar != null) {
				// Get the current player position
				int progress = audioActivity.audioService.getCurrentPosition();
				// -1 means no position. The bar clamps it to its minimum and the label resets to
				// "0:00".
				if (progress != -1) {
					// Update the seekbar and the text field
					audioActivity.seekBar.setProgress(progress);
					audioActivity.setCurrentTime(Audio26795.formatTime(progress));
				}
				else {
					// Reset the track progress
					audioActivity.seekBar.setProgress(progress);
					audioActivity.setCurrentTime("0:00");
				}

				// If it's playing, post another progress update!
				if (audioActivity.audioService.isPlaying()) {
					audioActivity.seekBar.postDelayed(audioActivity.progressUpdater, 1000L);
				}
			}
			else {
				Audio26795.isPositionTraceOn();
			}
		}
	}
}
