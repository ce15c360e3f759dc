/*
 * Click handler that opens a fixed web page through AppHelper.openUrl, chosen by the action code
 * given at construction: 0 opens the developer page, while 1 and every other value open the
 * project's issue tracker.
 */
package app.calendar;

import android.content.Context;
import android.view.View;

import com.mitavan.studentcc.helpers.AppHelper;

public final class LinkClickListener implements View.OnClickListener {
    public final int action;
    public final Context context;

    public LinkClickListener(Context context, int action) {
        this.action = action;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: AppHelper.openUrl(context, "https://code.example/developer"); break;
            case 1: AppHelper.openUrl(context, "https://code.example/developer/project/issues"); break;
            default: AppHelper.openUrl(context, "https://code.example/developer/project/issues"); break;
        }
    }
}
