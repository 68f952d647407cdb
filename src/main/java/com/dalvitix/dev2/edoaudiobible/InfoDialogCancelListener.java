/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example with the back key.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class InfoDialogCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio26801 activity;
	
	InfoDialogCancelListener(final Audio26801 audio26801) {
		this.activity = audio26801;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.showingTrackInfo = false;
	}
}
