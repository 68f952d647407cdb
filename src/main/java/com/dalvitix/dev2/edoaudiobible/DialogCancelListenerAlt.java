package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

// The dialog cancel listener
final class DialogCancelListenerAlt implements DialogInterface.OnCancelListener
{
	final Audio26781 audio;
	
	DialogCancelListenerAlt(Audio26781 aAudio)
	{
		audio = aAudio;
	}
	
	/**
	 * Cancelling with back also counts as closing track info.
	 */
	public final void onCancel(DialogInterface dialog)
	{
		// Save showing track info
		audio.showingTrackInfo = false;
	}
}
