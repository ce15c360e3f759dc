/*
 * Runs one of four deferred jobs on the main activity, chosen by the action code given at
 * construction. The jobs are: sliding the bottom bar down by its measured height, sliding it back
 * to zero, turning on translucent navigation when no left gesture inset is reported, or sending
 * test analytics events and in-app message triggers. Failures in the messaging job are logged and,
 * when available, recorded in Crashlytics.
 */
package app.analytics;

import app.core.AnalyticsHelper;
import app.core.FirebaseHelper;
import app.crash.CrashReporter;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mitavan.studentcc.activities.MainActivity;

public final class MainActivityTask implements Runnable {
	public final int action;
	public final MainActivity activity;
	public MainActivityTask(MainActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (action) {
			case 0:
				// Uses the bar's measured height, so this must run after layout; before
				// measurement the height is zero and the bar does not move.
				activity.bottomBar.animate().translationY(activity.bottomBar.getMeasuredHeight());
				break;
			case 1:
				final WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
				if (windowInsets.getSystemGestureInsets().left == 0) {
					// 3 button navigation mode
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				}
				break;
			case 2:
				try {
					Bundle params = new Bundle();
					params.putString("test_mode", "true");
					params.putString("user_type", "student");

					AnalyticsHelper.logEvent(activity, "test_in_app_message", params);
					AnalyticsHelper.logEvent(activity, "welcome_message", params);
					AnalyticsHelper.logEvent(activity, "app_ready", params);
					AnalyticsHelper.logEvent(activity, "app_open", params);

					// Creates the shared helper on first use; later runs reuse the same static
					// instance.
					if (FirebaseHelper.instance == null) {
						FirebaseHelper.instance = new FirebaseHelper();
					}
					FirebaseHelper helper = FirebaseHelper.instance;
					helper.triggerInAppMessage("test_in_app_message");
					helper.triggerInAppMessage("app_open");
					helper.triggerInAppMessage("welcome_message");

				} catch (Exception e) {
					Log.e("MainActivity", "Failed to trigger test in-app messaging: " + e.getMessage());
					FirebaseCrashlytics crashlytics = CrashReporter.crashlytics;
					if (crashlytics != null) {
						crashlytics.recordException(e);
						e.getMessage();
					}
				}
				break;
			default:
				activity.bottomBar.animate().translationY(0);
				break;
		}
	}
}
