/*
 * Records when each dataset was last updated, in a private SharedPreferences file, and turns that
 * time into a short relative-age label. markUpdated stores the current wall-clock time, clear
 * removes it and describeAge reads it back. All three go through buildKey, so the key changes
 * whenever the stored username or semester changes. A timestamp saved under an earlier user or
 * semester then reads as never updated.
 */
package app.sync;

import android.content.Context;

import com.mitavan.studentcc.helpers.AppHelper;

import java.util.Locale;

public final class DatasetFreshness {

    /**
     * Lazily creates one shared instance, and synchronized keeps concurrent first calls from
     * creating two. The static methods below never use it.
     */
    public static synchronized DatasetFreshness getInstance() {
        if (instance == null) {
            instance = new DatasetFreshness();
        }
        return instance;
    }

    public static DatasetFreshness instance = null;

    // Key is scoped per dataset, user and semester
    public static String buildKey(Context context, String dataset) {
        android.content.SharedPreferences credentialPrefs = AppHelper.getCredentialPrefs(context.getApplicationContext());
        // A null credential preferences object and a missing username both give "anon", so dataset
        // "marks", user "u1" and semester "fall" map to "freshness_marks_u1_fall".
        String username = credentialPrefs != null ? credentialPrefs.getString("username", "anon") : "anon";
        String semester = AppHelper.getAppPrefs(context.getApplicationContext()).getString("semester", "default");
        return new StringBuilder("freshness_").append(dataset).append("_").append(username).append("_").append(semester).toString();
    }

    public static String describeAge(Context context, String dataset) {
        long updatedAt;
        if (context != null) {
            updatedAt = context.getApplicationContext().getSharedPreferences("dataset_freshness_prefs", Context.MODE_PRIVATE).getLong(buildKey(context, dataset), 0L);
        } else {
            updatedAt = 0;
        }
        // A zero value means the key is absent (the default 0L) or the context was null.
        if (updatedAt <= 0) {
            return "Not updated yet";
        }
        long elapsedMillis = System.currentTimeMillis() - updatedAt;
        // A negative difference means the stored time lies in the future, for example after the
        // device clock moved back, and is shown as "Just now" rather than a negative age.
        if (elapsedMillis < 0) {
            return "Just now";
        }
        long seconds = elapsedMillis / 1000;
        if (seconds < 60) {
            return "Just now";
        }
        // Each step truncates. For example, 7,250,000 ms becomes 7250 s, then 120 min, then 2 h,
        // giving "Updated 2h ago". An age of 59 min 59 s still reads "Updated 59m ago".
        long minutes = seconds / 60;
        if (minutes < 60) {
            return String.format(Locale.getDefault(), "Updated %dm ago", new Object[]{Long.valueOf(minutes)});
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return String.format(Locale.getDefault(), "Updated %dh ago", new Object[]{Long.valueOf(hours)});
        }
        // Reached at 24 hours or more; 50 hours gives 50 / 24 = 2 and so "Updated 2d ago".
        return String.format(Locale.getDefault(), "Updated %dd ago", new Object[]{Long.valueOf(hours / 24)});
    }

    public static void clear(Context context, String dataset) {
        if (context != null) {
            context.getApplicationContext().getSharedPreferences("dataset_freshness_prefs", Context.MODE_PRIVATE).edit().remove(buildKey(context, dataset)).apply();
        }
    }

    public static void markUpdated(Context context, String dataset) {
        if (context != null) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a following describeAge in the same process already sees the new
            // time.
            context.getApplicationContext().getSharedPreferences("dataset_freshness_prefs", Context.MODE_PRIVATE).edit().putLong(buildKey(context, dataset), System.currentTimeMillis()).apply();
            // (R8 left only a null check of an update-notifier singleton here; no listener exists.)
        }
    }
}
