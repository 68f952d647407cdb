/*
 * One tick of Audio26799's progress display. It reads the service position, sets progressBar and
 * the time label, and reposts progressUpdater after 1000 ms while the service plays.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ProgressUpdaterB implements Runnable {
    final Audio26799 audio;

    ProgressUpdaterB(Audio26799 audio26799) {
        audio = audio26799;
    }

    public final void run() {
        if (audio.audioService != null) {
            if (audio.progressBar != null) {
                int i = audio.audioService.getCurrentPosition();
                // A position of -1 shows "0:00" but still passes -1 to setProgress.
                if (i != -1) {
                    audio.progressBar.setProgress(i);
                    String formatTime = TimeFormatter.format(i);
                    audio.setCurrentTimeText(formatTime);
                } else {
                    audio.progressBar.setProgress(i);
                    String s = "0:00";
                    audio.setCurrentTimeText(s);
                }

                if (audio.audioService.isPlaying()) {
                    audio.progressBar.postDelayed(audio.progressUpdater, 1000L);
                }

            } else {
                // Without progressBar nothing is shown or reposted; stopProgressUpdates is called
                // instead.
                Audio26799.stopProgressUpdates();

            }
        }
    }
}
