/*
 * Cancel handler for a dialog: when the dialog is cancelled rather than dismissed by a button, it
 * clears showingTrackInfo on the Audio26779 screen.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class Audio26779InfoDismissListener
	implements android.content.DialogInterface.OnCancelListener
{
	Audio26779InfoDismissListener(Audio26779 audio26779)
	{
		audio = audio26779;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		audio.showingTrackInfo = false;
	}

	final Audio26779 audio;
}
