package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

/**
 * Posted when Audio26802's "getting track info" dialog has no item to look up: the dialog closes
 * and a toast says the track info could not be had.
 */
final class TrackInfoMissingNotifier implements Runnable {
	
	final Audio26802 activity;
	
	TrackInfoMissingNotifier(final Audio26802 activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
