/*
 * Seeks the player while the user drags the seek bar in Audio26782 and shows the dragged position
 * in the time label.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class TrackSeekListener implements SeekBar.OnSeekBarChangeListener {

	final Audio26782 activity;

	TrackSeekListener(Audio26782 activity) {
		this.activity = activity;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags pass this check; setProgress from the progress timer reports fromUser
		// false and so cannot cause a seek.
		if (!fromUser || this.activity.audioService == null)
			return;
		// The time label still follows the drag when isPlayingPlaylist() refuses the seek.
		if (this.activity.isPlayingPlaylist())
			this.activity.audioService.seekTo(progress);
		Audio26782.showCurrentTime(this.activity, Audio26782.formatTime(progress));
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
