/*
 * Serves `MainActivity` in three callback roles, and the kind number chooses the behavior within a
 * role. In `d`, kind 0 reacts to a visibility flag, kind 1 starts a sync, and any other kind
 * refreshes after a sync. `accept` clears the activity's `syncing` flag whatever the kind. In
 * `onActivityResult`, kind 4 reports a permission grant with a toast. Any other kind turns a
 * picked-file result into a list of paths and passes it to the fragment manager.
 */
package app.analytics;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.z_2;

import com.mitavan.studentcc.activities.MainActivity;

import app.functions.ResultConsumer;

import java.util.ArrayList;

import tk.fenrenix.vtopchennai.R;

public final class MainActivityCallback implements z_2, ResultConsumer, ActivityResultCallback {
    public final int kind;
    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity2, int kind2) {
        this.kind = kind2;
        this.activity = activity2;
    }

    @Override // androidx.fragment.app.z_2
    public final void d(Bundle result, String str) {
        switch (this.kind) {
            case 0:
                // `getBoolean` returns false when the key is absent, so a bundle without
                // "isVisible" leads to `hideLoading`.
                if (result.getBoolean("isVisible")) {
                    this.activity.contentView.clearAnimation();
                    this.activity.contentView.post(new MainActivityTask(this.activity, 3));
                    this.activity.getWindow().clearFlags(134217728);
                    return;
                }
                this.activity.hideLoading();
                return;
            case 1:
                // A null bundle or a missing "quick_sync" key both give a full sync, not a quick
                // one.
                boolean quickSync = result != null && result.getBoolean("quick_sync", false);
                this.activity.syncController.startSync();
                this.activity.syncController.sync(quickSync, false);
                return;
            default:
                this.activity.refreshAfterSync();
                return;
        }
    }

    @Override // app.functions.ResultConsumer
    public final void accept(Object obj) {
        // The argument is ignored, and the flag is cleared for every kind.
        this.activity.syncing = false;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object result) {
        switch (this.kind) {
            case 4:
                MainActivity mainActivity = this.activity;
                // This cast needs the kind-4 instance to be registered with a contract whose
                // result is a Boolean, as a permission request gives.
                Boolean granted = (Boolean) result;
                Toast.makeText(mainActivity, granted ? R.string.notification_permission_granted : R.string.notification_permission_denied, Toast.LENGTH_SHORT).show();
                return;
            default:
                ActivityResult actResult = (ActivityResult) result;
                MainActivity mainActivity2 = this.activity;
                // -1 is `Activity.RESULT_OK`. A cancelled or failed pick does nothing.
                if (actResult.getResultCode() == -1) {
                    Intent data = actResult.getData();
                    if (data != null) {
                        try {
                            ArrayList<String> paths = new ArrayList<>();
                            // A multi-select `ClipData` takes precedence over the single URI. If
                            // neither is present, the method returns without sending anything.
                            if (data.getClipData() != null) {
                                ClipData clipData = data.getClipData();
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    paths.add(mainActivity2.resolvePath(clipData.getItemAt(i).getUri()));
                                }
                            } else if (data.getData() == null) {
                                return;
                            } else {
                                paths.add(mainActivity2.resolvePath(data.getData()));
                            }
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("paths", paths);
                            // Even one file is sent as a list under "paths", with "file" as the
                            // string argument.
                            mainActivity2.getSupportFragmentManager().V(bundle, "file");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mainActivity2, "Error: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return;
        }
    }
}
