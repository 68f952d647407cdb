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
 * The share item's view: the expand button f opens the list of activities for the model's intent,
 * and the button h starts the default (most chosen) one; h shows once there is a history. The
 * one-letter members are the ones ActivityChooserListener uses.
 */
final class ActivityChooserView extends FrameLayout
{
	final ActionProvider a;
	final ChooserAdapter b;
	final View f;
	final View h;
	PopupWindow.OnDismissListener n;
	boolean o;
	int p = 4;
	final Context s;
	private final ImageView defaultActivityImage;
	private final ActivityChooserListener listener = new ActivityChooserListener(this, (byte) 0);
	ListPopupWindow popup;
	private final DataSetObserver modelObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			b.notifyDataSetChanged();
			updateAppearance();
		}
	};

	ActivityChooserView(Context context, ActionProvider provider, ActivityChooserModel model)
	{
		super(context);
		s = context;
		a = provider;
		b = new ChooserAdapter(context, model);
		LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);

		f = findViewById(R.id.abs__expand_activities_button);
		f.setOnClickListener(listener);
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, value, true);
		((ImageView) f.findViewById(R.id.abs__image)).setImageResource(value.resourceId);
		f.setContentDescription(context.getString(R.string.abs__shareactionprovider_share_with));

		h = findViewById(R.id.abs__default_activity_button);
		h.setOnClickListener(listener);
		h.setOnLongClickListener(listener);
		defaultActivityImage = (ImageView) h.findViewById(R.id.abs__image);
		updateAppearance();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		b.getDataModel().registerObserver(modelObserver);
		updateAppearance();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		b.getDataModel().unregisterObserver(modelObserver);
		b();
	}

	/** The expand button is enabled when an activity takes the intent; h shows the default one. */
	private void updateAppearance()
	{
		ActivityChooserModel model = b.getDataModel();
		f.setEnabled(model.getActivityCount() > 0);
		ResolveInfo info = model.getDefaultActivity();
		if (info != null && !model.mHistoricalRecords.isEmpty()) {
			h.setVisibility(VISIBLE);
			defaultActivityImage.setImageDrawable(info.loadIcon(s.getPackageManager()));
			h.setContentDescription(s.getString(R.string.abs__shareactionprovider_share_with_application, info.loadLabel(s.getPackageManager())));
		} else {
			h.setVisibility(GONE);
		}
	}

	/** Dismisses the list. */
	final void b()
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
	static void access$2500(ActivityChooserView view, int maxActivityCount)
	{
		boolean defaultShown = view.h.getVisibility() == VISIBLE;
		int offset = defaultShown ? 1 : 0;
		if (maxActivityCount != Integer.MAX_VALUE && view.b.getDataModel().getActivityCount() > maxActivityCount + offset) {
			view.b.setShowFooterView(true);
			view.b.setMaxActivityCount(maxActivityCount - 1);
		} else {
			view.b.setShowFooterView(false);
			view.b.setMaxActivityCount(maxActivityCount);
		}
		if (view.popup == null) {
			view.popup = new ListPopupWindow(view.s);
			view.popup.setAdapter(view.b);
			view.popup.setAnchorView(view);
			view.popup.setModal(true);
			view.popup.setOnItemClickListener(view.listener);
			view.popup.setOnDismissListener(view.listener);
			view.popup.setContentWidth(view.getResources().getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
		}
		if (!view.popup.isShowing()) {
			view.b.setShowDefaultActivity(view.o || !defaultShown);
			view.popup.show();
			if (view.a != null) {
				view.a.subUiVisibilityChanged(true);
			}
		}
	}
}
