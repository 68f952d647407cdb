/*
 * Builds the About screen through its whole lifecycle with Robolectric, clicks its third link
 * view, and checks that the click starts a VIEW intent whose data string equals the URL kept in
 * the matching string resource.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class About24442Test {

	@Test
	public void linkOpensItsUrl() {
		About24442 about = Robolectric.buildActivity(About24442.class).setup().get();
		about.findViewById(R.id.about_link3).performClick();

		Intent started = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(about.getString(R.string.About24442_link3), started.getDataString());
	}
}
