/*
 * Central static helpers for the app's stored state: the plain app preferences, a lazily created
 * credentials store, and the signed-in username derived from them. It also wipes all local data,
 * schedules and cancels notification alarms, and maps the appearance setting to a mode code. The
 * remaining helpers open URLs and info fragments, render drawables, and fetch and cache release
 * metadata over HTTP. Several methods share the "com.example.studentcc" preferences file and its
 * "alarmCount" counter, which links scheduleExamAlarms to cancelTimetableAlarms.
 * getVerifiedUsername and saveVerifiedUsername keep the username mirrored in both stores.
 */
package com.mitavan.studentcc.helpers;

import release.ReleaseInfoUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateFormat;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.home.InfoContentFragment;

import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.models.Exam;
import com.mitavan.studentcc.planning.TimetableAlarmScheduler;
import com.mitavan.studentcc.receivers.ExamNotificationReceiver;
import com.mitavan.studentcc.receivers.TimetableNotificationReceiver;
import com.mitavan.studentcc.services.ClassTimeMonitorService;
import com.mitavan.studentcc.services.QuickSyncService;
import com.mitavan.studentcc.services.VTOPService;
import com.mitavan.studentcc.widgets.AttendanceWidget;
import com.mitavan.studentcc.widgets.TodayTimetableWidget;

