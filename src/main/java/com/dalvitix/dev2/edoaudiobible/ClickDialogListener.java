/*
 * Any click on the dialog, whatever its which value, clears the activity's trackInfoVisible flag.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class ClickDialogListener implements DialogInterface.OnClickListener {
	final Audio26794 audioActivity;
	
	ClickDialogListener(Audio26794 audioActivityRef) {
		audioActivity = audioActivityRef;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		audioActivity.trackInfoVisible = false;
	}
}
