package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

/**
 * One blink step: shows or hides playIndicator, then flips showIndicator so successive runs
 * alternate. It does not reschedule itself.
 */
final class BlinkIndicatorRunnable implements Runnable {
	final Audio26795 audioActivity;
	
	BlinkIndicatorRunnable(Audio26795 audioActivityRef) {
		audioActivity = audioActivityRef;
	}
	
	@Override
	public void run() {
		// Check if the play indicator exists
		if (audioActivity.playIndicator != null) {
			// Hide or show the blinking indicator
			if (audioActivity.showIndicator == true) {
				audioActivity.playIndicator.setVisibility(View.VISIBLE);
			}
			else {
				audioActivity.playIndicator.setVisibility(View.INVISIBLE);
			}
			// Mark this for the next cycle
			audioActivity.showIndicator = !audioActivity.showIndicator;
		}
		// Otherwise, do nothing
	}

}
