/*
 * Moves the given ScrollView to the vertical offset in Audio26787's trackInfoScrollY, read at run
 * time; the horizontal offset is always 0.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class ScrollToDescriptionTask implements Runnable 
{

   /* package */ ScrollToDescriptionTask( Audio26787 p_activity, ScrollView p_scroller ) 
   {
      activity = p_activity;
      scrollView = p_scroller;
   }

   public final void run() 
   {
      scrollView.scrollTo( 0, activity.trackInfoScrollY );
   }

   final Audio26787 activity;
   final ScrollView scrollView;
}
