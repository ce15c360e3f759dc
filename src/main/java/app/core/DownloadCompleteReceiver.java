/*
 * Listens for finished system downloads and, only when the finished download's id equals the
 * update id stored in shared preferences, starts an update check for the activity held here.
 */
package app.core;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class DownloadCompleteReceiver extends BroadcastReceiver {
    public final Activity activity;

    public DownloadCompleteReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE);
        long downloadId = prefs.getLong("apk_update_download_id", -1L);
        // The stored id defaults to -1 and the extra to -2, so an absent id or extra cannot match;
        // passing false lets the check stop if an installer was already launched.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())
                && downloadId > 0
                && downloadId == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2L)) {
            UpdateDownloader.startUpdateCheck(activity, false);
        }
    }
}
