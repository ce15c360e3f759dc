/*
 * Gives every page a bottom padding set by the position and extraPadding fixed at construction,
 * ignoring the scroll position that ViewPager2 passes in.
 */
package app.calendar;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public final class PagePaddingTransformer implements ViewPager2.PageTransformer {

    public final int extraPadding;
    public final float position;

    public PagePaddingTransformer(float position, int extraPadding) {
        this.extraPadding = extraPadding;
        this.position = position;
    }

    @Override
    public final void transformPage(View view, float pagePosition) {
        // Example: position 1.5 and extraPadding 8 give 38 pixels, truncated to int.
        view.setPadding(0, 0, 0, (int) ((this.position * 20.0f) + this.extraPadding));
    }
}
