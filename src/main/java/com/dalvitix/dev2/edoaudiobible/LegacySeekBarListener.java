package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

/**
 * Moves the playback position as the user drags Audio26802's seek bar, and shows the time under
 * the thumb.
 */
final class LegacySeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	final Audio26802 activity;
	
	LegacySeekBarListener(final Audio26802 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && this.activity.audioService != null) {
			// The service seeks only while it plays this screen's playlist.
			if (this.activity.isPlaylistPlaying()) {
				this.activity.audioService.seekTo(progress);
			}
			
			this.activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	
}
