/*
 * When the dialog is cancelled while trackInfoLoader is set, this cancels the loader with
 * interruption, forgets the pending item and removes dialog 3. With no loader set, it does
 * nothing.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class Audio26779TrackInfoCancelListener
	implements android.content.DialogInterface.OnCancelListener
{
	Audio26779TrackInfoCancelListener(Audio26779 audio26779)
	{
		audio = audio26779;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		if (audio.trackInfoLoader != null)
		{
			audio.trackInfoLoader.cancel(true);
			audio.trackInfoLoader = null;
			audio.trackInfoItem = null;
			audio.removeDialog(3);
		}
	}

	final Audio26779 audio;
}
