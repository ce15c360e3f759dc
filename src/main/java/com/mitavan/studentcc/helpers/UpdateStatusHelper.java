package com.mitavan.studentcc.helpers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.UpdateDownloader;

/**
 * State of the downloaded in-app update: where it stands (kept in the app preferences under
 * "apk_update_status" and passed on to the mandatory update dialog through StartupHelper), the
 * checks of the downloaded APK and the start of that check. The download itself and its stored
 * keys are app.core.UpdateDownloader's.
 */
public final class UpdateStatusHelper {
    /** True while a download check runs; shared with UpdateDownloader.startUpdateCheck. */
    public static final AtomicBoolean running = UpdateDownloader.running;

    public enum UpdateStatus {
        IDLE, DOWNLOADING, VERIFYING, READY_TO_INSTALL, PERMISSION_REQUIRED, INSTALLER_LAUNCHED, FAILED
    }

    public static void clearDownload(SharedPreferences prefs) {
        UpdateDownloader.clearUpdateState(prefs);
    }

    public static String sha256Of(File file) throws IOException, NoSuchAlgorithmException {
        return UpdateDownloader.sha256Of(file);
    }

    /** Records the status and tells the dialog; callable from any thread. */
    public static void setStatus(Activity activity, UpdateStatus status, String message) {
        AppHelper.getAppPrefs(activity).edit()
                .putString("apk_update_status", status.name())
                .putString("apk_update_status_message", message == null ? "" : message)
                .apply();
        StartupHelper.postState(toState(status), message == null ? "" : message);
    }

    /** Same as setStatus, for callers on the main thread. */
    public static void reportStatus(Activity activity, UpdateStatus status, String message) {
        setStatus(activity, status, message);
    }

    public static StartupHelper.UpdateState toState(UpdateStatus status) {
        switch (status) {
            case DOWNLOADING:
                return StartupHelper.UpdateState.DOWNLOADING;
            case VERIFYING:
                return StartupHelper.UpdateState.INSTALLING;
            case READY_TO_INSTALL:
            case PERMISSION_REQUIRED:
                return StartupHelper.UpdateState.READY_TO_INSTALL;
            case INSTALLER_LAUNCHED:
                return StartupHelper.UpdateState.BACKGROUND_INSTALLING;
            case FAILED:
                return StartupHelper.UpdateState.FAILED;
            default:
                return StartupHelper.UpdateState.NO_UPDATE;
        }
    }

    /**
     * Checks the recorded download on a background thread and hands a verified APK to the
     * installer. Nothing starts without a recorded download or while a check runs.
     */
    public static void installDownloadedUpdate(Activity activity, boolean showProgress) {
        SharedPreferences prefs = AppHelper.getAppPrefs(activity);
        long downloadId = prefs.getLong("apk_update_download_id", -1L);
        if (downloadId <= 0 || !running.compareAndSet(false, true)) return;
        new Thread(new UpdateDownloadChecker(activity, downloadId, prefs, showProgress), "StudentCC-update-check").start();
    }

    /** SHA-256 digests (hex) of the package's signing certificates; empty when there are none. */
    public static Set<String> signaturesOf(PackageInfo info) {
        HashSet<String> digests = new HashSet<>();
        if (info == null) return digests;
        Signature[] signatures = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && info.signingInfo != null) {
            signatures = info.signingInfo.hasMultipleSigners()
                    ? info.signingInfo.getApkContentsSigners() : info.signingInfo.getSigningCertificateHistory();
        }
        if (signatures == null) signatures = info.signatures;
        if (signatures == null) return digests;
        try {
            for (Signature signature : signatures) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())) {
                    hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
                }
                digests.add(hex.toString());
            }
        } catch (NoSuchAlgorithmException e) {
            return Collections.emptySet();
        }
        return digests;
    }

    /** An update must carry a signer of the installed app: both sets non-empty and overlapping. */
    public static boolean signaturesMatch(Set<String> installed, Set<String> update) {
        if (installed == null || update == null || installed.isEmpty() || update.isEmpty()) return false;
        for (String digest : update) {
            if (installed.contains(digest)) return true;
        }
        return false;
    }
}
