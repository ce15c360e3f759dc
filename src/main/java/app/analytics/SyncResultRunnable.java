/*
 * Finishes an all-semesters sync on the analytics activity, reached through the holder. Kind 0
 * handles success and any other kind handles a sign-in failure. Both clear syncInProgress and
 * leave the syncing state.
 */
package app.analytics;

import com.mitavan.studentcc.activities.AllSemestersAnalyticsActivity;
import com.mitavan.studentcc.activities.SyncCallbackHolder;

public final class SyncResultRunnable implements Runnable {
    public final int kind;
    public final SyncCallbackHolder activityRef;

    public SyncResultRunnable(SyncCallbackHolder activityRef, int kind) {
        this.kind=kind;
        this.activityRef = activityRef;
    }

    @Override
    public final void run() {
        switch (this.kind){
            case 0:
                AllSemestersAnalyticsActivity activity = this.activityRef.activity;
                activity.syncInProgress = false;
                // Posted to the main handler, so the bar animates to 100 over 300 ms after this
                // method returns.
                activity.mainHandler.post(new ProgressAnimationRunnable(activity, 100, 300));
                activity.setSyncingState(null, false);
                // Only success refreshes the views and shows the completion toast.
                activity.refreshViews();
                android.widget.Toast.makeText(activity, "\u2713 All semesters attendance & marks updated!",
                        android.widget.Toast.LENGTH_SHORT).show();
                return;

            default:
               // On failure the progress bar and views are left as they are; the user is only told
               // that sign-in is required.
               AllSemestersAnalyticsActivity activity2 = this.activityRef.activity;
                activity2.syncInProgress = false;
                activity2.setSyncingState(null, false);
                android.widget.Toast.makeText(activity2, "Sign-in required",
                        android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
