/*
 * Answers each geolocation prompt from the page with the screen's geolocationEnabled flag; the
 * last argument, false, tells the WebView not to remember the answer, so every later request asks
 * again.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * Answers the page's location requests with the screen's geolocationEnabled setting.
 */
final class WebPageChromeClient extends WebChromeClient
{
	final Facebook26714 page;

	WebPageChromeClient(Facebook26714 facebook26714, byte b)
	{
		page = facebook26714;
	}

	@Override
	public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
	{
		callback.invoke(origin, page.geolocationEnabled, false);
	}
}
