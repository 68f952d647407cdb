/*
 * Copies the audio service's position into the seek bar and time text of Audio26801. It reposts
 * progressRunnable after 1000 ms only while the service reports playing, so the loop ends when
 * playback stops. With no service it does nothing; with no seek bar it calls refreshState instead.
 */
package com.dalvitix.dev2.edoaudiobible;

final class PlaybackProgressRunner implements Runnable {
	
	final Audio26801 activity;
	
	PlaybackProgressRunner(final Audio26801 activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (this.activity.audioService == null) {
			return;
		}
		
		if (this.activity.seekBar == null) {
			this.activity.refreshState();
			
			return;
		}
		
		final int position = this.activity.audioService.getCurrentPosition();
		
		// A position of -1 still goes to the seek bar, but the time text shows 0:00.
		if (position != -1) {
			this.activity.seekBar.setProgress(position);
			this.activity.setCurrentTime(TimeFormatter.format(position));
		} else {
			this.activity.seekBar.setProgress(position);
			this.activity.setCurrentTime("0:00");
		}
		
		if (this.activity.audioService.isPlaying() == true) {
			this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
		}
	}
	
}
