/*
 * Static helper for a container whose children are label/value LinearLayout rows. When the
 * configuration is cramped, it rebuilds each row's layout parameters. It reads fontScale and
 * screenWidthDp from the view's resources and leaves the layout untouched otherwise.
 */
package ui.attendance;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public final class ResponsiveLayoutHelper {
   // Stacks label/value rows vertically when the font is large or the screen is narrow.
   public static void applyResponsiveLayout(int layoutId, View view) {
      float fontScale = view.getResources().getConfiguration().fontScale;
      int screenWidthDp = view.getResources().getConfiguration().screenWidthDp;
      // The change applies when text is scaled above 1.3 or the screen is under 360dp wide, for
      // example fontScale 1.5 on a 411dp screen.
      if (!(fontScale <= 1.3F) || screenWidthDp < 360) {
         LinearLayout layout = (LinearLayout)view.findViewById(layoutId);
         layout.setOrientation(LinearLayout.VERTICAL);
         // This is 8dp in pixels. At density 2.75 that is 22px, so each row after the first gets
         // 11px of top padding.
         int spacing = Math.round(view.getResources().getDisplayMetrics().density * 8.0F);

         for(int index = 0; index < layout.getChildCount(); ++index) {
            // Each child must be a LinearLayout with the label at index 0 and the value at index
            // 1, or the cast or the layout call fails.
            LinearLayout row = (LinearLayout)layout.getChildAt(index);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, index == 0 ? 0 : spacing / 2, 0, 0);
            row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            View label = row.getChildAt(0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            label.setLayoutParams(params);
            // Zero width with weight 1 lets the value take all the width left after the label,
            // offset by the spacing margin.
            params = new LinearLayout.LayoutParams(0, -2, 1.0F);
            params.setMarginStart(spacing);
            View value = row.getChildAt(1);
            value.setLayoutParams(params);
         }
      }
   }
}
