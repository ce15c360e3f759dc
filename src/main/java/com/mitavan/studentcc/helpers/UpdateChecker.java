/*
 * Decides when to look for an app update and whether to show the release dialog. checkForUpdate
 * throttles checks through a caller-owned UpdateState and starts a remote config fetch.
 * handleUpdateResult settles the outcome, falling back to a cached release, and stores it in the
 * state before calling showReleaseDialog. It may then show a toast, suggest a data sync and tell
 * the main activity the check is done. showReleaseDialog creates, updates or dismisses the one
 * dialog fragment tagged "github_release_update", returning true when it shows or defers one,
 * which keeps the caller from adding a toast or sync prompt.
 */
package com.mitavan.studentcc.helpers;

import app.listeners.DialogActionListener;
import app.listeners.DialogButtonListener;
import app.update.UpdateDialogFragment;
import app.util.AppUtils;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.mitavan.studentcc.activities.MainActivity;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import tk.fenrenix.vtopchennai.R;

public final class UpdateChecker {
    /**
     * One hour, measured in elapsedRealtime milliseconds.
     */
    private static final int MINIMUM_CHECK_INTERVAL_MILLIS = 60 * 60 * 1000;

    /**
     * What the main screen passes with its check: the activity and whether a stale-data sync may be
     * suggested when no update is due.
     */
    public static final class UpdateListener {
        public final MainActivity mainActivity;
        public final boolean promptSync;

        public UpdateListener(MainActivity mainActivity, boolean promptSync) {
            this.mainActivity = mainActivity;
            this.promptSync = promptSync;
        }
    }

    public static final class UpdateState {
        /**
         * Starts one interval in the past, so the first check is never throttled: at now = 0 the
         * gap is exactly 3,600,000, which is not below the limit.
         */
        public long lastCheckedMillis = -MINIMUM_CHECK_INTERVAL_MILLIS;
        /**
         * This is set when a check starts and cleared in handleUpdateResult; while it is set,
         * checks that do not bypass return early.
         */
        public boolean checkInProgress;
        /**
         * Holds the key of the last release that got a new dialog; that key is not prompted again
         * unless the update is forced.
         */
        public String lastPromptedTag = "";
        public org.json.JSONObject cachedRelease;
    }

    public static void checkForUpdate(
            AppCompatActivity activity,
            CompositeDisposable compositeDisposable,
            UpdateState state,
            boolean bypassSnooze,
            boolean showToast,
            UpdateListener listener
    ) {
        long now = SystemClock.elapsedRealtime();

        // A bypassing check ignores both the in-progress flag and the interval, so two checks can
        // overlap.
        if (!bypassSnooze) {
            if (state.checkInProgress || (now - state.lastCheckedMillis) < MINIMUM_CHECK_INTERVAL_MILLIS) {
                return;
            }
        }

        state.checkInProgress = true;
        state.lastCheckedMillis = now;
        
        if (bypassSnooze) {
            state.lastPromptedTag = ""; // Reset so it prompts again even if previously skipped
        }

        RemoteConfigHelper.fetchConfig(bypassSnooze, new DataSyncTask(activity, state, compositeDisposable, showToast, listener));
    }

