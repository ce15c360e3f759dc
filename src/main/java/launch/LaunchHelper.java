package launch;

import android.app.Activity;
import android.content.Context;

import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.widgets.AttendanceWidget;
import com.mitavan.studentcc.widgets.TodayTimetableWidget;

/**
 * Readies the main screen after a sign-in: the signed-in mark the login screen checks when it
 * comes back, and the home-screen widgets redrawn with the data the first sync stored.
 */
public final class LaunchHelper {
    private LaunchHelper() {
    }

    public static void prepare(Activity activity) {
        Context context = activity.getApplicationContext();
        AppHelper.getAppPrefs(context).edit().putBoolean("isSignedIn", true).apply();
        try {
            TodayTimetableWidget.updateAll(context);
            AttendanceWidget.updateAll(context);
        } catch (Throwable ignored) {
            // A widget that can't be drawn yet must not stop the launch.
        }
    }
}
