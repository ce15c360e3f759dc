/*
 * Opens one of two external pages in response to a view click, choosing the page by the kind given
 * at construction.
 */
package app.home;

import android.content.Context;
import android.view.View;

import com.mitavan.studentcc.helpers.PreferencesHelper;

public final class LinkClickListener implements View.OnClickListener {
    public final int kind;
    public final Context context;

    public LinkClickListener(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 opens the profile page; kind 1 and any other value open the same issues page, so
        // unknown kinds never fail.
        switch (kind) {
            case 0:
                int i = SettingsFragment.classInitToken;
                PreferencesHelper.openUrl(context, "https://developer.example/profile");
                break;
            case 1:
                int i2 = SettingsFragment.classInitToken;
                PreferencesHelper.openUrl(context, "https://developer.example/project/issues");
                break;
            default:
                int i3 = SettingsFragment.classInitToken;
                PreferencesHelper.openUrl(context, "https://developer.example/project/issues");
                break;
        }
    }
}
