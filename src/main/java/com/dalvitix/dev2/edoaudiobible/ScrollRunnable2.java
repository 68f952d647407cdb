/*
 * Scrolls the given view to x 0 and the saved trackInfoScrollY, reading the field at run time
 * rather than at construction.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable 
{

   /* package */ ScrollRunnable2( Audio26786 p_activity, ScrollView p_scroller ) 
   {
      activity = p_activity;
      scrollView = p_scroller;
   }

   public final void run() 
   {
      scrollView.scrollTo( 0, activity.trackInfoScrollY );
   }

   final Audio26786 activity;
   final ScrollView scrollView;
}
