package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

final class BlinkRunnable4 implements Runnable {

	final Audio26782 activity;

	BlinkRunnable4(Audio26782 activity) {
		this.activity = activity;
	}

	/**
	 * Each run shows or hides timeCurrentView and then flips the flag, so repeated posting makes it
	 * blink. Without a view, nothing toggles.
	 */
	public final void run() {
		if (activity.timeCurrentView != null) {
			if (this.activity.blinkVisible)
				this.activity.timeCurrentView.setVisibility(View.VISIBLE);
			else
				this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
			this.activity.blinkVisible = !this.activity.blinkVisible;
		}
	}
}
