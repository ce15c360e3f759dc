/*
 * Applies each frame of a ValueAnimator to one of two targets chosen by mode. Mode 0 sets the
 * analytics activity's sync progress bar from an Integer value. Any other mode stores a Float in
 * the graph view's animProgress and invalidates it. The target is typed only as KeyEvent.Callback,
 * which both an Activity and a View implement, and is cast per mode.
 */
package app.listeners;

import android.animation.ValueAnimator;
import android.view.KeyEvent;

import com.mitavan.studentcc.activities.AllSemestersAnalyticsActivity;
import com.mitavan.studentcc.widgets.SemesterAnalyticsGraphView;

public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public ProgressUpdateListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int mode = this.mode;
        KeyEvent.Callback receiver = this.target;
        switch (mode) {
            case 0:
                AllSemestersAnalyticsActivity activity = (AllSemestersAnalyticsActivity) receiver;
                int i = AllSemestersAnalyticsActivity.zeroValue;
                int progressValue = (Integer) valueAnimator.getAnimatedValue();
                // Passing false turns off the indicator's own animation, since the ValueAnimator
                // already supplies every step.
                activity.syncProgress.setProgressCompat(progressValue, false);
                return;
            default:
                SemesterAnalyticsGraphView graphView = (SemesterAnalyticsGraphView) receiver;
                int i2 = SemesterAnalyticsGraphView.DEFAULT_VALUE;
                graphView.animProgress = (Float) valueAnimator.getAnimatedValue();
                // Invalidating schedules a redraw, so the next draw reads the new animProgress.
                graphView.invalidate();
        }
    }
}
