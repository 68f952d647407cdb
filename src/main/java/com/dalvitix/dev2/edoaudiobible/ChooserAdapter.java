/*
 * Positions map onto the model with one shared rule: when the default activity is hidden, position
 * p reads model index p + 1, so getCount, getItemViewType and getItem must agree on that skip and
 * on the cap. Every setter calls notifyDataSetChanged so the list asks for the count and rows
 * again.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The chooser's list: up to maxActivityCount activities of the model (without the default one
 * unless showDefaultActivity), then, with showFooterView, a "See all" row of view type 1.
 */
final class ChooserAdapter extends BaseAdapter
{
	private final Context context;
	private final ActivityChooserModel dataModel;
	/**
	 * Caps only the activity rows; the footer is added on top of this limit.
	 */
	private int maxActivityCount = 4;
	private boolean showDefaultActivity;
	private boolean showFooterView;

	ChooserAdapter(Context context, ActivityChooserModel model)
	{
		this.context = context;
		dataModel = model;
	}

	final ActivityChooserModel getDataModel()
	{
		return dataModel;
	}

	final ResolveInfo getDefaultActivity()
	{
		return dataModel.getDefaultActivity();
	}

	final boolean getShowDefaultActivity()
	{
		return showDefaultActivity;
	}

	final void setShowDefaultActivity(boolean show)
	{
		showDefaultActivity = show;
		notifyDataSetChanged();
	}

	final void setShowFooterView(boolean show)
	{
		showFooterView = show;
		notifyDataSetChanged();
	}

	final void setMaxActivityCount(int count)
	{
		maxActivityCount = count;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount()
	{
		// For example, 6 activities with a hidden default give 5, the cap of 4 gives 4, and a
		// footer makes 5 rows.
		int count = dataModel.getActivityCount();
		if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
			count--;
		}
		count = Math.min(count, maxActivityCount);
		return showFooterView ? count + 1 : count;
	}

	@Override
	public final int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public final int getItemViewType(int position)
	{
		// The footer is always the last row, so in the example above only position 4 is type 1.
		return showFooterView && position == getCount() - 1 ? 1 : 0;
	}

	@Override
	public final Object getItem(int position)
	{
		if (getItemViewType(position) == 1) {
			return null;
		}
		// Shifting up by one leaves out model index 0 when the default is hidden, so position 0
		// reads index 1.
		if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
			position++;
		}
		return dataModel.getActivity(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null) {
			// Both view types use this one layout, so a recycled view of either type can be filled
			// here.
			view = LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
		}
		ImageView icon = (ImageView) view.findViewById(R.id.abs__icon);
		TextView title = (TextView) view.findViewById(R.id.abs__title);
		if (getItemViewType(position) == 1) {
			icon.setVisibility(View.GONE);
			title.setText(R.string.abs__activity_chooser_view_see_all);
		} else {
			PackageManager packageManager = context.getPackageManager();
			// Activity rows are never null here because the footer row took the other branch.
			ResolveInfo info = (ResolveInfo) getItem(position);
			icon.setImageDrawable(info.loadIcon(packageManager));
			title.setText(info.loadLabel(packageManager));
		}
		return view;
	}
}
