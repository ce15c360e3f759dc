/*
 * Checks how a DownloadManager update download ended, then reports it or hands it on. run queries
 * the download's status and clears the stored update state on failure or when the APK is rejected.
 * It posts UI messages, or an ApkInstallRunnable, to the activity's UI thread. The APK path and
 * the expected SHA-256 come from the shared preferences passed in. UpdateDownloader.running is
 * reset when run ends, whatever the outcome.
 */
package app.core;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Build;

import app.ui.UpdateMessageRunnable;

import java.io.File;

public final class DownloadCompletionRunnable implements Runnable {
    public final Activity activity;
    public final long downloadId;
    public final boolean autoInstall;
    public final SharedPreferences prefs;

    public DownloadCompletionRunnable(final Activity activity, final long downloadId, final SharedPreferences prefs, final boolean autoInstall) {
        this.activity = activity;
        this.downloadId = downloadId;
        this.prefs = prefs;
        this.autoInstall = autoInstall;
    }

    @Override
    public void run() {
        try {
            final DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // Without the system service there is nothing to check, and the finally block still
            // resets the running flag.
            if (downloadManager == null) return;
            final int status;
            // The cursor is closed before the status is acted upon
            try (final Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
                // A missing row means the download was removed or never existed, so the stored
                // update state is cleared with no message.
                if (cursor == null || !cursor.moveToFirst()) {
                    UpdateDownloader.clearUpdateState(prefs);
                    return;
                }
                status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
            // Any other status, such as pending or running, falls through with no action except
            // the flag reset.
            if (status == DownloadManager.STATUS_FAILED) {
                UpdateDownloader.clearUpdateState(prefs);
                activity.runOnUiThread(new UpdateMessageRunnable(activity, 1));
            } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                final File file = new File(prefs.getString("apk_update_download_path", ""));
                final PackageInfo info = activity.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
                // API 28 and later expose the full long version code, while older releases only
                // have the int field. A null info yields 0 but is excluded by the checks below
                // anyway.
                final long downloadedVersionCode = info == null ? 0 : Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
                // An APK of the expected package with version code 21 or lower is removed and
                // forgotten without any message.
                if (info != null && "example.updates.app".equals(info.packageName) && downloadedVersionCode <= 21) {
                    downloadManager.remove(downloadId);
                    UpdateDownloader.clearUpdateState(prefs);
                    return;
                }
                if (info != null && "example.updates.app".equals(info.packageName)) {
                    final String expectedSha256 = prefs.getString("apk_update_sha256", "");
                    // An empty stored hash skips verification. Otherwise the file's digest must
                    // match, compared ignoring case so that upper- or lower-case hex both pass.
                    if (!expectedSha256.isEmpty() && !expectedSha256.equalsIgnoreCase(UpdateDownloader.sha256Of(file))) {
                        downloadManager.remove(downloadId);
                        UpdateDownloader.clearUpdateState(prefs);
                        activity.runOnUiThread(new UpdateMessageRunnable(activity, 3));
                    } else {
                        activity.runOnUiThread(new ApkInstallRunnable(activity, prefs, downloadId, autoInstall, file));
                    }
                } else {
                    // Unexpected package: discard the download
                    downloadManager.remove(downloadId);
                    UpdateDownloader.clearUpdateState(prefs);
                    activity.runOnUiThread(new UpdateMessageRunnable(activity, 2));
                }
            }
        } catch (Exception e) {
            // Any exception during the check ends with a generic message, and the flag is still
            // reset by finally.
            activity.runOnUiThread(new UpdateMessageRunnable(activity, 4));
        } finally {
            UpdateDownloader.running.set(false);
        }
    }
}
