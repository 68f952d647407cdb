/*
 * On dialog cancel, it cancels any running info task with interruption, clears infoTask and
 * trackInfoItem, and removes dialog 3; without a task nothing happens.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener
{
	final Audio26793 audio;
	
	DownloadCancelListener(Audio26793 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (audio.infoTask != null)
		{
			audio.infoTask.cancel(true);
			audio.infoTask = null;
			audio.trackInfoItem = null;
			audio.removeDialog(3);
		}
	}
}
