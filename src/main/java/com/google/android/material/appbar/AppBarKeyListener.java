/*
 * Receives key events that no view handled and hands them to a static BaseBehavior method,
 * together with the behavior, view and layout captured at construction. That method's result is
 * returned as whether the event was consumed.
 */
package com.google.android.material.appbar;

import android.view.KeyEvent;
import android.view.View;

public final class AppBarKeyListener implements View.OnUnhandledKeyEventListener
{

	public final AppBarLayout.BaseBehavior behavior;
	public final View view;
	public final AppBarLayout appBarLayout;

	public AppBarKeyListener(AppBarLayout.BaseBehavior behavior, View view, AppBarLayout appBarLayout)
	{
		this.behavior = behavior;
		this.view = view;
		this.appBarLayout = appBarLayout;
	}

	@Override
	public final boolean onUnhandledKeyEvent(View v, KeyEvent keyEvent)
	{
		return AppBarLayout.BaseBehavior.a(behavior, view, appBarLayout, v, keyEvent);
	}
}
