/*
 * Collects static helpers shared across the app: the plain PREFS_NAME preference file and an
 * encrypted "credentials" store, time and theme formatting, exam alarms, fragment navigation and a
 * full data wipe. loadAboutJson drives fetchJson. It writes the user agent, download URL and
 * checksum into PREFS_NAME and the release JSON into "app_update_state_prefs", where
 * getCachedRelease reads it back. scheduleExamAlarms and clearTimetableAlarms share the
 * "alarmCount" counter of broadcast request codes. The verified username is kept in both stores,
 * and the encrypted copy is written first.
 */
package com.mitavan.studentcc.helpers;

import app.util.AppUtils;

import app.calendar.ContentFragment;

import app.sync.DatasetFreshness;

import consent.SharingManager;
import consent.StatsClient;

import cyrerio.stats.StatsRepository;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import androidx.work.WorkManager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.models.Exam;
import com.mitavan.studentcc.planning.TimetableAlarms;
import com.mitavan.studentcc.receivers.ExamNotificationReceiver;
import com.mitavan.studentcc.services.ClassTimeMonitorService;
import com.mitavan.studentcc.services.QuickSyncService;
import com.mitavan.studentcc.services.VTOPService;
import com.mitavan.studentcc.widgets.AttendanceWidget;
import com.mitavan.studentcc.widgets.TodayTimetableWidget;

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

public final class AppHelper {

