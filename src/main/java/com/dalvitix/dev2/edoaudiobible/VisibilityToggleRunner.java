/*
 * Each run shows timeCurrent when autoRefresh is true and hides it otherwise, then flips the flag,
 * so repeated runs alternate. A null view leaves the flag unchanged.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

final class VisibilityToggleRunner implements Runnable {
	
	final Audio26801 activity;
	
	VisibilityToggleRunner(final Audio26801 activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (this.activity.timeCurrent != null) {
			if (this.activity.autoRefresh == true) {
				this.activity.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				this.activity.timeCurrent.setVisibility(View.INVISIBLE);
			}
			
			this.activity.autoRefresh = (this.activity.autoRefresh == true) ? false : true;
		}
	}
	
}
