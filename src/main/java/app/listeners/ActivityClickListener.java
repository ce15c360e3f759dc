/*
 * Maps a click on the analytics activity to an action chosen by the mode fixed at construction.
 * Mode 0 closes the activity, and every other mode starts a sync. Each button gets its own
 * instance, so one class can serve several views.
 */
package app.listeners;

import android.view.View;

import com.mitavan.studentcc.activities.AllSemestersAnalyticsActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final int mode;
    public final AllSemestersAnalyticsActivity activity;

    public ActivityClickListener(AllSemestersAnalyticsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        AllSemestersAnalyticsActivity activity = this.activity;
        // Mode 1 and the default share the same action, so any mode other than 0 starts a sync.
        switch (mode) {
            case 0:
                int i = AllSemestersAnalyticsActivity.zeroValue;
                activity.finish();
                return;
            case 1:
                int i2 = AllSemestersAnalyticsActivity.zeroValue;
                activity.startSync();
                return;
            default:
                int i3 = AllSemestersAnalyticsActivity.zeroValue;
                activity.startSync();
                return;
        }
    }
}
