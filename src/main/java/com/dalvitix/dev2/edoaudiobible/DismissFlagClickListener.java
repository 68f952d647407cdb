/*
 * Clears Audio26800.showingTrackInfo on any button click in its dialog, whatever the which value;
 * with the cancel listener, both ways out reset the flag.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DismissFlagClickListener implements android.content.DialogInterface.OnClickListener
{
final Audio26800 audio;

DismissFlagClickListener(Audio26800 audio)
{
this.audio = audio;
}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which)
    {
        audio.showingTrackInfo = false;
    }
}
