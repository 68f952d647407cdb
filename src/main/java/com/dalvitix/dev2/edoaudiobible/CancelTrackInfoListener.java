/*
 * On cancel, only acts if trackInfoTask exists. It cancels that task with interruption, runs
 * clearInfoRequest and then finishInfoRequest, and removes dialog 3.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class CancelTrackInfoListener implements DialogInterface.OnCancelListener {
	final Audio26794 audioActivity;
	
	CancelTrackInfoListener(Audio26794 audioActivityRef) {
		audioActivity = audioActivityRef;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (audioActivity.trackInfoTask != null) {
			audioActivity.trackInfoTask.cancel(true);
			audioActivity.clearInfoRequest();
			audioActivity.finishInfoRequest();
			audioActivity.removeDialog(3);
		}
	}

}
