/*
 * Serves as both an activity-result callback and a fragment-result listener for MainActivity, with
 * action choosing the behaviour in each. As an activity result, action 0 handles the notification
 * permission outcome, and any other action treats the result as a file pick: it resolves each URI
 * to a path and republishes the paths as the "file" fragment result. As a fragment result, action
 * 2 shows or hides the bottom bar, action 3 restarts sync, and other actions call
 * handleFragmentResult. The cast of o depends on action, so the number must match how the callback
 * was registered.
 */
package app.listeners;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentResultListener;

import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppHelper;

import java.util.ArrayList;

import tk.fenrenix.vtopchennai.R;

public final class MainResultCallback implements ActivityResultCallback, FragmentResultListener {
    public final int action;
    public final MainActivity activity;

    public MainResultCallback(final MainActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(final Object o) {
        final MainActivity deps = this.activity;
        switch (this.action) {
            case 0:
                final Boolean b = (Boolean)o;
                final int requestCode = MainActivity.requestCode;
                final MainActivity mainActivity = deps;
                final Toast toast;
                if (b) {
                    toast = Toast.makeText(mainActivity, R.string.notification_permission_granted, Toast.LENGTH_SHORT);
                } else {
                    // On API 33 and later, a denial for which the system no longer offers a
                    // rationale is recorded with true. If a rationale is still offered, nothing is
                    // recorded.
                    if (Build.VERSION.SDK_INT >= 33 && !mainActivity.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                        AppHelper.recordNotifPermissionPrompt(mainActivity, true);
                    }
                    // The denial toast uses the long duration; the grant toast uses the short one.
                    toast = Toast.makeText(mainActivity, R.string.notification_permission_denied_fallback, Toast.LENGTH_LONG);
                }
                toast.show();
                return;
            default:
                final ActivityResult result = (ActivityResult)o;
                final int requestCode2 = MainActivity.requestCode;
                final MainActivity mainActivity2 = deps;
                // -1 is Activity.RESULT_OK. Any other result code, such as a cancelled picker,
                // sends nothing.
                if (result.getResultCode() == -1) {
                    final Intent b2 = result.getData();
                    if (b2 != null) {
                        try {
                            final ArrayList<String> list = new ArrayList<String>();
                            // A multi-select pick carries its URIs in ClipData, and a single pick
                            // carries one URI in getData. When both are present, ClipData is used.
                            // Example: three picked files give a list of three paths in the order
                            // of the clip items.
                            if (b2.getClipData() != null) {
                                final ClipData clipData = b2.getClipData();
                                for (int i = 0; i < clipData.getItemCount(); ++i) {
                                    list.add(mainActivity2.resolveFilePath(clipData.getItemAt(i).getUri()));
                                }
                            }
                            else {
                                // With no ClipData and no data URI, no fragment result is sent.
                                if (b2.getData() == null) {
                                    return;
                                }
                                final Uri data = b2.getData();
                                list.add(mainActivity2.resolveFilePath(data));
                            }
                            final Bundle bundle = new Bundle();
                            bundle.putStringArrayList("paths", list);
                            // Fragments listening on the "file" key receive the list under
                            // "paths".
                            mainActivity2.getSupportFragmentManager().setFragmentResult("file", bundle);
                        }
                        catch (final Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(mainActivity2, "Error: " + ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        }
    }

    @Override
    public final void onFragmentResult(final String s, final Bundle bundle) {
        final MainActivity deps = this.activity;
        switch (this.action) {
            case 2:
                final int requestCode = MainActivity.requestCode;
                final MainActivity mainActivity = deps;
                // When the bar is visible, any running animation is stopped, action 3 is posted to
                // slide the bar back, and the window flag that MainActivityRunnable action 1 may
                // set is cleared. Otherwise hideBottomBar takes over.
                if (bundle.getBoolean("isVisible")) {
                    mainActivity.bottomBar.clearAnimation();
                    mainActivity.bottomBar.post((Runnable)new MainActivityRunnable(mainActivity, 3));
                    mainActivity.getWindow().clearFlags(134217728);
                }
                else {
                    mainActivity.hideBottomBar();
                }
                return;
            case 3:
                final int requestCode2 = MainActivity.requestCode;
                final MainActivity mainActivity2 = deps;
                boolean b = false;
                // A null bundle or a missing key means a normal sync rather than a quick one.
                if (bundle != null) {
                    if (bundle.getBoolean("quick_sync", false)) {
                        b = true;
                    }
                }
                // Calls reset before start. The quick_sync value becomes the first argument of
                // start.
                mainActivity2.syncManager.reset();
                mainActivity2.syncManager.start(b, false);
                return;
            default:
                final int requestCode3 = MainActivity.requestCode;
                final MainActivity mainActivity3 = deps;
                // Every other action, including 0 and 1, ignores the key and bundle and calls
                // handleFragmentResult.
                mainActivity3.handleFragmentResult();
        }
    }
}
