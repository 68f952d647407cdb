/*
 * Must run on the UI thread because it removes dialog 3 and shows a Toast; it tells the user that
 * track info could not be retrieved.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable
{
    final Radio33280 activity;

    ErrorToastRunnable(Radio33280 radioactivity)
    {
        activity = radioactivity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // Closes dialog 3 and shows a long toast.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
