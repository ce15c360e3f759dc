/*
 * Checks one DownloadManager download of an update and, once it has finished, verifies the APK
 * before handing it to ApkInstallRunnable on the UI thread. Each outcome is reported through
 * UpdateStatusHelper.setStatus as FAILED, DOWNLOADING, VERIFYING or IDLE. Every rejection except
 * an unexpected exception also clears the stored download state from prefs, which supply the APK
 * path and the expected SHA-256. Toasts and the install step are posted with runOnUiThread, so run
 * can execute on a worker thread, and the shared running flag is reset at the end.
 */
package com.mitavan.studentcc.helpers;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import tk.fenrenix.vtopchennai.R;

/**
 * Checks the state of an update download and verifies the downloaded APK.
 */
@SuppressWarnings({"unused"})
public final class UpdateDownloadChecker implements Runnable {
    public final Activity activity;
    public final long downloadId;
    public final SharedPreferences prefs;
    // Only controls the in-progress toast here and is passed on to ApkInstallRunnable.
    public final boolean showProgress;

    public UpdateDownloadChecker(Activity activity, long downloadId, SharedPreferences prefs, boolean showProgress) {
        this.activity = activity;
        this.downloadId = downloadId;
        this.prefs = prefs;
        this.showProgress = showProgress;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        long downloadId = this.downloadId;

        try {
            // Without a DownloadManager the check ends without setting any status, though the
            // running flag is still reset.
            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager == null) {
                return;
            }

            int status;
            // Only the status column is read, and the cursor is closed before any slower file work
            // begins.
            try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId))) {
                // A download id the manager no longer knows is treated as a failed download.
                if (cursor == null || !cursor.moveToFirst()) {
                    UpdateStatusHelper.clearDownload(prefs);
                    UpdateStatusHelper.setStatus(activity, UpdateStatusHelper.UpdateStatus.FAILED,
                            activity.getString(R.string.update_download_failed));
                    return;
                }
                // A missing status column throws, which lands in the outer catch and reports
                // FAILED.
                status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }

            if (status == DownloadManager.STATUS_FAILED) {
                UpdateStatusHelper.clearDownload(prefs);
                String message = activity.getString(R.string.update_download_failed);
                activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show());
                UpdateStatusHelper.setStatus(activity, UpdateStatusHelper.UpdateStatus.FAILED, message);
                return;
            }

            // Pending, running and paused downloads all count as still downloading, and the
            // download and its prefs are left in place.
            if (status != DownloadManager.STATUS_SUCCESSFUL) {
                if (showProgress) {
                    activity.runOnUiThread(() -> Toast.makeText(activity,
                            R.string.update_downloading_progress, Toast.LENGTH_LONG).show());
                }
                UpdateStatusHelper.setStatus(activity, UpdateStatusHelper.UpdateStatus.DOWNLOADING,
                        activity.getString(R.string.update_downloading_status));
                return;
            }

            UpdateStatusHelper.setStatus(activity, UpdateStatusHelper.UpdateStatus.VERIFYING,
                    activity.getString(R.string.update_verifying_status));

            // An unset path preference gives an empty path, which is never a file and so takes
            // this failure branch.
            File apkFile = new File(prefs.getString("apk_update_download_path", ""));
            if (!apkFile.isFile()) {
                manager.remove(downloadId);
                UpdateStatusHelper.clearDownload(prefs);
                String message = activity.getString(R.string.update_download_failed);
                activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show());
                UpdateStatusHelper.setStatus(activity, UpdateStatusHelper.UpdateStatus.FAILED, message);
                return;
            }

            // Read the downloaded APK's package name and version code, with signing info when available
            PackageManager packageManager = activity.getPackageManager();
            // API 28 and later request signing certificates and older versions the older signature
            // field; the same flags are reused for the installed package so both sides are read
            // the same way.
            int infoFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), infoFlags);
            if (archiveInfo == null) {
                // If reading with signing info fails, the archive is read again without it so its
                // package name and version can still be checked.
                archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
            }
            // An unreadable archive gets version code 0, which makes it invalid below.
            long buildCode = archiveInfo == null ? 0L
                    : Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? archiveInfo.getLongVersionCode() : archiveInfo.versionCode;
            // The expected package with a version code of 22 or less is not treated as an error:
            // the download is dropped and the status goes to IDLE with the up-to-date message.
            if (archiveInfo != null
                    && "tk.fenrenix.vtopchennai".equals(archiveInfo.packageName)
                    && buildCode <= 22L) {
                manager.remove(downloadId);
                UpdateStatusHelper.clearDownload(prefs);
                UpdateStatusHelper.setStatus(activity, UpdateStatusHelper.UpdateStatus.IDLE,
                        activity.getString(R.string.update_already_up_to_date));
                return;
            }
            // After the branch above, this is true only for an unreadable archive or one with a
            // different package name.
            boolean invalidApk = !"tk.fenrenix.vtopchennai".equals(archiveInfo == null ? null : archiveInfo.packageName)
                    || buildCode <= 22L;
            if (!invalidApk) {
                String expectedDigest = prefs.getString("apk_update_sha256", "");
                // An empty stored digest skips the hash check; otherwise the comparison ignores
                // case, so upper- and lower-case hex digests both pass.
                invalidApk = !expectedDigest.isEmpty()
                        && !expectedDigest.equalsIgnoreCase(UpdateStatusHelper.sha256Of(apkFile));
            }
            if (invalidApk) {
                manager.remove(downloadId);
                UpdateStatusHelper.clearDownload(prefs);
                String message = activity.getString(R.string.update_invalid_apk);
                activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show());
                UpdateStatusHelper.setStatus(activity, UpdateStatusHelper.UpdateStatus.FAILED, message);
                return;
            }

            Set<String> installedSignatures;
            try {
                // The installed package of the same name supplies the reference signatures that
                // the download must match.
                PackageInfo installedInfo = packageManager.getPackageInfo("tk.fenrenix.vtopchennai", infoFlags);
                installedSignatures = UpdateStatusHelper.signaturesOf(installedInfo);
            } catch (Exception error) {
                // An unreadable installed package counts as having no signatures
                installedSignatures = Collections.emptySet();
            }
            if (!UpdateStatusHelper.signaturesMatch(
                    installedSignatures, UpdateStatusHelper.signaturesOf(archiveInfo))) {
                manager.remove(downloadId);
                UpdateStatusHelper.clearDownload(prefs);
                String message = activity.getString(R.string.update_incompatible_signature);
                activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show());
                UpdateStatusHelper.setStatus(activity, UpdateStatusHelper.UpdateStatus.FAILED, message);
                return;
            }

            // Only an APK that passed every check reaches the install step, which runs on the UI
            // thread with the same prefs and download id.
            activity.runOnUiThread(new ApkInstallRunnable(activity, prefs, downloadId, showProgress, apkFile));
        } catch (Exception ignored) {
            // Any exception from the steps above reports FAILED without clearing prefs or removing
            // the download.
            String message = activity.getString(R.string.update_download_failed);
            activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show());
            UpdateStatusHelper.setStatus(activity, UpdateStatusHelper.UpdateStatus.FAILED, message);
        } finally {
            // Runs on every exit, including the early returns, so the running flag never stays set
            // after a check.
            UpdateStatusHelper.running.set(false);
        }
    }
}
