package com.dalvitix.dev2.edoaudiobible;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the outside ad service's provider, which cannot be had here. NoAdProvider is the
 * only provider: it turns ads off everywhere.
 */
public abstract class AdProvider
{
	protected abstract boolean isEnabled();

	public abstract boolean isEnabledFor(Activity activity);

	protected abstract boolean isEnabledForView(Activity activity, View view);

	public abstract boolean isEnabledForGroup(Activity activity, ViewGroup viewgroup, AdSlot adslot);

	protected abstract int getAdWidth();

	protected abstract int getAdHeight();
}
