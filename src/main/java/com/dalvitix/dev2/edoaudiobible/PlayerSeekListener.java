/*
 * Seeks the player while the user drags the seek bar in Audio26781 and mirrors the dragged
 * position in the time label.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {

	final Audio26781 activity;

	PlayerSeekListener(Audio26781 activity) {
		this.activity = activity;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Programmatic setProgress calls arrive with fromUser false, so timer-driven updates never
		// trigger a seek.
		if (!fromUser || this.activity.audioService == null)
			return;
		// The time label still follows the drag when isPlayingThisPlaylist() refuses the seek.
		if (this.activity.isPlayingThisPlaylist())
			this.activity.audioService.seekTo(progress);
		Audio26781.showCurrentTime(this.activity, Audio26781.formatTime(progress));
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
