/*
 * Writes the current value of a running ValueAnimator into a TextView on every frame, adding a
 * percent sign. The number format is chosen by mode, and the animator must produce the value type
 * that the mode casts to.
 */
package app.listeners;

import android.animation.ValueAnimator;
import android.widget.TextView;

import com.mitavan.studentcc.activities.AllSemestersAnalyticsActivity;

import java.util.Locale;

public final class AnimatedTextUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final TextView textView;
    public final String suffix;

    public AnimatedTextUpdater(TextView textView, int mode) {
        this.mode = mode;
        this.textView = textView;
        this.suffix = "%";
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int mode = this.mode;
        TextView textView = this.textView;
        String suffix = this.suffix;
        switch (mode) {
            // Mode 0 expects Float values and prints two decimals with English formatting, so
            // 87.456 shows as "87.46%". An animator built with ofInt would make this cast throw
            // ClassCastException.
            case 0:
                int i2 = AllSemestersAnalyticsActivity.zeroValue;
                textView.setText(String.format(Locale.ENGLISH, "%.2f%s", new Object[]{(Float) valueAnimator.getAnimatedValue(), suffix}));
                return;
            // Any other mode expects Integer values and prints them whole, so 87 shows as "87%".
            default:
                int i3 = AllSemestersAnalyticsActivity.zeroValue;
                textView.setText(((Integer) valueAnimator.getAnimatedValue()).intValue() + suffix);
                return;
        }
    }
}
