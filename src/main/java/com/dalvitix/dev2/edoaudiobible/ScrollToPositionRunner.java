/*
 * Scrolls the given ScrollView to x 0 and to the activity's trackInfoScrollY, read when run rather
 * than when constructed.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionRunner implements Runnable {
	
	final Audio26801	activity;
	
	final ScrollView	scrollView;
	
	ScrollToPositionRunner(final Audio26801 audio26801, final ScrollView scrollView) {
		this.activity = audio26801;
		this.scrollView = scrollView;
	}
	
	@Override
	public void run() {
		this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}
}
