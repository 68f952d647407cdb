package com.dalvitix.dev2.edoaudiobible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar's list navigation over every entry, in id order, and the options menu common to
 * all screens. Each screen finds its own entry with getNavigationMode, installs the list with
 * setUpNavigation and selects its entry again in onStart with applyNavigationMode.
 */
public final class ActionBarHelper
{
	/**
	 * The entries in id order; R.array.navigation_titles holds their titles in the same order. Email8725
	 * is an action, not a screen.
	 */
	private static final Class[] ENTRIES = {
		Audio26775.class,
		Audio26777.class,
		Audio26778.class,
		Audio26779.class,
		Audio26780.class,
		Audio26781.class,
		Audio26782.class,
		Audio26783.class,
		Audio26784.class,
		Audio26785.class,
		Audio26786.class,
		Audio26787.class,
		Audio26791.class,
		Audio26792.class,
		Audio26793.class,
		Audio26794.class,
		Audio26795.class,
		Audio26796.class,
		Audio26797.class,
		Audio26798.class,
		Audio26799.class,
		Audio26800.class,
		Audio26801.class,
		Audio26802.class,
		Audio26803.class,
		Audio26804.class,
		Radio32296.class,
		Radio33280.class,
		Facebook26714.class,
		Email8725.class,
		About24442.class,
	};

	/** The index of the context's own entry, or -1 when it has none. */
	public static int getNavigationMode(Context context)
	{
		for (int i = 0; i < ENTRIES.length; i++) {
			if (ENTRIES[i] == context.getClass()) {
				return i;
			}
		}
		return -1;
	}

	public static void setupActionBar(ActionBar actionBar, boolean showTitle, boolean homeAsUp)
	{
		actionBar.setDisplayShowTitleEnabled(showTitle);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/** Shows the entries as the action bar's list and selects the screen's own entry. */
	public static void setUpNavigation(Activity activity, ActionBar actionBar, int index)
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(actionBar.getThemedContext(),
				R.layout.sherlock_spinner_item, activity.getResources().getStringArray(R.array.navigation_titles));
		adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(adapter, new NavigationListener(activity, actionBar, index));
		actionBar.setSelectedNavigationItem(index);
	}

	/** Selects the screen's own entry again, as the list still shows the entry last chosen. */
	public static void applyNavigationMode(ActionBar actionBar, int index)
	{
		actionBar.setSelectedNavigationItem(index);
	}

	/** The entry's title, as shown in the list. */
	public static String getTitle(Activity activity, int index)
	{
		return activity.getResources().getStringArray(R.array.navigation_titles)[index];
	}

	public static void inflateCommonMenu(MenuInflater inflater, Menu menu)
	{
		inflater.inflate(R.menu.common_options_menu, menu);
	}

	/** Handles Up and the common menu's items; false for any other item. */
	public static boolean handleMenuItem(Activity activity, MenuItem item)
	{
		switch (item.getItemId()) {
		case android.R.id.home:
			String parent = getParentActivityName(activity);
			if (parent != null) {
				Intent intent = new Intent().setClassName(activity, parent);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
			}
			return true;
		case R.id.email:
			new Email8725().runIntent(activity);
			return true;
		case R.id.about:
			activity.startActivity(new Intent(activity, About24442.class));
			return true;
		default:
			return false;
		}
	}

	/** Up goes to the first entry; the first entry has no parent. */
	public static String getParentActivityName(Activity activity)
	{
		return activity.getClass() == ENTRIES[0] ? null : ENTRIES[0].getName();
	}

	/**
	 * Starts the chosen entry's screen. The Email entry runs its action instead and the screen's own
	 * entry is selected again.
	 */
	static final class NavigationListener implements ActionBar.OnNavigationListener
	{
		private final Activity activity;
		private final ActionBar actionBar;
		private final int index;

		NavigationListener(Activity activity, ActionBar actionBar, int index)
		{
			this.activity = activity;
			this.actionBar = actionBar;
			this.index = index;
		}

		@Override
		public boolean onNavigationItemSelected(int position, long id)
		{
			if (position != index) {
				if (ENTRIES[position] == Email8725.class) {
					new Email8725().runIntent(activity);
					actionBar.setSelectedNavigationItem(index);
				} else {
					activity.startActivity(new Intent(activity, ENTRIES[position]));
				}
			}
			return true;
		}
	}
}
