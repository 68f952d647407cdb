/*
 * Turns user drags of Audio26783's seek bar into seeks. Only changes flagged fromUser count, so
 * programmatic setProgress calls from the progress task never seek. The player seeks only when it
 * is playing this screen's playlist, but the time text follows the thumb either way.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class SeekBarChangeListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio26783 activity;

    SeekBarChangeListener2(Audio26783 audio26783) {
        this.activity = audio26783;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingThisPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            // The label is updated even when no seek happens, so it always shows where the thumb
            // is.
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
