/*
 * Closes dialog 3 and shows a long toast saying track info is unavailable; dialog 2 is not opened.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

final class UnableToGetInfoRunnable2 implements Runnable {

	final Audio26782 activity;

	UnableToGetInfoRunnable2(Audio26782 activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