    public static final String PREFS_NAME = "com.example.studentcc";
    /**
     * Opens the "credentials" file encrypted under an AES-256-GCM master key. Any failure while
     * building the key or opening the file yields null, so callers must check for null.
     */
    public static SharedPreferences getCredentialPrefs(Context context) {
        try {
            MasterKey.Builder builder = new MasterKey.Builder(context);
            builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            return EncryptedSharedPreferences.create(context, "credentials", builder.build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (Exception e) {
            return null;
        }
    }

    public static SharedPreferences getAppPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    /**
     * Returns the input unchanged in 24-hour mode; otherwise "14:05" becomes "2:05 PM". The
     * English locale keeps the AM/PM marker in English, and text that is not "HH:mm" throws
     * ParseException.
     */
    public static String formatTime12h(Context context, String time) throws ParseException {
        if (DateFormat.is24HourFormat(context)) {
            return time;
        }
        SimpleDateFormat _12h = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        SimpleDateFormat _24h = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        Date date = _24h.parse(time);
        Objects.requireNonNull(date);
        return _12h.format(date);
    }

    /**
     * "dark" and "light" map to fixed night modes. Any other value, including the default
     * "system", is resolved from the current configuration.
     */
    public static int getAppearanceMode(Context ctx) {
        String mode = AppHelper.getAppPrefs(ctx).getString("appearance", "system");
        if (mode.equals("dark")) {
            return AppCompatDelegate.MODE_NIGHT_YES;
        } else if (mode.equals("light")) {
            return AppCompatDelegate.MODE_NIGHT_NO;
        }

        // The mask keeps only the night bits of uiMode and drops the UI type bits stored in the
        // same field.
        int currentNightMode = ctx.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Following the system theme: 4 while it is dark, 3 while it is light
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES ? 4 : 3;
    }

    /**
     * Rebuilds the same ExamNotificationReceiver Intent so each PendingIntent lookup matches one
     * that scheduleExamAlarms registered. It then removes the counter so the next schedule starts
     * again from code 0.
     */
    public static void clearTimetableAlarms(Context ctx) {
        TimetableAlarms.cancelDatedClassAlarms(ctx);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Intent notificationIntent = new Intent(ctx, ExamNotificationReceiver.class);

        // The counter holds the next unused code, and decrementing before each lookup walks back
        // over the codes already handed out. With a count of 3 it cancels 2, 1, 0 and then -1
        // before i falls below zero.
        int i = settings.getInt("alarmCount", 0);
        while (i >= 0) {
            i--;
            PendingIntent intent = PendingIntent.getBroadcast(ctx, i, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            am.cancel(intent);
        }

        settings.edit().remove("alarmCount").apply();
    }

    /**
     * Reads the whole body as one JSON object, with 10-second connect and read timeouts and
     * caching off. An HTTP error status surfaces as an IOException from getInputStream, and the
     * finally block disconnects whether reading succeeds or throws.
     */
    public static JSONObject fetchJson(String url) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("User-Agent", "StudentCC/1.7.0");
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        try (InputStream in = conn.getInputStream();
             InputStreamReader reader = new InputStreamReader(in)) {
            StringBuilder json = new StringBuilder();
            char[] buf = new char[1024];
            int n;
            while ((n = reader.read(buf)) != -1) {
                json.append(buf, 0, n);
            }
            return new JSONObject(json.toString());
        } finally {
            conn.disconnect();
        }
    }

    /** The host of the app's releases: the setting "release_base_url" (app preferences), by default GitHub. */
    public static String releaseHost() {
        Context ctx = app.core.MainApplication.appContext;
        return ctx == null ? "https://github.com" : getAppPrefs(ctx).getString("release_base_url", "https://github.com");
    }

    /**
     * With allowNetwork, the latest release comes from the releases API, combined with its
     * about.json asset. Any failure there is swallowed and leaves aboutJson null, so the direct
     * about.json download below is the fallback, and only that fallback throws to the caller.
     * AboutJsonCallable passes false and goes straight to it.
     */
    public static JSONObject loadAboutJson(boolean allowNetwork) throws IOException, JSONException {
        JSONObject aboutJson = null;
        if (allowNetwork) {
            try {
                // GitHub answers the releases API on api.github.com; another release host on itself.
                String api = releaseHost().equals("https://github.com") ? "https://api.github.com" : releaseHost();
                JSONObject releaseJson = fetchJson(api + "/repos/example-owner/StudentCC/releases/latest");
                String aboutAssetUrl = "";
                JSONArray assets = releaseJson.optJSONArray("assets");
                if (assets != null) {
                    for (int i = 0; i < assets.length(); i++) {
                        JSONObject asset = assets.optJSONObject(i);
                        // Only an about.json asset whose URL passes the GitHub release check is
                        // kept. A failing URL is cleared and the loop moves on, so the first
                        // passing asset wins.
                        if (asset != null && "about.json".equals(asset.optString("name"))) {
                            aboutAssetUrl = asset.optString("browser_download_url");
                            if (AppUtils.isGithubReleaseUrl(aboutAssetUrl, ".json")) break;
                            aboutAssetUrl = "";
                        }
                    }
                }
                JSONObject assetAbout = null;
                // With no asset, or a failed asset download, assetAbout stays null and
                // buildReleaseMetadata gets only the release JSON.
                if (!aboutAssetUrl.isEmpty()) {
                    try {
                        assetAbout = fetchJson(aboutAssetUrl);
                    } catch (Exception ignored) {
                    }
                }
                aboutJson = AppUtils.buildReleaseMetadata(releaseJson, assetAbout);
            } catch (Exception ignored) {
            }
        }
        if (aboutJson == null) {
            aboutJson = fetchJson(releaseHost() + "/example-owner/StudentCC/releases/latest/download/about.json");
        }

        if (!aboutJson.has("authorisedUserAgent")) {
            aboutJson.put("authorisedUserAgent", "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36");
        }

        Context ctx = app.core.MainApplication.appContext;
        // Without an application context nothing is persisted, but the data is still returned.
        if (ctx != null) {
            SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString("about_authorised_user_agent", aboutJson.optString("authorisedUserAgent", "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"));
            // The download URL, its SHA-256 and the whole release JSON are stored only when the
            // URL passes the .apk release check; otherwise the values stored earlier stay
            // untouched.
            if (AppUtils.isGithubReleaseUrl(aboutJson.optString("downloadUrl"), ".apk")) {
                editor.putString("about_download_url", aboutJson.optString("downloadUrl"));
                editor.putString("about_apk_sha256", aboutJson.optString("sha256", ""));
                ctx.getApplicationContext()
                        .getSharedPreferences("app_update_state_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putString("cached_release_json", aboutJson.toString())
                        .apply();
            }
            editor.apply();
        }
        return aboutJson;
    }

    /**
     * Returns null when there is no context, nothing is stored, the text does not parse, or the
     * release fails isApkNewerThanMinimum. In that last case the entry is also removed, so later
     * calls skip it.
     */
    public static org.json.JSONObject getCachedRelease(android.content.Context ctx) {
        if (ctx == null) return null;
        android.content.SharedPreferences prefs = ctx.getApplicationContext()
                .getSharedPreferences("app_update_state_prefs", Context.MODE_PRIVATE);
        String raw = prefs.getString("cached_release_json", "");
        if (raw == null || raw.trim().isEmpty()) return null;
        try {
            org.json.JSONObject release = new org.json.JSONObject(raw);
            if (!AppUtils.isApkNewerThanMinimum(release)) {
                prefs.edit().remove("cached_release_json").apply();
                return null;
            }
            return release;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The drawable must report a positive intrinsic width and height, because createBitmap rejects
     * zero or negative sizes. Drawing also resets the drawable's bounds to the bitmap size.
     */
    public static android.graphics.Bitmap drawableToBitmap(android.graphics.drawable.Drawable drawable) {
        if (drawable == null) return null;

        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                android.graphics.Bitmap.Config.ARGB_8888
        );

        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns the name trimmed and upper-cased, so " ab12 " gives "AB12", or "" when none is
     * found. The encrypted store comes first: its verified_username, else its username while
     * signed in, which is then promoted to verified_username in both stores. If that store is
     * null, empty or throws, the plain file is searched the same way without writing anything
     * back.
     */
    public static String getVerifiedUsername(Context context) {
        if (context == null) return "";
        try {
            SharedPreferences cp = getCredentialPrefs(context);
            if (cp != null) {
                String verified = cp.getString("verified_username", "");
                if (verified != null && !verified.trim().isEmpty()) {
                    return verified.trim().toUpperCase(java.util.Locale.US);
                }
                String username = cp.getString("username", "");
                boolean signedIn = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                        .getBoolean("isVTOPSignedIn", false);
                if (signedIn && username != null && !username.trim().isEmpty()) {
                    String normalized = username.trim().toUpperCase(java.util.Locale.US);
                    // commit writes the encrypted copy synchronously before the plain copy is
                    // queued with apply.
                    cp.edit().putString("verified_username", normalized).commit();
                    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                            .edit()
                            .putString("verified_username", normalized)
                            .apply();
                    return normalized;
                }
            }
        } catch (Exception e) {
        }
        try {
            String verified = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getString("verified_username", "");
            if (verified == null || verified.trim().isEmpty()) {
                boolean signedIn = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                        .getBoolean("isVTOPSignedIn", false);
                if (signedIn) {
                    verified = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                            .getString("username", "");
                }
            }
            return verified == null ? "" : verified.trim().toUpperCase(java.util.Locale.US);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Ignores blank names and normalises the rest as getVerifiedUsername does. The plain copy,
     * which also replaces username, is written only after the encrypted commit returns true. A
     * null store or a failed commit throws IllegalStateException instead.
     */
    public static void saveVerifiedUsername(VTOPService service, String username) {
        if (username == null || username.trim().isEmpty()) return;
        String normalized = username.trim().toUpperCase(java.util.Locale.US);
        SharedPreferences cp = getCredentialPrefs(service);
        boolean saved = cp != null && cp.edit()
                .putString("verified_username", normalized)
                .commit();
        if (saved) {
            service.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString("verified_username", normalized)
                    .putString("username", normalized)
                    .commit();
        } else {
            throw new IllegalStateException("Authenticated account could not be saved");
        }
    }

    /**
     * Increments the prompt count and stamps the latest prompt time. dontAsk can set the opt-out
     * flag but never clears it.
     */
    public static void recordNotifPermissionPrompt(MainActivity activity, boolean dontAsk) {
        android.content.SharedPreferences prefs = activity.getApplicationContext()
                .getSharedPreferences("app_update_state_prefs", android.content.Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit()
                .putInt("notif_permission_prompt_count", prefs.getInt("notif_permission_prompt_count", 0) + 1)
                .putLong("notif_permission_last_prompt_ms", System.currentTimeMillis());
        if (dontAsk) {
            editor.putBoolean("notif_permission_dont_ask", true);
        }
        editor.apply();
    }

    /**
     * Sets an exact wake-up alarm 30 minutes before each exam with a start time that has not
     * passed. Request codes continue from alarmCount, so earlier alarms keep their own
     * PendingIntents instead of being replaced under FLAG_UPDATE_CURRENT. With a count of 2 and
     * three upcoming exams, codes 2, 3 and 4 are used and 5 is saved.
     */
    public static void scheduleExamAlarms(Context ctx, List<Exam> exams) {
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Calendar now = Calendar.getInstance();
        Intent notificationIntent = new Intent(ctx, ExamNotificationReceiver.class);
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        int alarmCount = settings.getInt("alarmCount", 0);
        Date currentDate = now.getTime();

        for (int i = 0; i < exams.size(); i++) {
            Exam exam = exams.get(i);
            // after is strict, so an exam starting exactly now is kept. One less than 30 minutes
            // away gets a trigger time in the past, which AlarmManager fires at once.
            if (exam.startTime == null || currentDate.after(new Date(exam.startTime))) continue;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(exam.startTime));
            calendar.add(Calendar.MINUTE, -30);

            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent examIntent = PendingIntent.getBroadcast(ctx, alarmCount, notificationIntent, flags);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), examIntent);
            alarmCount++;
        }

        settings.edit().putInt("alarmCount", alarmCount).apply();
    }

    /**
     * Adds the page over the whole activity and detaches the current tab. Because the transaction
     * is on the back stack, Back pops it and reattaches the tab.
     */
    public static void showContentFragment(FragmentActivity activity, int titleRes, int contentType) {
        Fragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", titleRes);
        args.putInt("content_type", contentType);
        fragment.setArguments(args);

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.setReorderingAllowed(true);
        // The page takes over the "customInsets" and "dataUpdated" listeners of the tab under it; the
        // tab's view is made again on Back, which registers them again.
        Fragment tab = fm.findFragmentById(tk.fenrenix.vtopchennai.R.id.frame_layout_fragment_container);
        if (tab != null) transaction.detach(tab);
        transaction.add(android.R.id.content, fragment, null);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /** Keeps a tab's view clear of the status bar and of the bottom navigation laid over it ("customInsets"). */
    public static void padForInsets(Fragment fragment, android.view.View view) {
        // The listener is bound to the view lifecycle, so it goes away with the view and must be
        // registered again for each new view. The bottom padding is the navigation height, not the
        // bottom system inset.
        fragment.getParentFragmentManager().setFragmentResultListener("customInsets", fragment.getViewLifecycleOwner(), (key, insets) ->
                view.setPaddingRelative(insets.getInt("systemWindowInsetLeft"), insets.getInt("systemWindowInsetTop"),
                        insets.getInt("systemWindowInsetRight"), insets.getInt("bottomNavigationHeight")));
    }

    /**
     * Needs an app that handles ACTION_VIEW for the URI; otherwise startActivity throws
     * ActivityNotFoundException.
     */
    public static void openUrl(Context ctx, String url) {
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Services and queued work are stopped first, so they cannot write data back during the wipe.
     * The method then cancels alarms, resets the database and in-memory singletons, clears the
     * listed preference files and the encrypted store, deletes WebView cookies and storage, and
     * redraws the widgets. Many steps swallow their own errors so that one failure does not stop
     * the rest.
     */
    public static void clearAllAppData(Context context) {
        if (context == null) return;
        Context ctx = context.getApplicationContext();

        Class<?>[] services = new Class<?>[] {
                VTOPService.class,
                QuickSyncService.class,
                ClassTimeMonitorService.class
        };
        for (Class<?> serviceClass : services) {
            try {
                ctx.stopService(new Intent(ctx, serviceClass));
            } catch (Throwable ignored) {
            }
        }
        try {
            WorkManager.getInstance(ctx).cancelAllWork();
        } catch (Throwable ignored) {
        }

        try {
            // This must run before the preference wipe below, since it reads alarmCount from
            // PREFS_NAME to find the exam alarms to cancel.
            clearTimetableAlarms(ctx);
        } catch (Throwable ignored) {
        }

        AppDatabase.resetInstance(ctx);

        // Each singleton is torn down while holding its class monitor. Its executor is stopped
        // before its caches, token and listener are dropped.
        synchronized (HostelDataHelper.class) {
            if (HostelDataHelper.instance != null) {
                try {
                    HostelDataHelper.instance.executor.shutdownNow();
                } catch (Throwable ignored) {
                }
                HostelDataHelper.instance.cache.clear();
                HostelDataHelper.instance.requests.clear();
                HostelDataHelper.instance.sessionToken = null;
                HostelDataHelper.instance.userCache = null;
                HostelDataHelper.instance.listener = null;
                HostelDataHelper.instance = null;
            }
        }

        synchronized (OfficialOdRepository.class) {
            if (OfficialOdRepository.instance != null) {
                synchronized (OfficialOdRepository.instance.entries) {
                    OfficialOdRepository.instance.entries.clear();
                }
                OfficialOdRepository.instance = null;
            }
        }

        try {
            DatasetFreshness.getInstance();
            if (ctx != null) {
                ctx.getApplicationContext()
                        .getSharedPreferences("dataset_freshness_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .clear()
                        .apply();
            }
        } catch (Throwable ignored) {
        }

        synchronized (StatsClient.class) {
            if (StatsClient.instance != null) {
                StatsClient.instance.clear();
                StatsClient.instance = null;
            }
        }
        StatsRepository.reset();
        SharingManager.resetInstance();

        String[] prefNames = new String[] {
                PREFS_NAME,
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
        // commit rather than apply makes each file empty on disk by the time this method returns.
        for (String name : prefNames) {
            try {
                ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
                        .edit()
                        .clear()
                        .commit();
            } catch (Throwable ignored) {
            }
        }

        // Cleared after the plain files; a null store, which means the encrypted file could not be
        // opened, is skipped.
        SharedPreferences cp = getCredentialPrefs(ctx);
        if (cp != null) cp.edit().clear().commit();

        try {
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager != null) {
                // A null callback lets the removal run asynchronously, and flush then writes the
                // cookie store to disk.
                cookieManager.removeAllCookies(null);
                cookieManager.flush();
            }
            WebStorage webStorage = WebStorage.getInstance();
            if (webStorage != null) webStorage.deleteAllData();
        } catch (Throwable ignored) {
        }

        try {
            // Refreshed last so the widgets redraw from the wiped data.
            TodayTimetableWidget.updateAll(ctx);
            AttendanceWidget.updateAll(ctx);
        } catch (Throwable ignored) {
        }
    }
}
