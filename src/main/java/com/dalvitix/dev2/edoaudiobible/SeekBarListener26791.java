/*
 * Seeks the playback service when the user drags Audio26791's seek bar and updates the position
 * text; changes with fromUser false are ignored.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.SeekBar;

final class SeekBarListener26791
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio26791 audio;

  SeekBarListener26791(Audio26791 audio)
  {
    this.audio = audio;
  }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((fromUser) && (this.audio.audioService != null))
    {
      // The position text follows the drag even when the item is not seekable.
      if (this.audio.isSeekable())
        this.audio.audioService.seekTo(progress);
      this.audio.setPositionText(Audio26791.formatTime(progress));
    }
  }

  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
