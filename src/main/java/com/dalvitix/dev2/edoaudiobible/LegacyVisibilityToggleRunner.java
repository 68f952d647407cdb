/*
 * Each run shows currentTimeView when autoExpandEnabled is true and hides it otherwise, then flips
 * the flag, so repeated runs alternate. A null view leaves the flag unchanged.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

final class LegacyVisibilityToggleRunner implements Runnable {
	
	final Audio26802 activity;
	
	LegacyVisibilityToggleRunner(final Audio26802 activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (this.activity.currentTimeView != null) {
			if (this.activity.autoExpandEnabled == true) {
				this.activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			this.activity.autoExpandEnabled = (this.activity.autoExpandEnabled == true) ? false : true;
		}
	}
	
}
