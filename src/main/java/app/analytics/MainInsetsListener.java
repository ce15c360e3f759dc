/*
 * Copies the four system-window insets into a bundle the listener was built with. It publishes
 * that bundle as the "customInsets" fragment result and posts a `DispatchRunnable` with code 19
 * that carries the same bundle. The same bundle object is reused on every call, so each call
 * overwrites the previous values. The insets are returned unconsumed, so the view's normal inset
 * handling still receives them.
 */
package app.analytics;

import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import app.dispatch.DispatchRunnable;

import com.mitavan.studentcc.activities.MainActivity;

public final class MainInsetsListener implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;
    public final Bundle insetsBundle;

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        MainActivity mainActivity = this.activity;
        Bundle bundle = this.insetsBundle;
        int systemWindowInsetLeft = windowInsets.getSystemWindowInsetLeft();
        int systemWindowInsetTop = windowInsets.getSystemWindowInsetTop();
        int systemWindowInsetRight = windowInsets.getSystemWindowInsetRight();
        int systemWindowInsetBottom = windowInsets.getSystemWindowInsetBottom();
        bundle.putInt("systemWindowInsetLeft", systemWindowInsetLeft);
        bundle.putInt("systemWindowInsetTop", systemWindowInsetTop);
        bundle.putInt("systemWindowInsetRight", systemWindowInsetRight);
        bundle.putInt("systemWindowInsetBottom", systemWindowInsetBottom);
        mainActivity.getSupportFragmentManager().setFragmentResult("customInsets", bundle);
        mainActivity.contentView.post(new DispatchRunnable(19, mainActivity, bundle));
        return windowInsets;
    }

    public MainInsetsListener(MainActivity activity2, Bundle insetsBundle2) {
        this.activity = activity2;
        this.insetsBundle = insetsBundle2;
    }
}
