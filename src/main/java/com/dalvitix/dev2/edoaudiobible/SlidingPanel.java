/*
 * A LinearLayout that starts closed, takes its duration from styled attributes with a default of
 * 300, loads the fade animation, and holds a HideOnAnimationEndListener bound to itself.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
    private int duration = 300;
    private boolean open = false;
    private Animation animation = null;
    Animation.AnimationListener animationListener = new HideOnAnimationEndListener(this);

    public SlidingPanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.SlidingPanel, 0, 0);
        // Index 0 of the SlidingPanel styleable; recycle must follow the last read, because the
        // TypedArray may not be used after it.
        duration = a.getInt(0, 300);
        a.recycle();

        animation = AnimationUtils.loadAnimation(context, R.anim.fade);

        String message = "SlidingPanel construct isOpen: " + open;
    }

}
