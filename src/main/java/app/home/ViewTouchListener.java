/*
 * Touch handler for two screens, chosen by type, that consumes every touch so the event never
 * reaches views behind the one it is attached to.
 */
package app.home;

import android.view.MotionEvent;
import android.view.View;

public final class ViewTouchListener implements View.OnTouchListener {
    // Selects which screen this listener belongs to
    public final int type;

    public ViewTouchListener(int type) {
        this.type = type;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Type 0 reads a field of SpotlightFragment and any other type one of OverlayFragment; the
        // result is true either way.
        switch (this.type) {
            case 0:
                int i = SpotlightFragment.DEFAULT_FLAG;
                break;
            default:
                int i2 = OverlayFragment.DEFAULT_FLAG;
                break;
        }
        // Always consume the touch
        return true;
    }
}
