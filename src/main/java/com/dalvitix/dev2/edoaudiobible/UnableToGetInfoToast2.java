/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string; pendingItem
 * and infoTask are left as they are.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

final class UnableToGetInfoToast2 implements Runnable {
	
	final Audio26801 activity;
	
	UnableToGetInfoToast2(final Audio26801 audio26801) {
		this.activity = audio26801;
	}
	
	@Override
	public void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
