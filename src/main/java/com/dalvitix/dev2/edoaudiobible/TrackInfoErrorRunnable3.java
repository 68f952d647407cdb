package com.dalvitix.dev2.edoaudiobible;

import android.widget.Toast;

/**
 * Failure path of the track info lookup: removes dialog 3 and leaves the info popup hidden.
 */
final class TrackInfoErrorRunnable3 implements Runnable {
	final Audio26794 audioActivity;

	TrackInfoErrorRunnable3(Audio26794 audioActivityRef) {
		audioActivity = audioActivityRef;
	}

	@Override
	public void run() {
		audioActivity.removeDialog(3);
		// Show a toast that we weren't able to get the track info
		Toast.makeText(audioActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