import analytics.AnalyticsRegistry;
import data.AttendanceStore;
import data.ResourceCache;
import store.SnapshotStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PreferencesHelper {
    /**
     * Cached credentials store, published once and then reused; volatile so the unsynchronised
     * first read in getEncryptedPrefs sees a fully built instance.
     */
    public static volatile p0.a_2 encryptedPrefs;

    public static SharedPreferences getAppPrefs(Context context) {
        return context.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE);
    }

    /**
     * Returns null for a null context or when creating the store throws, so every caller must
     * handle null.
     */
    public static SharedPreferences getEncryptedPrefs(Context context) {
        if (context == null) {
            return null;
        }

        // First check without locking, so calls after initialisation never contend on the class
        // monitor.
        p0.a_2 prefs = encryptedPrefs;
        if (prefs != null) {
            return prefs;
        }

        synchronized (PreferencesHelper.class) {
            // Re-read inside the lock so two threads racing past the first check build the store
            // only once.
            prefs = encryptedPrefs;
            if (prefs != null) {
                return prefs;
            }

            try {
                // The application context is used so the cached store never holds on to an
                // activity or service.
                Context ctx = context.getApplicationContext();
                p0.b_2.a_2 keyBuilder = new p0.b_2.a_2(ctx, 0);
                keyBuilder.b();

                encryptedPrefs = p0.a_2.a(
                        ctx,
                        "credentials",
                        keyBuilder.a()
                );
                return encryptedPrefs;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Resolves the username from the credentials store first, then from plain preferences; the
     * result is always trimmed and upper-cased, and an empty string is returned when nothing
     * qualifies or any step throws.
     */
    public static String getVerifiedUsername(Context context) {
        if (context == null) {
            return "";
        }

        try {
            SharedPreferences encryptedPrefs = getEncryptedPrefs(context);
            if (encryptedPrefs != null) {
                String verified = encryptedPrefs.getString("verified_username", "");
                if (verified != null && !verified.trim().isEmpty()) {
                    return verified.trim().toUpperCase(Locale.US);
                }
                // With no stored verified name, a saved login username is promoted only while
                // "isVTOPSignedIn" is true. It is written back to both stores so later calls take
                // the fast path above.
                String credential = encryptedPrefs.getString("username", "");
                if (getAppPrefs(context).getBoolean("isVTOPSignedIn", false)
                        && credential != null && !credential.trim().isEmpty()) {
                    String normalized = credential.trim().toUpperCase(Locale.US);
                    encryptedPrefs.edit().putString("verified_username", normalized).commit();
                    context.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE)
                            .edit()
                            .putString("verified_username", normalized)
                            .apply();
                    return normalized;
                }
            }
        } catch (Exception ignored) {
        }

        // Reached when the credentials store is unavailable, throws, or has no usable name; the
        // plain preferences get the same promote-if-signed-in rule.
        try {
            SharedPreferences prefs = context.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE);
            String verified = prefs.getString("verified_username", "");
            if ((verified == null || verified.trim().isEmpty())
                    && getAppPrefs(context).getBoolean("isVTOPSignedIn", false)) {
                verified = prefs.getString("username", "");
            }
            return verified == null ? "" : verified.trim().toUpperCase(Locale.US);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Stores the normalised name, for example " ab12 " as "AB12", and throws if the credentials
     * store is missing or its synchronous commit reports failure. The plain preferences are
     * written only after that succeeds.
     */
    public static void saveVerifiedUsername(VTOPService service, String username) {
        if (username == null || username.trim().isEmpty()) {
            return;
        }
        String normalized = username.trim().toUpperCase(Locale.US);
        SharedPreferences encryptedPrefs = getEncryptedPrefs(service);
        if (encryptedPrefs == null || !encryptedPrefs.edit()
                .putString("verified_username", normalized)
                .commit()) {
            throw new IllegalStateException("Authenticated account could not be saved");
        }
        service.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE)
                .edit()
                .putString("verified_username", normalized)
                .putString("username", normalized)
                .commit();
    }

    /**
     * Tears down everything the app keeps locally, in a fixed order. Background producers are
     * stopped first, then caches and stores are dropped, preferences and the credentials store are
     * cleared, web data is removed, and widgets are redrawn last. Most steps swallow their own
     * errors so one failure does not stop the rest.
     */
    public static void clearAllAppData(Context context) {
        if (context == null) {
            return;
        }

        Context appContext = context.getApplicationContext();

        // Services are stopped before any data is cleared, so a running sync cannot write fresh
        // data back after the wipe.
        Class<?>[] workerServices = {
                VTOPService.class,
                QuickSyncService.class,
                ClassTimeMonitorService.class
        };
        for (Class<?> service : workerServices) {
            try {
                appContext.stopService(new Intent(appContext, service));
            } catch (Throwable ignored) {
            }
        }

        // Cancel all scheduled background work
        try {
            C0.I_2 workManager = C0.I_2.d(appContext);
            L0.d_2 cancelAllWork = new L0.d_2(workManager);
            workManager.d.c(cancelAllWork);
        } catch (Throwable ignored) {
        }

        try {
            cancelTimetableAlarms(appContext);
        } catch (Throwable ignored) {
        }

        // Unlike the steps around it, this call is not guarded, so an exception here propagates
        // and the later steps are skipped.
        AppDatabase.reset(appContext);

        // Locks on the class so no other thread can fetch or replace the singleton while its
        // executor is shut down and its state is emptied.
        synchronized (SessionRegistry.class) {
            SessionRegistry registry = SessionRegistry.instance;
            if (registry != null) {
                try {
                    registry.executor.shutdownNow();
                } catch (Throwable ignored) {
                }
                registry.entries.clear();
                registry.pending.clear();
                registry.activeKey = null;
                registry.activeValue = null;
                registry.callback = null;
                SessionRegistry.instance = null;
            }
        }

        synchronized (StatisticsCache.class) {
            if (StatisticsCache.instance != null) {
                synchronized (StatisticsCache.instance.entries) {
                    StatisticsCache.instance.entries.clear();
                }
                StatisticsCache.instance = null;
            }
        }

        try {
            AnalyticsRegistry.getInstance();
            if (appContext != null) {
                appContext.getApplicationContext().getSharedPreferences("dataset_freshness_prefs", Context.MODE_PRIVATE)
                        .edit().clear().apply();
            }
        } catch (Throwable ignored) {
        }

        synchronized (ResourceCache.class) {
            if (ResourceCache.instance != null) {
                ResourceCache.instance.release();
                ResourceCache.instance = null;
            }
        }

        SnapshotStore.clear();
        AttendanceStore.clear();

        String[] prefsNames = {
                "com.example.studentcc",
                "academic_snapshot_scope",
                "dataset_freshness_prefs",
                "attendance_planning_policy",
                "attendance_local_plans",
                "dated_schedule_overrides",
                "multi_semester_analytics_pref",
                "studentcc_sharing_outbox_v1",
                "studentcc_class_statistics_v1",
                "cyrerio_class_statistics_v1",
                "MessTrackerPrefs"
        };
        // commit() is used so each file is cleared synchronously before the next step.
        for (String name : prefsNames) {
            try {
                appContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
            } catch (Throwable ignored) {
            }
        }

        // The credentials store is cleared after the plain preferences, so no step above can read
        // the username back from it.
        SharedPreferences secrets = getEncryptedPrefs(appContext);
        if (secrets != null) {
            secrets.edit().clear().commit();
        }

        try {
            CookieManager cookies = CookieManager.getInstance();
            if (cookies != null) {
                cookies.removeAllCookies(null);
                cookies.flush();
            }
            WebStorage webStorage = WebStorage.getInstance();
            if (webStorage != null) {
                webStorage.deleteAllData();
            }
        } catch (Throwable ignored) {
        }

        // Widgets are refreshed last so they redraw from the now empty data.
        try {
            TodayTimetableWidget.refreshAll(appContext);
            AttendanceWidget.refreshAll(appContext);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Cancels the scheduler's own alarms, then the broadcast alarms tracked by the shared
     * "alarmCount" counter. The counter is then removed, so the next scheduleExamAlarms run starts
     * again from request code 0.
     */
    public static void cancelTimetableAlarms(Context context) {
        TimetableAlarmScheduler.cancelAlarms(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences prefs = context.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE);
        Intent intent = new Intent(context, ExamNotificationReceiver.class);

        int alarmCount = prefs.getInt("alarmCount", 0);
        // The counter is decremented before each cancel, so a count of 3 cancels request codes 2,
        // 1, 0 and -1. Each PendingIntent is rebuilt with the same intent so it matches the
        // registered alarm.
        while (alarmCount >= 0) {
            alarmCount--;
            PendingIntent pi = PendingIntent.getBroadcast(
                    context, alarmCount, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pi);
        }

        prefs.edit().remove("alarmCount").apply();
    }

    /**
     * An explicit "dark" or "light" choice gives 2 or 1. Any other stored value, including the
     * default "system", follows the current night-mode bit and gives 4 or 3, so callers can tell
     * an explicit choice from a followed one.
     */
    public static int getAppearanceMode(Context context) {
        String mode = getAppPrefs(context).getString("appearance", "system");
        return switch (mode) {
            case "dark" -> 2;
            case "light" -> 1;
            default -> {
                int systemMode = context.getApplicationContext()
                        .getResources().getConfiguration().uiMode
                        & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
                // Following the system: 4 when the system is dark, 3 otherwise
                yield systemMode == android.content.res.Configuration.UI_MODE_NIGHT_YES
                        ? 4
                        : 3;
            }
        };
    }

    /**
     * Requires an activity able to handle ACTION_VIEW for the URI; with a non-activity context the
     * platform needs FLAG_ACTIVITY_NEW_TASK, which this does not set.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Passes the title resource and content type to a new InfoContentFragment as arguments, then
     * hands it to a transaction on the activity's support fragment manager with
     * android.R.id.content as the container.
     */
    public static void showContentFragment(FragmentActivity activity, int titleResId, int contentType) {
        androidx.fragment.app.Fragment fragment = new InfoContentFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("title_id", titleResId);
        args.putInt("content_type", contentType);
        fragment.setArguments(args);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
        transaction.f();
        transaction.d(android.R.id.content, fragment, null, 1);
        transaction.c(null);
        transaction.h(false);
    }

    /**
     * Requires a positive intrinsic width and height; Bitmap.createBitmap throws for sizes like
     * -1, which drawables without an intrinsic size report.
     */
    public static android.graphics.Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);

        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        // Bounds are set to the whole canvas so the drawable fills the bitmap rather than drawing
        // at its previous bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Performs a blocking GET with 10-second connect and read timeouts, so it must not run on the
     * main thread. A non-success status makes getInputStream throw IOException, and malformed
     * bodies throw JSONException.
     */
    public static JSONObject fetchJsonObject(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("User-Agent", "StudentCC/1.7.1");
        connection.setRequestProperty("Cache-Control", "no-cache");
        // Caching is disabled on the connection and requested off via header, so release checks
        // always see the server's current JSON.
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);

        try (InputStream inputStream = connection.getInputStream();
                InputStreamReader reader = new InputStreamReader(inputStream)) {
            StringBuilder payload = new StringBuilder();
            char[] buffer = new char[1024];
            int bytesRead;
            // Appends only the chars actually read, because the last read usually fills just part
            // of the buffer.
            while ((bytesRead = reader.read(buffer)) != -1) {
                payload.append(buffer, 0, bytesRead);
            }
            return new JSONObject(payload.toString());
        } finally {
            // The connection is disconnected in finally, after the streams close, whether parsing
            // succeeds or throws.
            connection.disconnect();
        }
    }

    /**
     * Counts each notification-permission prompt and stamps its time. A permanent denial sets
     * "dont_ask", which nothing here ever resets.
     */
    public static void recordNotifPermissionPrompt(MainActivity activity, boolean permanentlyDenied) {
        SharedPreferences prefs = activity.getApplicationContext()
                .getSharedPreferences("app_update_state_prefs", MainActivity.MODE_PRIVATE);
        int count = prefs.getInt("notif_permission_prompt_count", 0);
        SharedPreferences.Editor e = prefs.edit()
                .putInt("notif_permission_prompt_count", count + 1)
                .putLong("notif_permission_last_prompt_ms", System.currentTimeMillis());
        if (permanentlyDenied) {
            e.putBoolean("notif_permission_dont_ask", true);
        }
        e.apply();
    }

    /**
     * When preferred, first reads the latest GitHub release and merges it with that release's
     * "about.json" asset. Any failure on that path is swallowed and falls back to downloading
     * about.json directly, whose IOException or JSONException does propagate.
     */
    public static JSONObject fetchAboutInfo(boolean preferGithubReleaseMetadata) throws IOException, JSONException {
        JSONObject aboutInfo = null;
        if (preferGithubReleaseMetadata) {
            try {
                JSONObject githubRelease = fetchJsonObject(
                        "https://api.github.com/repos/example-dev/StudentCC/releases/latest");
                JSONObject externalAbout = null;
                String externalUrl = "";
                JSONArray assets = githubRelease.optJSONArray("assets");
                if (assets != null) {
                    for (int i = 0; i < assets.length(); i++) {
                        JSONObject asset = assets.optJSONObject(i);
                        // Takes the first asset named about.json whose download URL passes the
                        // ".json" extension check; a matching name with another URL is discarded
                        // and the search continues.
                        if (asset != null && "about.json".equals(asset.optString("name"))) {
                            externalUrl = asset.optString("browser_download_url");
                            if (ReleaseInfoUtils.hasExtension(externalUrl, ".json")) {
                                break;
                            }
                            externalUrl = "";
                        }
                    }
                }
                // A failed asset download leaves externalAbout null, so the merge runs with the
                // release data alone.
                if (!externalUrl.isEmpty()) {
                    try {
                        externalAbout = fetchJsonObject(externalUrl);
                    } catch (Exception ignored) {
                    }
                }
                aboutInfo = ReleaseInfoUtils.mergeReleaseInfo(githubRelease, externalAbout);
            } catch (Exception ignored) {
            }
        }
        if (aboutInfo == null) {
            aboutInfo = fetchJsonObject(
                    "https://github.com/example-dev/StudentCC/releases/latest/download/about.json");
        }

        // A fixed browser user agent is filled in when the metadata lacks one, so the cached value
        // below is never empty.
        if (!aboutInfo.has("authorisedUserAgent")) {
            aboutInfo.put("authorisedUserAgent",
                    "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36");
        }

        // Cache the user agent and release download details
        Context ctx = AppContextHolder.appContext;
        // Caching happens only once an application context has been registered; otherwise the
        // metadata is just returned.
        if (ctx != null) {
            SharedPreferences.Editor editor = ctx.getSharedPreferences("com.example.studentcc", android.content.Context.MODE_PRIVATE)
                    .edit()
                    .putString("about_authorised_user_agent", aboutInfo.optString("authorisedUserAgent",
                    "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"));
            // Download details and the full release JSON are cached only for an ".apk" URL;
            // otherwise the previous cached release stays as it was.
            if (ReleaseInfoUtils.hasExtension(aboutInfo.optString("downloadUrl"), ".apk")) {
                editor.putString("about_download_url", aboutInfo.optString("downloadUrl"))
                        .putString("about_apk_sha256", aboutInfo.optString("sha256", ""));
                ctx.getApplicationContext()
                        .getSharedPreferences("app_update_state_prefs", MainActivity.MODE_PRIVATE)
                        .edit()
                        .putString("cached_release_json", aboutInfo.toString())
                        .apply();
            }
            editor.apply();
        }

        return aboutInfo;
    }

    /**
     * Returns the cached release JSON while the release check still accepts it;
     * otherwise the cache entry is dropped and null is returned.
     */
    public static JSONObject getCachedRelease(Context context) {
        if (context == null) return null;
        String json = context.getApplicationContext()
                .getSharedPreferences("app_update_state_prefs", Context.MODE_PRIVATE)
                .getString("cached_release_json", "");
        // An empty value means nothing is cached. Unparseable JSON falls into the catch and
        // returns null without removing the entry.
        if (json == null || json.trim().isEmpty()) return null;
        try {
            JSONObject release = new JSONObject(json);
            if (ReleaseInfoUtils.isUsableRelease(release)) {
                return release;
            }
            // Cached release is no longer usable; remove it.
            context.getApplicationContext()
                    .getSharedPreferences("app_update_state_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .remove("cached_release_json")
                    .apply();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Returns the input unchanged on 24-hour devices; otherwise "14:05" becomes "2:05 PM". Input
     * that does not match "HH:mm" throws ParseException. Locale.ENGLISH fixes the AM/PM text
     * regardless of device language.
     */
    public static String formatTime(Context context, String time24h) throws ParseException {
        if (DateFormat.is24HourFormat(context)) {
            return time24h;
        }

        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

        Date date = inputFormat.parse(time24h);
        Objects.requireNonNull(date);
        return outputFormat.format(date);
    }

    /**
     * Sets one exact wake-up alarm 30 minutes before each exam that has a start time and has not
     * yet started. Request codes continue from the stored "alarmCount" so earlier alarms are not
     * overwritten. For example, with a count of 3 and two future exams, codes 3 and 4 are used and
     * 5 is stored.
     */
    public static void scheduleExamAlarms(Context context, List<Exam> examList) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar currentDate = Calendar.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.example.studentcc",
                Context.MODE_PRIVATE);

        Intent alertReceiverIntent = new Intent(context, ExamNotificationReceiver.class);
        int i = sharedPreferences.getInt("alarmCount", 0);

        for (int i2 = 0; i2 < examList.size(); i2++) {
            Exam exam = examList.get(i2);
            // startTime is read as epoch milliseconds; exams without one, or already past their
            // start, are skipped and use no request code.
            if (exam.startTime == null || currentDate.getTime().after(new Date(exam.startTime))) {
                continue;
            }
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(new Date(exam.startTime));
            calendar2.add(Calendar.MINUTE, -30);

            // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with the same request code
            // instead of creating a second one.
            android.app.PendingIntent pendingIntent = android.app.PendingIntent.getBroadcast(
                    context, i, alertReceiverIntent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);

            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar2.getTimeInMillis(), pendingIntent);

            i++;
        }
        sharedPreferences.edit().putInt("alarmCount", i).apply();
    }
}
