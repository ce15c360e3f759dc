/*
 * Animates the analytics activity's sync progress bar from its current value to a target over a
 * given time, replacing any animation still running. The new animator is kept on the activity so
 * the next call can cancel it. ProgressUpdateListener in mode 0 pushes each frame's value to the
 * bar.
 */
package app.listeners;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import com.mitavan.studentcc.activities.AllSemestersAnalyticsActivity;

public final class ProgressAnimationStarter implements Runnable {
    public final AllSemestersAnalyticsActivity activity;
    public final int targetProgress;
    public final long durationMs;

    public ProgressAnimationStarter(AllSemestersAnalyticsActivity activity, int target, long duration) {
        this.activity = activity;
        this.targetProgress = target;
        this.durationMs = duration;
    }

    @Override
    public final void run() {
        AllSemestersAnalyticsActivity activity = this.activity;
        ValueAnimator animator = activity.animator;
        // The running animator is cancelled first, so two animators never write to the bar at the
        // same time.
        if (animator != null && animator.isRunning()) {
            activity.animator.cancel();
        }

        // Starting from the bar's current progress avoids a jump. At 40 with a target of 100 and
        // 300 ms, the bar eases from 40 to 100 and slows near the end.
        activity.animator = ValueAnimator.ofInt(new int[]{activity.syncProgress.getProgress(), this.targetProgress});
        activity.animator.setDuration(this.durationMs);
        activity.animator.setInterpolator(new DecelerateInterpolator());
        activity.animator.addUpdateListener(new ProgressUpdateListener(activity, 0));
        activity.animator.start();
    }
}
