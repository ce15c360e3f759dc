/*
 * A Runnable that performs one of four MainActivity UI tasks, chosen by action. Action 0 slides
 * the bottom bar down by its own height. Action 3, or any value other than 0 to 2, slides it back
 * to zero offset; MainResultCallback posts action 3 to the bar when a fragment reports the bar as
 * visible. Action 1 sets a window flag when there are no left gesture insets. Action 2 shows the
 * maintenance and release dialogs and logs feature flags.
 */
package app.listeners;

import app.util.AppUtils;

import android.util.Log;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.RemoteConfigHelper;
import com.mitavan.studentcc.helpers.UpdateChecker;

public final class MainActivityRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActivityRunnable(final MainActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        final MainActivity deps = this.activity;
        switch (this.action) {
            default:
                // Animating to zero offset brings the bar back to its laid-out position.
                deps.bottomBar.animate().translationY(0.0f);
                return;
            case 0:
                // Moving down by the measured height places the bar just past its bottom edge. If
                // the bar has not been measured yet, the height is 0 and the bar does not move.
                deps.bottomBar.animate().translationY((float)deps.bottomBar.getMeasuredHeight());
                return;
            case 1:
                final int requestCode = MainActivity.requestCode;
                final MainActivity mainActivity = deps;
                // Without gesture navigation insets, use a translucent navigation bar
                if (mainActivity.getWindow().getDecorView().getRootWindowInsets().getSystemGestureInsets().left == 0) {
                    // MainResultCallback clears this same flag value when a fragment reports the
                    // bottom bar as visible.
                    mainActivity.getWindow().addFlags(134217728);
                }
                return;
            case 2:
                final int requestCode2 = MainActivity.requestCode;
                final MainActivity mainActivity2 = deps;
                // Does nothing once the activity is finishing or destroyed, so no dialog is shown
                // for a window that is going away.
                if (!mainActivity2.isFinishing() && !mainActivity2.isDestroyed()) {
                    if (RemoteConfigHelper.getFlag("maintenance_mode")) {
                        final FirebaseRemoteConfig remoteConfig = RemoteConfigHelper.remoteConfig;
                        final String string;
                        // If Remote Config was never set up, the dialog still appears with an
                        // empty message and an error is logged.
                        if (remoteConfig == null) {
                            Log.e("FirebaseConfigHelper", "Remote Config not initialized");
                            string = "";
                        } else {
                            string = remoteConfig.getString("maintenance_message");
                        }
                        // The dialog cannot be cancelled. Its only button uses
                        // DialogButtonListener action 1, which finishes the activity.
                        new MaterialAlertDialogBuilder(mainActivity2).setTitle("Maintenance Mode").setMessage(string).setPositiveButton("OK", new DialogButtonListener(mainActivity2, 1)).setCancelable(false).show();
                    }
                    // Runs whether or not the maintenance dialog was shown.
                    UpdateChecker.showReleaseDialog(mainActivity2, mainActivity2.releaseInfo);
                    final String message = "Remote Config - Features enabled: Attendance: " + RemoteConfigHelper.getFlag("feature_flag_attendance") + ", Marks: " + RemoteConfigHelper.getFlag("feature_flag_marks") + ", Timetable: " + RemoteConfigHelper.getFlag("feature_flag_timetable");
                    // The feature-flag summary is logged only when AppUtils holds a Crashlytics
                    // instance.
                    final FirebaseCrashlytics crashlytics = AppUtils.crashlytics;
                    if (crashlytics != null) {
                        crashlytics.log(message);
                    }
                }
                return;
        }
    }
}
