/*
 * Scrolls the track-info view to the saved vertical offset of the activity. trackInfoScrollY is
 * read when run executes, not at construction.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class ScrollViewRunnable2 implements Runnable {
   final Audio26803 activity;
   final ScrollView view;

   ScrollViewRunnable2(Audio26803 audio, ScrollView scrollView) {
      this.activity = audio;
      this.view = scrollView;
   }

   public final void run() {
      this.view.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
