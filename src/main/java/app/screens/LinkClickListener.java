/*
 * Opens one of two fixed web addresses when a view is clicked, picked by the mode given at
 * construction: mode 0 opens the developer page and any other mode opens the issue tracker. The
 * stored context and the chosen address are passed to AttendancePrefs.openUrl.
 */
package app.screens;

import android.content.Context;
import android.view.View;

import app.core.AttendancePrefs;

public final class LinkClickListener implements View.OnClickListener {

    public final int mode;

    public final Context context;

    @Override
    public final void onClick(View param1) {
        String url;
        switch (this.mode) {
            case 0:
                int i2 = AppConstants.DEFAULT_FLAGS;
                url = "https://git.example/developer";
                break;
            default:
                url = "https://git.example/developer/project/issues";
                break;
        }
        Context context = this.context;
        int i3 = AppConstants.DEFAULT_FLAGS;
        AttendancePrefs.openUrl(context, url);
    }

    public LinkClickListener(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }
}
