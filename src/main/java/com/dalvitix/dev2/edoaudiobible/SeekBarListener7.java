/*
 * Turns user moves of the seek bar into seeks on the audio service plus a new time label; changes
 * made from code are ignored. The seek happens only while the activity is playing this playlist,
 * but the label updates either way.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class SeekBarListener7 implements SeekBar.OnSeekBarChangeListener {
	
	final Audio26801 activity;
	
	SeekBarListener7(final Audio26801 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if ((fromUser == true) && (this.activity.audioService != null)) {
			if (this.activity.isPlayingThisPlaylist() == true) {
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
