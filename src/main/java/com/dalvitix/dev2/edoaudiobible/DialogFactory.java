package com.dalvitix.dev2.edoaudiobible;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.Log;

/**
 * Stand-in for the outside service's start-up dialog, every screen's managed dialog 0 (a
 * "loading, please wait" spinner), which cannot be had here. ActivityInitializer never shows it.
 */
public final class DialogFactory
{
	private static final String TAG = "DialogFactory";

	public static Dialog createDialog(Activity activity)
	{
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setIndeterminate(true);
		return dialog;
	}

	public static void prepareDialog(Dialog dialog)
	{
		Log.d(TAG, "prepareDialog " + dialog);
	}
}
