/*
 * Turns user drags on Audio26798's seek bar into service seeks and time-label updates; start and
 * stop of tracking do nothing.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio26798 audio;

    ProgressSeekListener(Audio26798 audio26798) {
        this.audio = audio26798;
    }

    public final void onProgressChanged(SeekBar seekBar, int i, boolean flag) {
        // fromUser false covers setProgress calls such as ProgressUpdater4's ticks, so those never
        // seek; a null service ignores drags entirely.
        if (!flag || audio.audioService == null) {
            return;
        }
        if (audio.isPlayingThisPlaylist()) {
            audio.audioService.seekTo(i);
        }
        // The time label follows the thumb even when isPlayingThisPlaylist refuses the seek.
        String formatTime = TimeFormatter.format(i);
        audio.setCurrentTimeText(formatTime);
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
