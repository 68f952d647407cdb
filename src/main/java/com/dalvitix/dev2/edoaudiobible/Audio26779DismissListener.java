/*
 * Button handler for a dialog: a click on any button, whatever index i holds, clears
 * showingTrackInfo on the Audio26779 screen.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class Audio26779DismissListener
	implements android.content.DialogInterface.OnClickListener
{
	Audio26779DismissListener(Audio26779 audio26779)
	{
		audio = audio26779;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		audio.showingTrackInfo = false;
	}

	final Audio26779 audio;
}
