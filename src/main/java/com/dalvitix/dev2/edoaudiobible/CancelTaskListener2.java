/*
 * Runs when the track-info wait dialog is cancelled. It cancels the running info task with
 * interruption, clears the task and the pending item, and removes dialog 3. It does nothing when
 * no task is set.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {

	final Audio26782 activity;

	CancelTaskListener2(Audio26782 activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialogInterface) {
		if (this.activity.trackInfoTask != null) {
			this.activity.trackInfoTask.cancel(true);
			Audio26782.clearTrackInfoTask(this.activity);
			Audio26782.clearPendingTrackItem(this.activity);
			this.activity.removeDialog(3);
		}
	}
}
