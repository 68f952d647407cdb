/*
 * Clears Audio26800.showingTrackInfo when the dialog it listens to is cancelled, undoing the true
 * that the track-info callbacks set before showDialog(2).
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener
{
final Audio26800 audio;

DismissFlagCancelListener(Audio26800 audio)
{
this.audio = audio;
}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
    {
        audio.showingTrackInfo = false;
    }
}
