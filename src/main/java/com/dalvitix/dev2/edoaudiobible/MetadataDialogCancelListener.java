/*
 * When its dialog is cancelled, interrupts and cancels the activity's infoTask, clears it and
 * pendingItem, and removes dialog 3; it does nothing when infoTask is null.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class MetadataDialogCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio26801 activity;
	
	MetadataDialogCancelListener(final Audio26801 audio26801) {
		this.activity = audio26801;
	}
	
	@Override
	public void onCancel(final DialogInterface dialog) {
		if (this.activity.infoTask == null) {
			return;
		}
		
		this.activity.infoTask.cancel(true);
		this.activity.infoTask = null;
		this.activity.pendingItem = null;
		this.activity.removeDialog(3);
	}
}
