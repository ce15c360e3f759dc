/*
 * A dialog button listener for declining the notification permission. It records the prompt
 * through AppHelper with the flag given at construction, then shows the long denial-fallback
 * toast.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppHelper;

import tk.fenrenix.vtopchennai.R;

public final class PermissionDenyListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final boolean flag;

    public PermissionDenyListener(final MainActivity activity, final boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final int requestCode = MainActivity.requestCode;
        final MainActivity mainActivity = this.activity;
        // flag is passed through unchanged. DialogButtonListener passes false to the same call,
        // and MainResultCallback passes true.
        AppHelper.recordNotifPermissionPrompt(mainActivity, this.flag);
        Toast.makeText(mainActivity, R.string.notification_permission_denied_fallback, Toast.LENGTH_LONG).show();
    }
}
