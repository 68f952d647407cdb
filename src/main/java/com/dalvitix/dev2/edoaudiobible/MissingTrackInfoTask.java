/*
 * Runnable that removes Audio26787's dialog 3 and shows the unable_to_get_track_info string as a
 * long toast.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

final class MissingTrackInfoTask implements Runnable 
{

   /* package */ MissingTrackInfoTask( Audio26787 p_activity ) 
   {
      activity = p_activity;
   }

   public final void run() 
   {
      activity.removeDialog( 3 );
      Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
   }

   final Audio26787 activity;
}
