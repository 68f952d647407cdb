/*
 * Blinks Audio26791's blinkingView: each run sets it visible or invisible according to blinkOn,
 * then flips the flag, so repeated runs alternate its visibility.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

final class BlinkRunnable26791
  implements Runnable
{
  final Audio26791 audio;

  BlinkRunnable26791(Audio26791 audio)
  {
    this.audio = audio;
  }

  public final void run()
  {
    // A null view leaves blinkOn unchanged, so nothing toggles until a view is set.
    if (this.audio.blinkingView != null)
    {
      if (this.audio.blinkOn)
        this.audio.blinkingView.setVisibility(View.VISIBLE);
      else
        this.audio.blinkingView.setVisibility(View.INVISIBLE);
      // Alternate between visible and invisible on each run
      this.audio.blinkOn = !this.audio.blinkOn;
    }
  }
}
