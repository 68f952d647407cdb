/*
 * One tick of Audio26798's progress display. It reads the service position, moves the seek bar and
 * time label, and reposts progressUpdater after 1000 ms only while playing. Once playback stops,
 * the chain ends.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ProgressUpdater4 implements Runnable {
    final Audio26798 audio;

    ProgressUpdater4(Audio26798 audio26798) {
        audio = audio26798;
    }

    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int i = audio.audioService.getCurrentPosition();
                // A position of -1 shows "0:00" but still passes -1 to setProgress.
                if (i != -1) {
                    audio.seekBar.setProgress(i);
                    String formatTime = TimeFormatter.format(i);
                    audio.setCurrentTimeText(formatTime);
                } else {
                    audio.seekBar.setProgress(i);
                    String s = "0:00";
                    audio.setCurrentTimeText(s);
                }

                if (audio.audioService.isPlaying()) {
                    // Reposts the runnable held in progressUpdater, not necessarily this instance.
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }

            } else {
                Audio26798.isPositionTraceOn();

            }
        }
    }
}
