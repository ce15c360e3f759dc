/*
 * Finishes an all-semesters sync on the analytics activity. It clears isSyncing and the syncing
 * state shown, then shows a toast. On success it also animates the progress bar to 100 over 300 ms
 * and refreshes the display.
 */
package app.listeners;

import android.widget.Toast;

import com.mitavan.studentcc.activities.AllSemestersAnalyticsActivity;

public final class SyncResultRunnable implements Runnable {
    public final int mode;
    public final AllSemestersAnalyticsActivity activityHolder;

    public SyncResultRunnable(AllSemestersAnalyticsActivity holder, int mode) {
        this.mode = mode;
        this.activityHolder = holder;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        AllSemestersAnalyticsActivity holder = this.activityHolder;
        // Mode 0 reports a missing sign-in, any other mode a finished sync
        switch (mode) {
            case 0:
                AllSemestersAnalyticsActivity activity = holder;
                activity.isSyncing = false;
                activity.setSyncingState(null, false);
                Toast.makeText(activity, "Sign-in required", Toast.LENGTH_SHORT).show();
                return;
            default:
                AllSemestersAnalyticsActivity syncedActivity = holder;
                syncedActivity.isSyncing = false;
                // The animation is posted through mainHandler, so it starts after this runnable
                // returns rather than inline, from wherever the bar stands at that moment.
                syncedActivity.mainHandler.post(new ProgressAnimationStarter(syncedActivity, 100, 300L));
                syncedActivity.setSyncingState(null, false);
                syncedActivity.refreshDisplay();
                Toast.makeText(syncedActivity, "✓ All semesters attendance & marks updated!", Toast.LENGTH_SHORT).show();
        }
    }
}
