/*
 * Writes each frame of a running animation into a text view with a percent sign appended,
 * formatting by the kind given at construction.
 */
package app.analytics;

import android.animation.ValueAnimator;
import android.widget.TextView;

import java.util.Locale;

public final class AnimatedTextUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;
    public final TextView valueView;
    public final String suffix;

    public AnimatedTextUpdater(TextView valueView, int kind) {
        this.kind=kind;
        this.valueView = valueView;
        this.suffix = "%";
    }

    @Override
    public void onAnimationUpdate(ValueAnimator anim) {
        switch (kind){
            // Any kind other than 0 expects an Integer animated value and shows it whole, so 42
            // becomes "42%".
            default:int val = (int) anim.getAnimatedValue();
        this.valueView.setText(val + this.suffix);
        break;
            // Kind 0 expects a Float and shows two decimals with English formatting, so 7.5
            // becomes "7.50%" on any device locale.
            case 0:float animatedValue = (float) anim.getAnimatedValue();this.valueView.setText(String.format(Locale.ENGLISH, "%.2f%s", animatedValue, this.suffix));
        }
    }
}
