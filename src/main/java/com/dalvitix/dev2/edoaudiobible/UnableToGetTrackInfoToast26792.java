/*
 * Removes Audio26792's dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

final class UnableToGetTrackInfoToast26792
  implements Runnable
{
  final Audio26792 audio;

  UnableToGetTrackInfoToast26792(Audio26792 audio)
  {
    this.audio = audio;
  }

  public final void run()
  {
    this.audio.removeDialog(3);
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
