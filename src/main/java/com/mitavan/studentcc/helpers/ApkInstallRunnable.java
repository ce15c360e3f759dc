/*
 * Launches the system installer for a downloaded update APK, or opens the unknown-app-sources
 * settings screen when the app may not yet request package installs. run() does nothing if the
 * activity is finishing or destroyed, if the stored download id no longer matches this one, or if
 * the installer already launched and force is off. Two preference flags carry state between runs:
 * apk_update_permission_pending and apk_update_installer_launched. Every outcome is reported
 * through UpdateStatusHelper.reportStatus.
 */
package com.mitavan.studentcc.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import tk.fenrenix.vtopchennai.R;

public final class ApkInstallRunnable implements Runnable {
    public final Activity activity;
    public final SharedPreferences prefs;
    public final long downloadId;
    public final boolean force;
    public final File apkFile;

    public ApkInstallRunnable(Activity activity, SharedPreferences prefs, long downloadId, boolean force, File apkFile) {
        this.activity = activity;
        this.prefs = prefs;
        this.downloadId = downloadId;
        this.force = force;
        this.apkFile = apkFile;
    }

    @Override
    public final void run() {
        // A newer download replaces apk_update_download_id, so a runnable queued for an older
        // download stops here; force skips only the installer-launched check.
        if (activity.isFinishing() || activity.isDestroyed()
                || prefs.getLong("apk_update_download_id", -1L) != downloadId
                || (!force && prefs.getBoolean("apk_update_installer_launched", false))) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
                boolean permissionPending = prefs.getBoolean("apk_update_permission_pending", false);
                // The first non-forced attempt without permission opens settings and marks the
                // request pending; a second non-forced attempt while still pending gives up,
                // setting installer_launched so later non-forced runs stop at the guard above.
                if (!permissionPending || force) {
                    prefs.edit().putBoolean("apk_update_permission_pending", true).apply();
                    Toast.makeText(activity, R.string.update_allow_install, Toast.LENGTH_LONG).show();
                    UpdateStatusHelper.reportStatus(activity, UpdateStatusHelper.UpdateStatus.PERMISSION_REQUIRED, activity.getString(R.string.update_allow_install));
                    activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:tk.fenrenix.vtopchennai")));
                } else {
                    prefs.edit().putBoolean("apk_update_permission_pending", false).putBoolean("apk_update_installer_launched", true).apply();
                    UpdateStatusHelper.reportStatus(activity, UpdateStatusHelper.UpdateStatus.PERMISSION_REQUIRED, activity.getString(R.string.update_allow_install));
                }
                return;
            }
            // FileProvider turns the file into a content URI, and the read-grant flag lets the
            // installer open it.
            Uri apkUri = FileProvider.getUriForFile(activity, "tk.fenrenix.vtopchennai.fileprovider", apkFile);
            Intent installIntent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(apkUri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(installIntent);
            // Flags are written only after startActivity returns; if anything throws, the catch
            // reports READY_TO_INSTALL and leaves installer_launched unset so a later run can try
            // again.
            prefs.edit().putBoolean("apk_update_installer_launched", true).putBoolean("apk_update_permission_pending", false).apply();
            UpdateStatusHelper.reportStatus(activity, UpdateStatusHelper.UpdateStatus.INSTALLER_LAUNCHED, activity.getString(R.string.update_ready_status));
        } catch (Exception installException) {
            String installError = activity.getString(R.string.update_install_failed);
            Toast.makeText(activity, installError, Toast.LENGTH_LONG).show();
            UpdateStatusHelper.reportStatus(activity, UpdateStatusHelper.UpdateStatus.READY_TO_INSTALL, installError);
        }
    }
}
