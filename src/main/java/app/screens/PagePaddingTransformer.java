/*
 * Gives every page view a bottom padding computed from two values fixed at construction.
 */
package app.screens;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public final class PagePaddingTransformer implements ViewPager2.g_2 {
    public final int offsetPx;
    public final float scale;

    /**
     * The arguments come in the order (scale, offset), which is the reverse of the fields.
     */
    public PagePaddingTransformer(float f, int i) {
        this.offsetPx = i;
        this.scale = f;
    }

    @Override
    public final void a(View view) {
        int i = ReportFragment.DEFAULT_TAB;
        // Padding is scale × 20 + offsetPx, cut to an int. For example, scale 1.5 and offset 8
        // give 30 + 8 = 38 pixels.
        view.setPadding(0, 0, 0, (int) ((this.scale * 20.0f) + this.offsetPx));
    }
}
