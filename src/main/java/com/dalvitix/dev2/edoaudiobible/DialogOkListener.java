package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

	final Audio26782 activity;

	DialogOkListener(Audio26782 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// OK clears showingTrackInfo, the same as cancelling the dialog.
		this.activity.showingTrackInfo = false;
	}
}
