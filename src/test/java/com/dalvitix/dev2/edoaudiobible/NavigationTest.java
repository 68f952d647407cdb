/*
 * Drives the action bar's list navigation. Positions are looked up by title in the
 * navigation_titles array. Selecting an entry makes the screen start the matching activity, or an
 * email chooser. Up from About restarts Audio26775 with CLEAR_TOP. Each test idles the main looper
 * before reading the started intents.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/** An entry's place in the list, found by its title. */
	private static int entry(String title) {
		return Arrays.asList(RuntimeEnvironment.getApplication().getResources()
				.getStringArray(R.array.navigation_titles)).indexOf(title);
	}

	/**
	 * Looked up by title at class load, so the tests follow the array's order rather than fixed
	 * positions.
	 */
	private static final int FACEBOOK = entry("Facebook"), EMAIL = entry("Email"), ABOUT = entry("About");

	@Test
	public void choosingAnEntryStartsItsScreen() {
		Facebook26714 page = Robolectric.buildActivity(Facebook26714.class).setup().get();
		page.getSupportActionBar().setSelectedNavigationItem(ABOUT);
		// Idle so that any posted navigation work runs before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(About24442.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void emailEntrySendsTheEmailAndKeepsTheScreenSelected() {
		Facebook26714 page = Robolectric.buildActivity(Facebook26714.class).setup().get();
		ActionBar actionBar = page.getSupportActionBar();
		actionBar.setSelectedNavigationItem(EMAIL);
		shadowOf(Looper.getMainLooper()).idle();

		// Email opens no screen of its own: it wraps an ACTION_SENDTO mailto intent in a chooser,
		// with the address, subject and text taken from string resources.
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:" + page.getString(R.string.Email8725_address), email.getDataString());
		assertArrayEquals(new String[] { page.getString(R.string.Email8725_address) }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(page.getString(R.string.Email8725_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(page.getString(R.string.Email8725_text), email.getStringExtra(Intent.EXTRA_TEXT));
		// After the email is handed off, the selection is expected back on the Facebook entry, the
		// screen already showing.
		assertEquals(FACEBOOK, actionBar.getSelectedNavigationIndex());
	}

	@Test
	public void upGoesToTheFirstEntry() {
		About24442 about = Robolectric.buildActivity(About24442.class).setup().get();
		shadowOf(about).clickMenuItem(android.R.id.home);

		Intent started = shadowOf(about).getNextStartedActivity();
		assertEquals(Audio26775.class.getName(), started.getComponent().getClassName());
		// The flags are masked, so only CLEAR_TOP is checked and other flags may be set as well.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
