/*
 * On every click, passes the URL fixed at construction to About24442.openUrl; the clicked view
 * itself is ignored.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

final class LinkClickListener2 implements View.OnClickListener
{
	private final About24442 about;
	private final String url;

	LinkClickListener2(About24442 about, String url)
	{
		this.about = about;
		this.url = url;
	}

	public void onClick(View v)
	{
		about.openUrl(url);
	}
}
