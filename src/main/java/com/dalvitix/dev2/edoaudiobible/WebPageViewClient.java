/*
 * Keeps the screen's loading flag in step with the WebView. When a page starts, the flag is set
 * and the progress is shown. When it finishes, the flag is cleared and the progress is hidden.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the refresh item's spinner while a page loads.
 */
final class WebPageViewClient extends WebViewClient
{
	final Facebook26714 page;

	WebPageViewClient(Facebook26714 facebook26714, byte b)
	{
		page = facebook26714;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		page.loading = true;
		page.showProgress();
	}

	@Override
	public final void onPageFinished(WebView view, String url)
	{
		page.loading = false;
		page.hideProgress();
	}
}
