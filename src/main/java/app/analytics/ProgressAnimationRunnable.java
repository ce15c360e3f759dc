/*
 * Animates the analytics activity's sync progress indicator from its current value to a target
 * over a given duration. The animator is stored on the activity so a later run can cancel it. Each
 * frame is applied by ProgressUpdateListener kind 0.
 */
package app.analytics;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import com.mitavan.studentcc.activities.AllSemestersAnalyticsActivity;

public final class ProgressAnimationRunnable implements Runnable {
    public final AllSemestersAnalyticsActivity activity;
    public final int targetProgress;
    public final long durationMs;

    public ProgressAnimationRunnable(AllSemestersAnalyticsActivity activity, int targetProgress, long durationMs) {
        this.activity = activity;
        this.targetProgress = targetProgress;
        this.durationMs = durationMs;
    }

    @Override
    public final void run() {
        AllSemestersAnalyticsActivity activity = this.activity;
        // Cancels a running animation first, so two animators never write the indicator at once.
        if (activity.progressAnimator != null && activity.progressAnimator.isRunning()) {
            activity.progressAnimator.cancel();
        }
        // Starting from the current progress lets a new target continue smoothly, for example from
        // 40 up to 100.
        activity.progressAnimator = ValueAnimator.ofInt(activity.syncProgressIndicator.getProgress(), targetProgress);
        activity.progressAnimator.setDuration(durationMs);
        // The decelerate curve moves fast at first and slows near the target.
        activity.progressAnimator.setInterpolator(new DecelerateInterpolator());
        activity.progressAnimator.addUpdateListener(new ProgressUpdateListener(activity, 0));
        activity.progressAnimator.start();
    }
}
