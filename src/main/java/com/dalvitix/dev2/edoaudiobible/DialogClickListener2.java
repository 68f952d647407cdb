/*
 * Clears Audio26793's showingTrackInfo flag on any dialog button click; the button index is
 * ignored.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener
{
	final Audio26793 audio;
	
	DialogClickListener2(Audio26793 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		audio.showingTrackInfo = false;
	}
}
