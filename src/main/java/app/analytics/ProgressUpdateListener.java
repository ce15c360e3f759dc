/*
 * Per-frame animation listener that pushes the animated value into a view, chosen by kind. Kind 0
 * sets the analytics activity's sync progress indicator. Any other kind sets a graph view's
 * animation progress and redraws it.
 */
package app.analytics;

import android.animation.ValueAnimator;
import android.view.KeyEvent;

import com.mitavan.studentcc.activities.AllSemestersAnalyticsActivity;
import com.mitavan.studentcc.widgets.SemesterAnalyticsGraphView;

public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;
    public final KeyEvent.Callback target;

    public ProgressUpdateListener(KeyEvent.Callback target, int kind) {
        this.kind=kind;
        this.target = target;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator anim) {
        switch (this.kind) {
            case 0:
                AllSemestersAnalyticsActivity activity = (AllSemestersAnalyticsActivity) this.target;
                int val = (int) anim.getAnimatedValue();
                // Expects Integer values and passes false for animation, since the ValueAnimator
                // already supplies every intermediate value.
                activity.syncProgressIndicator.setProgressCompat(val, false);
                break;
            default:
                SemesterAnalyticsGraphView graphView = (SemesterAnalyticsGraphView) this.target;
                // Expects a Float. invalidate schedules a redraw that uses the new progress.
                graphView.animProgress = (float)anim.getAnimatedValue();
                graphView.invalidate();
                break;
        }
    }

}
