package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

	final Audio26782 activity;

	DialogOkListener(Audio26782 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// OK clears trackInfoShown, the same as cancelling the dialog.
		this.activity.trackInfoShown = false;
	}
}
