package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class DialogDismissListener2 implements DialogInterface.OnCancelListener {

	final Audio26782 activity;

	DialogDismissListener2(Audio26782 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface which) {
		// Cancelling the info dialog clears showingTrackInfo, the same as pressing OK.
		this.activity.showingTrackInfo = false;
	}
}
