/*
 * Checks that the share action provider lists the apps that resolve a text share intent, in the
 * order they were registered, and starts the chosen one with the same action and text. Two fake
 * apps are registered for the intent in the package manager. The provider's chooser view is
 * attached to an activity, and its expand button opens the popup list.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

	/**
	 * Builds a resolvable app entry with a plain label and an activity class named after its
	 * package; that class name is what the started intent's component is compared with.
	 */
	private static ResolveInfo app(String packageName, String label) {
		ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = label;
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".ShareActivity";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		return info;
	}

	@Test
	public void listsTheAppsForTheShareIntentAndStartsTheChosenOne() {
		About24442 screen = Robolectric.buildActivity(About24442.class).setup().get();
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Listening to Matthew");
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(share, app("com.example.mail", "Mail"));
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(share, app("com.example.chat", "Chat"));

		ShareActionProvider provider = new ShareActionProvider(screen);
		provider.setShareHistoryFileName("share_test_history.xml");
		provider.setShareIntent(share);
		ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
		screen.setContentView(view);
		view.expandButton.performClick();
		// Idling the main looper lets the pending work from the click run before the popup's list
		// is read.
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = view.popup.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Mail", title(list, 0));
		assertEquals("Chat", title(list, 1));

		view.popup.performItemClick(1);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.example.chat.ShareActivity", started.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, started.getAction());
		assertEquals("Listening to Matthew", started.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static String title(ListView list, int position) {
		// Inflates the row fresh, with no view to reuse, and reads its abs__title text.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.abs__title)).getText().toString();
	}
}
