/*
 * Pads every ViewPager2 page alike: fixed left and right insets, no top, and a bottom of offset
 * plus 20 density-scaled units.
 */
package app.calendar;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public final class PagePaddingTransformer2 implements ViewPager2.PageTransformer {
    public final int left;
    public final int right;
    public final int offset;
    public final float density;

    public PagePaddingTransformer2(float densityValue, int leftValue, int rightValue, int offsetValue) {
        left = leftValue;
        right = rightValue;
        offset = offsetValue;
        density = densityValue;
    }

    @Override
    public final void transformPage(View page, float position) {
        // Bottom padding grows with the screen density: offset + 20 scaled units
        final var bottomPadding = (int) (offset + 20f * density);
        // Position is ignored; e.g. density 2.625 and offset 0 give 52.5, truncated to 52.
        page.setPadding(left, 0, right, bottomPadding);
    }
}
