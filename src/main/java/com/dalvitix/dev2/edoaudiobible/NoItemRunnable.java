package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

/**
 * Posted when Radio32296's "getting track info" dialog has no track to look up: closes it and says
 * so (written like Radio33280's ErrorToastRunnable).
 */
final class NoItemRunnable implements Runnable
{
    final Radio32296 radio;

    NoItemRunnable(Radio32296 radio32296)
    {
        radio = radio32296;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
