/*
 * Animation listener that chains a fade-out into a fade-in on the same PerformanceCard. When the
 * first animation ends, the card is hidden and the stored FadeInAnimation is started on it.
 */
package ui.attendance;

import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.mitavan.studentcc.widgets.PerformanceCard;

import ui.animation.FadeInAnimation;

public final class FadeOutAnimationListener implements Animation.AnimationListener {
   public final FadeInAnimation nextAnimation;
   public final LinearLayout view;

   public FadeOutAnimationListener(PerformanceCard card, FadeInAnimation animation) {
      this.view = card;
      this.nextAnimation = animation;
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      LinearLayout view = this.view;
      // 4 is View.INVISIBLE, which keeps the card's space in the layout while the next animation
      // starts.
      view.setVisibility(4);
      view.startAnimation(this.nextAnimation);
   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
   }

   @Override
   public final void onAnimationStart(Animation animation) {
   }
}
