/*
 * Scrolls the given view to x 0 and the activity's scrollPosition. The position is read when run,
 * not when the runnable is built.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
	final Audio26794 audioActivity;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable2(Audio26794 audioActivityRef, ScrollView scrollViewRef) {
		audioActivity = audioActivityRef;
		scrollView = scrollViewRef;
	}
	
	@Override
	public void run() {
		scrollView.scrollTo(0, audioActivity.scrollPosition);
	}
}
