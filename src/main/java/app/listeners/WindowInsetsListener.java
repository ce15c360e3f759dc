/*
 * Captures the system window insets each time they are applied to the view. It stores the four
 * sides in one shared Bundle, publishes that Bundle as the "customInsets" fragment result, and
 * posts a DispatchRunnable carrying the same Bundle to the bottom bar. The insets are returned
 * unchanged rather than consumed.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import app.dispatch.DispatchRunnable;

import com.mitavan.studentcc.activities.MainActivity;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;
    public final Bundle state;

    public WindowInsetsListener(final MainActivity activity, final Bundle state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(final View view, final WindowInsets windowInsets) {
        final int requestCode = MainActivity.requestCode;
        final MainActivity deps = this.activity;
        deps.getClass();

        final int systemWindowInsetLeft = windowInsets.getSystemWindowInsetLeft();
        final int systemWindowInsetTop = windowInsets.getSystemWindowInsetTop();
        final int systemWindowInsetRight = windowInsets.getSystemWindowInsetRight();
        final int systemWindowInsetBottom = windowInsets.getSystemWindowInsetBottom();
        // The same Bundle instance is reused on every call, so each dispatch overwrites the
        // previous values. Both the fragment result and the posted runnable receive this same
        // object.
        final Bundle state = this.state;
        state.putInt("systemWindowInsetLeft", systemWindowInsetLeft);
        state.putInt("systemWindowInsetTop", systemWindowInsetTop);
        state.putInt("systemWindowInsetRight", systemWindowInsetRight);
        state.putInt("systemWindowInsetBottom", systemWindowInsetBottom);
        deps.getSupportFragmentManager().setFragmentResult("customInsets", state);

        // Posting defers the bottom-bar work until after this inset dispatch has returned.
        deps.bottomBar.post(new DispatchRunnable(19, deps, state));
        return windowInsets;
    }
}
