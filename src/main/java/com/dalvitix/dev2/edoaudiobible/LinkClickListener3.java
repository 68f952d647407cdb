/*
 * Opens a fixed URL through About24442.openUrl when the view is clicked; the URL is set once, at
 * construction.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

final class LinkClickListener3 implements View.OnClickListener {

	final About24442 about;
	final String url;

	LinkClickListener3(About24442 about, String url) {
		this.about = about;
		this.url = url;
	}

	@Override
	public final void onClick(View v) {
		this.about.openUrl(this.url);
	}
}
