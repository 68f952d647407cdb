/*
 * Launches Facebook26714, checks that its WebView first loads the URL held in a string resource,
 * and checks that the refresh menu item reloads the page exactly once.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Facebook26714Test {

	@Test
	public void loadsItsStartPageAndRefreshReloads() {
		Facebook26714 page = Robolectric.buildActivity(Facebook26714.class).setup().get();
		ShadowWebView webView = shadowOf((WebView) page.findViewById(R.id.webView1));
		assertEquals(page.getString(R.string.Facebook26714_webview_content), webView.getLastLoadedUrl());

		// clickMenuItem goes through the activity's own menu-item handling, so this exercises its
		// refresh branch.
		shadowOf(page).clickMenuItem(R.id.refresh);
		assertEquals(1, webView.getReloadInvocations());
	}
}
