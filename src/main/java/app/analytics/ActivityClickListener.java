/*
 * Routes a click on the all-semesters analytics screen to one of two actions, chosen by the code
 * given at construction.
 */
package app.analytics;

import android.view.View;

import com.mitavan.studentcc.activities.AllSemestersAnalyticsActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final int action;
    public final AllSemestersAnalyticsActivity activity;

    public ActivityClickListener(AllSemestersAnalyticsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Code 0 closes the activity. Every other code, including 1, 2 and unknown values, starts
        // a sync, because default shares case 1's body.
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;

            case 1:
            default:
                this.activity.startSync();
                return;

            case 2:
                this.activity.startSync();
                return;
        }
    }
}