    public static void handleUpdateResult(
            AppCompatActivity activity,
            UpdateState state,
            org.json.JSONObject release,
            boolean fromCache,
            boolean showToast,
            UpdateListener listener
    ) {
        // Cleared before the finishing check, so an activity that is going away does not leave
        // later checks blocked.
        state.checkInProgress = false;

        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        long rcUpdate = RemoteConfigHelper.getMinVersionCode();
        if (release == null || release.length() == 0) {
            // Fallback to local cache if fetch failed or release not found
            release = AppHelper.getCachedRelease(activity);
        }

        // Whether this release must be installed for the current minimum version code
        boolean updateAvailable = AppUtils.isUpdateNewer(release, rcUpdate);
        
        if (updateAvailable) {
            // An empty object is stored instead of null, so showReleaseDialog does not reload the
            // cached release in this case.
            state.cachedRelease = release != null ? release : new JSONObject();
        } else {
            state.cachedRelease = release;
        }

        boolean handled = showReleaseDialog(activity, state);

        // The toast is only for explicit checks that showed nothing; fromCache chooses between the
        // up-to-date and download-failed messages.
        if (showToast && !handled && !updateAvailable) {
            Toast.makeText(
                    activity,
                    fromCache ? R.string.update_already_up_to_date : R.string.update_download_failed,
                    Toast.LENGTH_SHORT
            ).show();
        }

        if (listener != null) {
            MainActivity mainActivity = listener.mainActivity;
            if (!updateAvailable && !handled && listener.promptSync && !mainActivity.isFinishing() && !mainActivity.isDestroyed()
                    && mainActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                // Suggest a sync when the data was last refreshed more than a week ago
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, -7);
                Date weekAgo = calendar.getTime();
                // A missing lastRefreshed value reads as 0, the epoch, so a device that has never
                // synced is offered a sync.
                if (!new Date(mainActivity.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE).getLong("lastRefreshed", 0L))
                        .after(weekAgo)) {
                    new MaterialAlertDialogBuilder(mainActivity).setMessage(R.string.sync_message)
                            .setNegativeButton(R.string.cancel, new DialogActionListener(0))
                            .setPositiveButton(R.string.sync, new DialogButtonListener(mainActivity, 2))
                            .setTitle(R.string.sync_title)
                            .show();
                }
            }
            // The main activity hears the check is complete whenever no forced update is due, even
            // if a dialog was shown for a newer optional release.
            if (!updateAvailable) {
                mainActivity.onUpdateCheckComplete();
            }
        }
    }

    /**
     * Returns false only when no dialog should be visible. True means a dialog was shown, updated
     * or already prompted, or is due but deferred because the activity is finishing, has saved its
     * state or is not resumed.
     */
    public static boolean showReleaseDialog(
            AppCompatActivity activity,
            UpdateState state
    ) {
        long rcUpdate = RemoteConfigHelper.getMinVersionCode();

        // With no release in memory and a minimum version code above 22, the stored release is
        // loaded, or an empty object is used if there is none.
        if (state.cachedRelease == null && rcUpdate > 22) {
            org.json.JSONObject cached = AppHelper.getCachedRelease(activity);
            state.cachedRelease = cached != null ? cached : new org.json.JSONObject();
        }

        boolean forceUpdateRequired = AppUtils.isUpdateNewer(state.cachedRelease, rcUpdate);
        boolean isApkNewer = state.cachedRelease != null && AppUtils.isApkNewerThanMinimum(state.cachedRelease);
        boolean shouldBeVisible = forceUpdateRequired || isApkNewer;

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment existing = fragmentManager.findFragmentByTag("github_release_update");

        // When nothing is due, an open dialog is dismissed only if it is mandatory, judged by its
        // field or its "mandatory" argument; optional dialogs stay open.
        if (!shouldBeVisible) {
            if (existing instanceof UpdateDialogFragment) {
                UpdateDialogFragment dialog = (UpdateDialogFragment) existing;
                boolean isMandatory = dialog.mandatory;
                if (!isMandatory) {
                    BaseBundle args = dialog.getArguments();
                    isMandatory = args != null && args.getBoolean("mandatory", false);
                }
                if (isMandatory) {
                    dialog.dismissAllowingStateLoss();
                }
            }
            return false;
        }

        if (activity.isFinishing() || activity.isDestroyed()) {
            return true;
        }

        if (fragmentManager.isStateSaved()) {
            return true;
        }

        if (!activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return true;
        }

        org.json.JSONObject releaseObject = state.cachedRelease;
        String versionName = releaseObject != null ? releaseObject.optString("tagName", releaseObject.optString("versionName")) : "";
        String releaseNotes = releaseObject != null ? releaseObject.optString("releaseNotes", "") : "";
        String downloadUrl = releaseObject != null ? releaseObject.optString("downloadUrl", "") : "";
        String sha256 = releaseObject != null ? releaseObject.optString("sha256", "") : "";
        
        // The prompt key is the tag name, else the download URL, else "mandatory".
        String releaseKey = releaseObject != null ? releaseObject.optString("tagName", releaseObject.optString("downloadUrl", "mandatory")) : "mandatory";

        // An open dialog is reused rather than stacking a second one, and setUpdateInfo refreshes
        // it in place, making it mandatory when the update is forced.
        if (existing instanceof UpdateDialogFragment) {
            UpdateDialogFragment dialog = (UpdateDialogFragment) existing;

            // An already shown mandatory dialog is left as it is unless this update is forced too
            if (!forceUpdateRequired) {
                boolean isMandatory = dialog.mandatory;
                if (!isMandatory) {
                    BaseBundle args = dialog.getArguments();
                    isMandatory = args != null && args.getBoolean("mandatory", false);
                }
                if (isMandatory) {
                    return true;
                }
            }

            dialog.setUpdateInfo(versionName, releaseNotes, downloadUrl, sha256, forceUpdateRequired);
            return true;
        }

        // An optional release already prompted under this key is not shown again; a forced one is
        // shown every time.
        if (!forceUpdateRequired && releaseKey.equals(state.lastPromptedTag)) {
            return true;
        }

        state.lastPromptedTag = releaseKey;

        Bundle args = new Bundle();
        UpdateDialogFragment dialog = new UpdateDialogFragment();
        args.putString("versionName", versionName == null ? "" : versionName);
        args.putString("releaseNotes", releaseNotes == null ? "" : releaseNotes);
        args.putString("downloadUrl", downloadUrl == null ? "" : downloadUrl);
        args.putString("sha256", sha256 == null ? "" : sha256);
        args.putBoolean("mandatory", forceUpdateRequired);
        dialog.setArguments(args);
        // A forced dialog cannot be cancelled. The flag is also stored in the arguments, which a
        // recreated fragment keeps and the mandatory checks above read back.
        dialog.setCancelable(!forceUpdateRequired);
        dialog.show(fragmentManager, "github_release_update");
        return true;
    }
}
