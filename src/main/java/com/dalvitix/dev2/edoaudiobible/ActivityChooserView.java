package com.dalvitix.dev2.edoaudiobible;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's view: expandButton opens the list of activities for the model's intent, and
 * defaultActivityButton starts the default (most chosen) one; it shows once there is a history.
 * The package-private members are the ones ActivityChooserListener uses.
 */
final class ActivityChooserView extends FrameLayout
{
	final ActionProvider provider;
	final ChooserAdapter adapter;
	final View expandButton;
	final View defaultActivityButton;
	PopupWindow.OnDismissListener onDismissListener;
	boolean selectingDefault;
	int initialActivityCount = 4;
	final Context context;
	private final ImageView defaultActivityImage;
	private final ActivityChooserListener listener = new ActivityChooserListener(this, (byte) 0);
	ListPopupWindow popup;
	private final DataSetObserver modelObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			adapter.notifyDataSetChanged();
			updateAppearance();
		}
	};

	ActivityChooserView(Context context, ActionProvider provider, ActivityChooserModel model)
	{
		super(context);
		this.context = context;
		this.provider = provider;
		adapter = new ChooserAdapter(context, model);
		LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);

		expandButton = findViewById(R.id.abs__expand_activities_button);
		expandButton.setOnClickListener(listener);
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, value, true);
		((ImageView) expandButton.findViewById(R.id.abs__image)).setImageResource(value.resourceId);
		expandButton.setContentDescription(context.getString(R.string.abs__shareactionprovider_share_with));

		defaultActivityButton = findViewById(R.id.abs__default_activity_button);
		defaultActivityButton.setOnClickListener(listener);
		defaultActivityButton.setOnLongClickListener(listener);
		defaultActivityImage = (ImageView) defaultActivityButton.findViewById(R.id.abs__image);
		updateAppearance();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		adapter.getDataModel().registerObserver(modelObserver);
		updateAppearance();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		adapter.getDataModel().unregisterObserver(modelObserver);
		dismissPopup();
	}

	/** The expand button is enabled when an activity takes the intent; defaultActivityButton shows the default one. */
	private void updateAppearance()
	{
		ActivityChooserModel model = adapter.getDataModel();
		expandButton.setEnabled(model.getActivityCount() > 0);
		ResolveInfo info = model.getDefaultActivity();
		if (info != null && !model.mHistoricalRecords.isEmpty()) {
			defaultActivityButton.setVisibility(VISIBLE);
			defaultActivityImage.setImageDrawable(info.loadIcon(context.getPackageManager()));
			defaultActivityButton.setContentDescription(context.getString(R.string.abs__shareactionprovider_share_with_application, info.loadLabel(context.getPackageManager())));
		} else {
			defaultActivityButton.setVisibility(GONE);
		}
	}

	/** Dismisses the list. */
	final void dismissPopup()
	{
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	/**
	 * Shows the list with at most maxActivityCount entries (Integer.MAX_VALUE for all); when more
	 * are left the last row is "See all". The default activity is listed only while choosing a
	 * new default or when its button is hidden.
	 */
	static void showPopup(ActivityChooserView view, int maxActivityCount)
	{
		boolean defaultShown = view.defaultActivityButton.getVisibility() == VISIBLE;
		int offset = defaultShown ? 1 : 0;
		if (maxActivityCount != Integer.MAX_VALUE && view.adapter.getDataModel().getActivityCount() > maxActivityCount + offset) {
			view.adapter.setShowFooterView(true);
			view.adapter.setMaxActivityCount(maxActivityCount - 1);
		} else {
			view.adapter.setShowFooterView(false);
			view.adapter.setMaxActivityCount(maxActivityCount);
		}
		if (view.popup == null) {
			view.popup = new ListPopupWindow(view.context);
			view.popup.setAdapter(view.adapter);
			view.popup.setAnchorView(view);
			view.popup.setModal(true);
			view.popup.setOnItemClickListener(view.listener);
			view.popup.setOnDismissListener(view.listener);
			view.popup.setContentWidth(view.getResources().getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
		}
		if (!view.popup.isShowing()) {
			view.adapter.setShowDefaultActivity(view.selectingDefault || !defaultShown);
			view.popup.show();
			if (view.provider != null) {
				view.provider.subUiVisibilityChanged(true);
			}
		}
	}
}
