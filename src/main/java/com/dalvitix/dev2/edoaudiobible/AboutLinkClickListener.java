/*
 * Click listener that hands the URL fixed at construction to About24442.openUrl whenever its view
 * is clicked.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

final class AboutLinkClickListener implements View.OnClickListener
{
	final About24442 about;
	final String url;

	AboutLinkClickListener(About24442 aAbout, String aUrl)
	{
		about = aAbout;
		url = aUrl;
	}

	public final void onClick(View view )
	{
		about.openUrl(this.url);
	}
}
