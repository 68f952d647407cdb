/*
 * Routes every click, long click, list-item click and popup dismissal of an ActivityChooserView to
 * that view's adapter, data model and context. A short click on defaultActivityButton launches the
 * default activity. A long click on it sets selectingDefault and opens the list, while
 * expandButton clears that flag and opens it. Item clicks then either launch the chosen activity
 * or make it the default, depending on the shared flag. Views other than the two buttons, and
 * unknown item types, raise IllegalArgumentException.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ActivityChooserListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener
{
    /**
     * The owning chooser view; every flag, adapter and listener read or changed here lives on it.
     */
    final ActivityChooserView chooserView;

    private ActivityChooserListener(ActivityChooserView view)
    {
        chooserView = view;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    ActivityChooserListener(ActivityChooserView view, byte byte0)
    {
        this(view);
    }

    @Override
    public final void onClick(View view)
    {
        // A click on defaultActivityButton launches the default activity straight away, while a
        // click on expandButton opens the list.
        if(view == chooserView.defaultActivityButton)
        {
            // The popup is closed first, then the default's index in the data model is looked up
            // so chooseActivity can build its intent; a null intent launches nothing.
            chooserView.dismissPopup();
            ResolveInfo resolveinfo = chooserView.adapter.getDefaultActivity();
            int i = chooserView.adapter.getDataModel().getActivityIndex(resolveinfo);
            Intent intent = chooserView.adapter.getDataModel().chooseActivity(i);
            if(intent != null)
            {
                chooserView.context.startActivity(intent);
            }
        } else
        {
            if(view != chooserView.expandButton)
            {
                throw new IllegalArgumentException();
            } else
            {
                // Clearing selectingDefault before the list opens makes item clicks launch
                // activities instead of setting the default.
                chooserView.selectingDefault = false;
                ActivityChooserView.showPopup(chooserView, chooserView.initialActivityCount);
                return;
            }
        }
    }

    @Override
    public final void onDismiss()
    {
        // The view's own dismiss listener is told first, then the provider learns that the sub-UI
        // is hidden; each step is skipped when its target is null.
        if(chooserView.onDismissListener != null)
        {
            chooserView.onDismissListener.onDismiss();
        }
        if(chooserView.provider != null)
        {
            chooserView.provider.subUiVisibilityChanged(false);
        }
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // The cast requires the list to be backed by a ChooserAdapter; item type 0 is an activity
        // row and type 1 the footer.
        ChooserAdapter chooseradapter = (ChooserAdapter)adapterview.getAdapter();
        switch(chooseradapter.getItemViewType(i))
        {
        default:
            throw new IllegalArgumentException();

        case 1:
            // Item type 1 (the "See all" footer) opens the list again, passing Integer.MAX_VALUE (all
            // entries) in place of initialActivityCount.
            ActivityChooserView.showPopup(chooserView, Integer.MAX_VALUE);
            return;

        case 0:
            chooserView.dismissPopup();
            if(!chooserView.selectingDefault)
            {
                int j;
                // When getShowDefaultActivity is false, list position i maps to model index i + 1,
                // so a click on row 2 chooses index 3; otherwise the position is used as is.
                if(!chooserView.adapter.getShowDefaultActivity())
                {
                    j = i + 1;
                } else
                {
                    j = i;
                }
                Intent intent = chooserView.adapter.getDataModel().chooseActivity(j);
                if(intent != null)
                {
                    chooserView.context.startActivity(intent);
                }
            } else
            if(i > 0)
            {
                // In default-selection mode a click marks the entry as the new default
                chooserView.adapter.getDataModel().setDefaultActivity(i);
                return;
            }
            // In default-selection mode a click on position 0 only closes the popup.
            break;
        }
    }

    @Override
    public final boolean onLongClick(View view)
    {
        if(view != chooserView.defaultActivityButton)
        {
            throw new IllegalArgumentException();
        }
        // With an empty adapter the long click is still consumed (true), but no list opens.
        if(chooserView.adapter.getCount() > 0)
        {
            chooserView.selectingDefault = true;
            ActivityChooserView.showPopup(chooserView, chooserView.initialActivityCount);
        }
        return true;
    }
}
