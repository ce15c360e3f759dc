/*
 * Handles the positive button of the logout and sync confirmation dialogs, with the action code
 * choosing the branch. Logout logs an analytics event, wipes app data and restarts at the login
 * screen in a fresh task. Sync only posts a "syncData" fragment result, for a listener on the
 * parent fragment manager to act on.
 */
package app.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.home.SettingsFragment;

import com.mitavan.studentcc.activities.LoginActivity;
import com.mitavan.studentcc.helpers.AnalyticsHelper;
import com.mitavan.studentcc.helpers.AppHelper;

/**
 * Listener for logout and sync dialog actions.
 */
public final class LogoutSyncDialogListener implements DialogInterface.OnClickListener {
    public final int action; // 0=logout, otherwise sync
    public final SettingsFragment fragment;

    public LogoutSyncDialogListener(SettingsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                // The dialog can outlive the fragment, and requireContext and requireActivity
                // below throw once it is detached, so logout stops here in that case.
                if (!fragment.isAdded())
                    return;
                Context context = fragment.requireContext();
                if (AnalyticsHelper.analytics == null) {
                    AnalyticsHelper.initAnalytics(context);
                }
                android.os.Bundle params = new android.os.Bundle();
                params.putString("method", "manual");
                AnalyticsHelper.analytics.logEvent("logout", params);
                AppHelper.clearAllAppData(fragment.requireContext());
                Intent intent = new Intent(fragment.requireContext(), LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes the current back stack, so Back cannot return
                // to screens of the logged-out user.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                fragment.requireActivity().startActivity(intent);
                fragment.requireActivity().finish();
                return;
            default:
                fragment.getParentFragmentManager().setFragmentResult("syncData", new Bundle());
                return;
        }
    }
}
