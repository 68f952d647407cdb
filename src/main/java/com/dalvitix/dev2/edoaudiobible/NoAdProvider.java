/*
 * An AdProvider that turns ads off everywhere: each enabled check returns false for any activity,
 * view or group, and the ad size is 0 by 0.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoAdProvider extends AdProvider
{
	@Override
	protected final boolean isEnabled()
	{
		return false;
	}

	@Override
	public final boolean isEnabledFor(Activity activity)
	{
		return false;
	}

	@Override
	protected final boolean isEnabledForView(Activity activity, View view)
	{
		return false;
	}

	@Override
	public final boolean isEnabledForGroup(Activity activity, ViewGroup viewgroup, AdSlot adslot)
	{
		return false;
	}

	@Override
	protected final int getAdWidth()
	{
		return 0;
	}

	@Override
	protected final int getAdHeight()
	{
		return 0;
	}
}
