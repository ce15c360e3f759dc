/*
 * Sends a dialog button click to one of three MainActivity tasks, chosen by action. Action 0
 * records the notification prompt and, on API 33 and later, asks for the notification permission
 * through the activity's launcher. Action 1 finishes the activity. Any other value restarts the
 * sync.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppHelper;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public DialogButtonListener(final MainActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.action) {
            case 0:
                final int requestCode = MainActivity.requestCode;
                final MainActivity mainActivity = this.activity;
                AppHelper.recordNotifPermissionPrompt(mainActivity, false);
                // The POST_NOTIFICATIONS runtime permission exists only from API 33, so older
                // devices get only the recordNotifPermissionPrompt call.
                if (Build.VERSION.SDK_INT >= 33) {
                    mainActivity.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                }
                return;
            case 1:
                final int requestCode2 = MainActivity.requestCode;
                // The maintenance dialog in MainActivityRunnable uses this branch for its only
                // button, so pressing it closes the activity.
                this.activity.finish();
                return;
            default:
                final int requestCode3 = MainActivity.requestCode;
                final MainActivity mainActivity2 = this.activity;
                // Calls reset before start, the same order used by the fragment-result sync
                // trigger in MainResultCallback.
                mainActivity2.syncManager.reset();
                mainActivity2.syncManager.start(false, false);
                return;
        }
    }
}
