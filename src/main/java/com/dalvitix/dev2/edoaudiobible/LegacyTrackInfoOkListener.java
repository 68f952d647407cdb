package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

/**
 * The OK button of Audio26802's track-info dialog: the dialog is no longer showing.
 */
final class LegacyTrackInfoOkListener implements DialogInterface.OnClickListener {
	
	final Audio26802 activity;
	
	LegacyTrackInfoOkListener(final Audio26802 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.showingTrackInfo = false;
	}
	
}
