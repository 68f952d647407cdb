/*
 * Scrolls the given ScrollView vertically to Audio26791's scrollPosition, reading the value when
 * run rather than when constructed.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class ScrollToLineRunnable26791
  implements Runnable
{
  final Audio26791 audio;
  final ScrollView view;

  ScrollToLineRunnable26791(Audio26791 audio, ScrollView scrollView)
  {
    this.audio = audio;
    this.view = scrollView;
  }

  public final void run()
  {
    this.view.scrollTo(0, this.audio.scrollPosition);
  }
}
