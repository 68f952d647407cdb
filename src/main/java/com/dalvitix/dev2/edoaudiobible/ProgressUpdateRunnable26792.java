/*
 * Refreshes the seek bar and position text from the playback service, and while the service
 * reports playing it reposts the screen's progressUpdater after 1000 ms, so updates stop once
 * playback stops.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ProgressUpdateRunnable26792
  implements Runnable
{
  final Audio26792 audio;

  ProgressUpdateRunnable26792(Audio26792 audio)
  {
    this.audio = audio;
  }

  public final void run()
  {
    if (this.audio.audioService != null)
    {
      if (this.audio.seekBar != null)
      {
        int i = this.audio.audioService.getCurrentPosition();
        // A position of -1 is shown as 0:00.
        if (i != -1)
        {
          this.audio.seekBar.setProgress(i);
          this.audio.setPositionText(Audio26792.formatTime(i));
        }
        else
        {
          this.audio.seekBar.setProgress(i);
          this.audio.setPositionText("0:00");
        }
        if (this.audio.audioService.isPlaying())
          this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
      }
      else
      {
        Audio26792.refreshControls();
      }
    }
  }
}
