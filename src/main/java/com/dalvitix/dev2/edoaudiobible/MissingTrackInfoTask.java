package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

/**
 * Drops dialog 3 and reports the failure in a toast.
 */
final class MissingTrackInfoTask implements Runnable 
{

   /* package */ MissingTrackInfoTask( Audio26787 p_activity ) 
   {
      activity = p_activity;
   }

   public final void run() 
   {
      activity.removeDialog( 3 );
      // A duration of 1 is Toast.LENGTH_LONG.
      Toast.makeText( activity, R.string.unable_to_get_track_info, 1 ).show();
   }

   final Audio26787 activity;
}
