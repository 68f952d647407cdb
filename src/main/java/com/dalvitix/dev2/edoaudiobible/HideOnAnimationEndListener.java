/*
 * Sets a view to GONE when an animation ends. The view is held only weakly, so a pending animation
 * does not keep it alive, and if the view has been collected the end is ignored; start and repeat
 * events do nothing.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class HideOnAnimationEndListener implements Animation.AnimationListener
{
	final WeakReference viewRef;
	final int endVisibility;
	
	public HideOnAnimationEndListener(View view)
	{
		viewRef = new WeakReference<>(view);
		endVisibility = View.GONE;
	}
	
	@Override
	public final void onAnimationEnd(Animation anim)
	{
		View view = (View)viewRef.get();
		if(view != null)
			view.setVisibility(endVisibility);
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation)
	{
	}
	
	@Override
	public final void onAnimationStart(Animation animation)
	{
	}
}
