package com.dalvitix.dev2.edoaudiobible;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share item's provider, named by the menus' android:actionProviderClass. setShareHistoryFileName names the
 * file that keeps the choices made, setShareIntent sets the intent to share. On the action bar the item
 * is an ActivityChooserView; in the overflow menu it opens a submenu of the same activities.
 */
public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener
{
	private final Context context;
	private String historyFileName;

	public ShareActionProvider(Context context)
	{
		super(context);
		this.context = context;
	}

	/** Sets the history file name. */
	public void setShareHistoryFileName(String fileName)
	{
		historyFileName = fileName;
	}

	/** Sets the share intent. */
	public void setShareIntent(Intent intent)
	{
		ActivityChooserModel.get(context, historyFileName).setIntent(intent);
	}

	@Override
	public View onCreateActionView()
	{
		return new ActivityChooserView(context, this, ActivityChooserModel.get(context, historyFileName));
	}

	@Override
	public boolean hasSubMenu()
	{
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu)
	{
		subMenu.clear();
		ActivityChooserModel model = ActivityChooserModel.get(context, historyFileName);
		PackageManager packageManager = context.getPackageManager();
		for (int i = 0; i < model.getActivityCount(); i++) {
			ResolveInfo info = model.getActivity(i);
			subMenu.add(0, i, i, info.loadLabel(packageManager)).setIcon(info.loadIcon(packageManager))
					.setOnMenuItemClickListener(this);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		Intent intent = ActivityChooserModel.get(context, historyFileName).chooseActivity(item.getItemId());
		if (intent != null) {
			context.startActivity(intent);
		}
		return true;
	}
}
