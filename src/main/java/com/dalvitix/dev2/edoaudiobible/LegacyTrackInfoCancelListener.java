package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

/**
 * Cancelling Audio26802's track-info dialog, for example with the back key: the dialog is no
 * longer showing.
 */
final class LegacyTrackInfoCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio26802 activity;
	
	LegacyTrackInfoCancelListener(final Audio26802 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.showingTrackInfo = false;
	}
	
}
