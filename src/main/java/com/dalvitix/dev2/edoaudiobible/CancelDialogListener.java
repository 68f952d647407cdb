/*
 * When the dialog is cancelled, clears the activity's trackInfoVisible flag; nothing else changes.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
	final Audio26794 audioActivity;
	
	CancelDialogListener(Audio26794 audioActivityRef) {
		audioActivity = audioActivityRef;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		audioActivity.trackInfoVisible = false;
	}

}
