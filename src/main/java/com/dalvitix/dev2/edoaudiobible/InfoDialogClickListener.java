/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked; which button it was is ignored.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class InfoDialogClickListener implements DialogInterface.OnClickListener {
	
	final Audio26801 activity;
	
	InfoDialogClickListener(final Audio26801 audio26801) {
		this.activity = audio26801;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.showingTrackInfo = false;
	}
}
