package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

// The dialog dismiss listener
final class DialogDismissListener implements DialogInterface.OnClickListener
{
	final Audio26780 audio;

	DialogDismissListener(Audio26780 aAudio)
	{
		audio = aAudio;
	}

	/**
	 * Any button press clears the flag, whichever button 'which' names.
	 */
	public final void onClick(DialogInterface dialog, int which)
	{
		// Save showing track info
		audio.showingTrackInfo = false;
	}
}
