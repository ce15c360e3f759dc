/*
 * Listens for DownloadManager's completion broadcast and starts installing the update, with force
 * set, only when the finished download is the one whose id is stored under apk_update_download_id.
 */
package com.mitavan.studentcc.helpers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class DownloadCompleteReceiver extends BroadcastReceiver {
    public final Activity activity;

    public DownloadCompleteReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        long downloadId = AppHelper.getAppPrefs(context).getLong("apk_update_download_id", -1L);
        // The stored default of -1 fails the positive check and the extra default of -2 can never
        // equal a stored id, so a missing value on either side never triggers an install.
        if (android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())
                && downloadId > 0
                && downloadId == intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -2L)) {
            UpdateStatusHelper.installDownloadedUpdate(this.activity, true);
        }
    }
}
