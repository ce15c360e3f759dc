/*
 * Downloads an APK update through the system DownloadManager and tracks it in shared preferences
 * by download id, source URL, file path, expected SHA-256 and two status flags. startDownload
 * validates its input, reuses or replaces any earlier download, enqueues the new one and records
 * that state. startUpdateCheck reads the state and hands the id to a checker thread, guarded by
 * the shared running flag. clearUpdateState removes every key startDownload writes, and sha256Of
 * hashes a file to lowercase hex.
 */
package app.core;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util.AppUtils;
import tk.fenrenix.vtopchennai.R;

public final class UpdateDownloader {
    /**
     * Set by startUpdateCheck when it starts a checker thread; while it is true, later calls start
     * nothing.
     */
    public static final AtomicBoolean running = new AtomicBoolean();

    /**
     * Synchronized on the class, so concurrent calls cannot interleave reading the stored id and
     * writing a new one.
     */
    public static synchronized void startDownload(Context context, String apkUrl, String expectedSha256) {
        // Only a URL that isGithubReleaseUrl accepts with the .apk suffix and a 64-character hex
        // digest pass; otherwise a toast shows and no state changes.
        if (!AppUtils.isGithubReleaseUrl(apkUrl, ".apk")
                || expectedSha256 == null
                || !expectedSha256.matches("[a-fA-F0-9]{64}")) {
            Toast.makeText(context, R.string.update_download_failed, Toast.LENGTH_LONG).show();
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            Toast.makeText(context, R.string.update_download_failed, Toast.LENGTH_LONG).show();
            return;
        }
        long existingId = prefs.getLong("apk_update_download_id", -1);
        // The same update is already being downloaded
        if (existingId > 0
                && apkUrl.equals(prefs.getString("apk_update_download_url", ""))) {
            if (context instanceof Activity) {
                startUpdateCheck((Activity) context, true);
            }
            Toast.makeText(context, R.string.downloading_update, Toast.LENGTH_SHORT).show();
            return;
        }

        File updateDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (updateDir == null) {
            Toast.makeText(context, R.string.update_download_failed, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // A stored id here belongs to a different URL, so the old download is removed to keep
            // only one update tracked.
            if (existingId > 0) {
                downloadManager.remove(existingId);
            }

            // The timestamp gives each attempt its own file name, so a new download does not reuse
            // an earlier attempt's file.
            String fileName = "updates/StudentCC-" + System.currentTimeMillis() + ".apk";
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl))
                    .setTitle(context.getString(R.string.app_name))
                    .setDescription(context.getString(R.string.downloading_update))
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);

            long downloadId = downloadManager.enqueue(request);
            // The stored path joins the same directory and relative name the request targets; both
            // flags start false for the new download.
            prefs.edit()
                    .putLong("apk_update_download_id", downloadId)
                    .putString("apk_update_download_url", apkUrl)
                    .putString("apk_update_download_path", new File(updateDir, fileName).getAbsolutePath())
                    .putString("apk_update_sha256", expectedSha256)
                    .putBoolean("apk_update_installer_launched", false)
                    .putBoolean("apk_update_permission_pending", false)
                    .apply();
            Toast.makeText(context, R.string.downloading_update, Toast.LENGTH_SHORT).show();
        } catch (Exception error) {
            Toast.makeText(context, R.string.update_download_failed, Toast.LENGTH_LONG).show();
        }
    }

    public static void startUpdateCheck(Activity activity, boolean force) {
        SharedPreferences prefs = activity.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE);
        long downloadId = prefs.getLong("apk_update_download_id", -1);
        // Without a stored id there is nothing to check; unless forced, a launched installer ends
        // it; compare-and-set lets one caller at a time start a thread.
        if (downloadId <= 0
                || (!force && prefs.getBoolean("apk_update_installer_launched", false))
                || !running.compareAndSet(false, true)) {
            return;
        }
        new Thread(new com.mitavan.studentcc.helpers.UpdateDownloadChecker(activity, downloadId, prefs, force), "StudentCC-update-check").start();
    }

    public static void clearUpdateState(SharedPreferences prefs) {
        prefs.edit()
                .remove("apk_update_download_id")
                .remove("apk_update_download_url")
                .remove("apk_update_download_path")
                .remove("apk_update_sha256")
                .remove("apk_update_installer_launched")
                .remove("apk_update_permission_pending")
                .apply();
    }

    public static String sha256Of(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (FileInputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[16384];
            int read;
            while ((read = input.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }

        StringBuilder value = new StringBuilder();
        for (byte next : digest.digest()) {
            // Masking turns a negative byte such as -1 into 255, printed as ff; the 32 digest
            // bytes give 64 characters.
            value.append(String.format(Locale.ROOT, "%02x", next & 0xff));
        }
        return value.toString();
    }
}
