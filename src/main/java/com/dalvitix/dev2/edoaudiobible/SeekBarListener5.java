/*
 * Seeks only for user drags, ignoring progress set from code; with no audioService, nothing
 * happens.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener {
	final Audio26794 audioActivity;
	
	SeekBarListener5(Audio26794 audioActivityRef) {
		audioActivity = audioActivityRef;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Traverse the current track to the new position
			if (audioActivity.audioService != null) {
				// With seeking disabled, the time text still follows the drag while playback stays
				// where it is.
				if (audioActivity.isSeekEnabled()) {
					audioActivity.audioService.seekTo(progress);
				}
				audioActivity.setTimeText(Audio26794.formatTime(progress));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
