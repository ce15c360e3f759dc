/*
 * Forwards each frame of a value animation to one of two static AppBarLayout methods, passing
 * along the layout, the shape drawable and the animator; the mode fixed at construction picks
 * which method runs.
 */
package com.google.android.material.appbar;

import android.animation.ValueAnimator;

import com.google.android.material.shape.MaterialShapeDrawable;

public final class AppBarAnimationListener implements ValueAnimator.AnimatorUpdateListener
{

	public final int mode;
	public final AppBarLayout appBarLayout;
	public final MaterialShapeDrawable shapeDrawable;

	public AppBarAnimationListener(AppBarLayout appBarLayout, MaterialShapeDrawable shapeDrawable, int mode)
	{
		this.mode = mode;
		this.appBarLayout = appBarLayout;
		this.shapeDrawable = shapeDrawable;
	}

    @Override
	public final void onAnimationUpdate(ValueAnimator animation)
	{
        // Mode 0 goes to a; every other value, negative ones included, goes to b.
        switch (mode)
        {
        case 0:
            AppBarLayout.a(appBarLayout, shapeDrawable, animation);
            break;
        default:
            AppBarLayout.b(appBarLayout, shapeDrawable, animation);
            break;
        }
    }
}
