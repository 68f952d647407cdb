/*
 * Clears the activity's task and pending item when the progress dialog is cancelled, then removes
 * dialog 3.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

/**
 * Cancelling Audio26802's "getting track info" dialog stops the running lookup.
 */
final class LegacyTrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio26802 activity;
	
	LegacyTrackInfoProgressCancelListener(final Audio26802 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(final DialogInterface dialog) {
		// With no task set, nothing is cleared and dialog 3 is not removed here.
		if (this.activity.trackInfoTask != null) {
			this.activity.trackInfoTask.cancel(true);
			this.activity.trackInfoTask = null;
			this.activity.pendingTrackInfoItem = null;
			this.activity.removeDialog(3);
		}
	}
	
}
