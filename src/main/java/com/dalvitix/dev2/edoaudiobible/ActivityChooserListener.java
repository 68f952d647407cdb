package com.dalvitix.dev2.edoaudiobible;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * One listener serves the chooser's button clicks, the long click, list item clicks and popup
 * dismissal. Any view it does not expect is rejected with IllegalArgumentException.
 */
final class ActivityChooserListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener
{
    final ActivityChooserView chooserView;

    private ActivityChooserListener(ActivityChooserView view)
    {
        chooserView = view;
    }

    ActivityChooserListener(ActivityChooserView view, byte byte0)
    {
        this(view);
    }

    @Override
    public final void onClick(View view)
    {
        // A click on h launches the default activity straight away, while a click on f opens the
        // list.
        if(view == chooserView.h)
        {
            chooserView.b();
            ResolveInfo resolveinfo = chooserView.b.getDefaultActivity();
            int i = chooserView.b.getDataModel().getActivityIndex(resolveinfo);
            Intent intent = chooserView.b.getDataModel().chooseActivity(i);
            if(intent != null)
            {
                chooserView.s.startActivity(intent);
            }
        } else
        {
            if(view != chooserView.f)
            {
                throw new IllegalArgumentException();
            } else
            {
                // Clearing o before the list opens makes item clicks launch activities instead of
                // setting the default.
                chooserView.o = false;
                ActivityChooserView.access$2500(chooserView, chooserView.p);
                return;
            }
        }
    }

    @Override
    public final void onDismiss()
    {
        if(chooserView.n != null)
        {
            chooserView.n.onDismiss();
        }
        if(chooserView.a != null)
        {
            chooserView.a.subUiVisibilityChanged(false);
        }
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        ChooserAdapter chooseradapter = (ChooserAdapter)adapterview.getAdapter();
        switch(chooseradapter.getItemViewType(i))
        {
        default:
            throw new IllegalArgumentException();

        case 1:
            // Item type 1 opens the list again, passing 0x7fffffff (Integer.MAX_VALUE) in place of
            // p.
            ActivityChooserView.access$2500(chooserView, 0x7fffffff);
            return;

        case 0:
            chooserView.b();
            if(!chooserView.o)
            {
                int j;
                // When the default activity is left out of the list, list position i maps to model
                // index i + 1. For example, position 0 chooses activity 1.
                if(!chooserView.b.getShowDefaultActivity())
                {
                    j = i + 1;
                } else
                {
                    j = i;
                }
                Intent intent = chooserView.b.getDataModel().chooseActivity(j);
                if(intent != null)
                {
                    chooserView.s.startActivity(intent);
                }
            } else
            if(i > 0)
            {
                // In default-selection mode a click marks the entry as the new default
                chooserView.b.getDataModel().setDefaultActivity(i);
                return;
            }
            break;
        }
    }

    @Override
    public final boolean onLongClick(View view)
    {
        if(view != chooserView.h)
        {
            throw new IllegalArgumentException();
        }
        // The long click enters default-selection mode only when at least one activity exists. It
        // consumes the event either way.
        if(chooserView.b.getCount() > 0)
        {
            chooserView.o = true;
            ActivityChooserView.access$2500(chooserView, chooserView.p);
        }
        return true;
    }
}
