/*
 * Sets up the about screen: inflates its layout, attaches one listener per link view, each built
 * from the activity and that link's string resource, and installs the shared list navigation with
 * this screen's entry selected. openUrl starts an ACTION_VIEW intent for a URL string. onStart
 * selects the entry again, and onStop closes what onStart opened, pairing the ActivityTracker and
 * Analytics calls across the two.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The about page: its text and five links, each opened by the app that views its URL.
 */
public class About24442 extends SherlockActivity {

	/**
	 * Index of this class in ActionBarHelper's entries, or -1 until onCreate looks it up.
	 * About24442 is the last of the 31 entries, so it becomes 30.
	 */
	int navigationMode = -1;
	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about24442);
		Analytics.initialize(this);
		navigationMode = ActionBarHelper.getNavigationMode(this);

		ActionBar actionBar = getSupportActionBar();
		// Without an action bar the navigation list is skipped, but the link wiring below still
		// runs.
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.setUpNavigation(this, actionBar, navigationMode);
		}

		findViewById(R.id.about_link1).setOnClickListener(new AboutLinkClickListener(this, getString(R.string.About24442_link1)));
		findViewById(R.id.about_link2).setOnClickListener(new LinkClickListener(this, getString(R.string.About24442_link2)));
		findViewById(R.id.about_link3).setOnClickListener(new LinkClickListener2(this, getString(R.string.About24442_link3)));
		findViewById(R.id.about_link4).setOnClickListener(new LinkClickListener3(this, getString(R.string.About24442_link4)));
		findViewById(R.id.about_link5).setOnClickListener(new LinkClickListener4(this, getString(R.string.About24442_link5)));

		ActivityInitializer.initialize(this);
	}

	final void openUrl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBarHelper.inflateCommonMenu(getSupportMenuInflater(), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The helper handles Up, email and about, and anything else falls through to the
		// superclass.
		return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onActivityStarted(this);
		ActionBarHelper.applyNavigationMode(getSupportActionBar(), navigationMode);
		Analytics.startSession(this, "About");
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStopped(this);
		Analytics.endSession(this);
	}
}
