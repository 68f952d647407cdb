package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

// The dialog dismiss listener
final class DialogDismissListenerAlt implements DialogInterface.OnClickListener
{
	final Audio26781 audio;

	DialogDismissListenerAlt(Audio26781 aAudio)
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
