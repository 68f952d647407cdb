package com.dalvitix.dev2.edoaudiobible;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * The WebView cannot download, so a download link is handed to the app that views its URL.
 */
final class WebPageDownloadListener implements DownloadListener
{
	final Facebook26714 page;

	WebPageDownloadListener(Facebook26714 facebook26714)
	{
		page = facebook26714;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
	{
		page.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
