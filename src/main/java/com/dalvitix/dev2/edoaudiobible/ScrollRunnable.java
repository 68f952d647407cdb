/*
 * Restores the track-info scroll view to the saved vertical offset trackInfoScrollY, always at
 * horizontal offset 0.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

	final Audio26782 activity;
	final ScrollView scrollView;

	ScrollRunnable(Audio26782 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	public final void run() {
		this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}
}
