package com.mitavan.studentcc.helpers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;

import com.mitavan.studentcc.models.SemesterSummary;
import com.mitavan.studentcc.services.VTOPService;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.FastScraper;
import fragments.WebViewFragment;

/**
 * The all-semesters sync behind AllSemestersAnalyticsActivity's "Sync All". It signs in through
 * the portal session (VTOPService), showing the portal's sign-in page full screen for the
 * captcha, lets the session refresh the current semester, and then fetches every other semester
 * the portal lists with FastScraper (its grade view and attendance view, posted with the
 * session's cookies). Each one is saved as a SemesterSummary in MultiSemesterRepository; progress
 * goes out as the ALL_SEMESTERS_SYNC_PROGRESS broadcast and the outcome to the SessionCallback.
 */
public class SemesterSyncTask {
    public static final String ACTION_PROGRESS = "com.mitavan.studentcc.ALL_SEMESTERS_SYNC_PROGRESS";
    public static final String TAG = "SemesterSyncTask";
    /**
     * Brings the sign-in form's captcha field into view and focuses it. The form's own submit
     * buttons are hidden: the login step posts the form, after the "Sign in" button under the page.
     */
    public static final String FOCUS_CAPTCHA_SCRIPT = "(function() {"
            + "document.querySelectorAll('#vtopLoginForm [type=\"submit\"]').forEach(function(b) {b.style.display = 'none';});"
            + "var field = document.querySelector('#vtopLoginForm [name=\"captchaStr\"]');"
            + "if (field) {field.scrollIntoView(); field.focus();}"
            + "return !!field;})();";
    /** The captcha the user typed into the sign-in form. */
    public static final String READ_CAPTCHA_SCRIPT = "(function() {"
            + "var field = document.querySelector('#vtopLoginForm [name=\"captchaStr\"]');"
            + "return field ? field.value : '';})();";

    public interface SessionCallback {
        /** The sync ended without finishing: sign-in failed or was abandoned, or the session expired. */
        void onError();

        /** The portal asks for a captcha; isCaptchaError when the previous one was rejected. */
        void onCaptchaResult(boolean isCaptchaError);

        void onComplete();
    }

    public final Activity activity;
    public final SessionCallback callback;
    public final Connection connection = new Connection(this);
    public final MultiSemesterRepository repository;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public WebViewFragment webViewFragment;
    public VTOPService service;
    public boolean bound;
    public volatile boolean running;
    /** The session refreshes only attendance and marks of the current semester. */
    public boolean quickSync = true;
    /** Semesters that already have a stored summary are fetched again. */
    public boolean refetchStored = true;
    public int captchaRequests;
    public String userAgent;

    public SemesterSyncTask(Activity activity, SessionCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.repository = new MultiSemesterRepository(activity);
    }

    public void configure(boolean quickSync, boolean refetchStored) {
        this.quickSync = quickSync;
        this.refetchStored = refetchStored;
    }

    /** Binds to the portal session; once connected, the session starts with this task's callback. */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        captchaRequests = 0;
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, VTOPService.class);
        context.startService(intent);
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            finish(false);
        }
    }

    /** Stops the sync without reporting to the callback (the activity is going). */
    public void cancel() {
        if (running) {
            running = false;
            release();
        }
        executor.shutdownNow();
    }

    /** Ends the sync once and reports the outcome to the callback. */
    public void finish(boolean success) {
        if (!running) {
            return;
        }
        running = false;
        release();
        if (success) {
            callback.onComplete();
        } else {
            callback.onError();
        }
    }

    public void release() {
        closePage();
        // The session is stopped only while it is still this task's sign-in or sync.
        if (service != null && service.loginCallback instanceof Connection.SyncCallback) {
            service.stop();
        }
        if (bound) {
            bound = false;
            try {
                activity.getApplicationContext().unbindService(connection);
            } catch (IllegalArgumentException ignored) {
            }
        }
        service = null;
    }

    /** Takes the portal page off the screen; its callback is dropped so closing reports nothing. */
    public void closePage() {
        WebViewFragment fragment = webViewFragment;
        webViewFragment = null;
        if (fragment == null) {
            return;
        }
        fragment.callback = null;
        if (fragment.isAdded()) {
            FragmentManager manager = fragment.getParentFragmentManager();
            if (!manager.isStateSaved()) {
                manager.popBackStack();
            }
        }
    }

    /**
     * Runs on the executor after the session finished: every semester in the portal's list
     * (semestersMapJson, name to id) other than the current one is fetched and summarised.
     */
    public void fetchSemesters() {
        Context context = activity.getApplicationContext();
        SharedPreferences prefs = AppHelper.getAppPrefs(context);
        String csrf = prefs.getString("last_csrf", "");
        String regNo = prefs.getString("username", "");
        if (regNo.trim().isEmpty()) {
            regNo = AppHelper.getVerifiedUsername(context);
        }
        String currentId = prefs.getString("semesterSubId", "");
        String cookies = FastScraper.getVtopCookies();
        HashSet<String> stored = new HashSet<>();
        if (!refetchStored) {
            for (SemesterSummary summary : repository.loadSummaries()) {
                stored.add(summary.semesterId);
            }
        }
        LinkedHashMap<String, String> semesters = new LinkedHashMap<>();
        try {
            JSONObject map = new JSONObject(prefs.getString("semestersMapJson", "{}"));
            for (Iterator<String> names = map.keys(); names.hasNext(); ) {
                String name = names.next();
                String id = map.optString(name, "");
                if (!id.isEmpty() && !id.equals(currentId) && !stored.contains(id)) {
                    semesters.put(name, id);
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "The stored semester list could not be read", e);
        }
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        int total = semesters.size();
        int current = 0;
        for (Map.Entry<String, String> semester : new ArrayList<>(semesters.entrySet())) {
            if (!running) {
                return;
            }
            String name = semester.getKey();
            String id = semester.getValue();
            current++;
            Intent progress = new Intent(ACTION_PROGRESS).setPackage(context.getPackageName());
            progress.putExtra("current", current);
            progress.putExtra("total", total);
            progress.putExtra("semName", name);
            context.sendBroadcast(progress);
            SemesterSummary summary = FastScraper.fetchSemesterAll(csrf, regNo, id, name, cookies, userAgent);
            if (summary == null) {
                summary = new SemesterSummary(id, name);
            }
            try {
                String body = "_csrf=" + URLEncoder.encode(csrf, "UTF-8")
                        + "&semesterSubId=" + URLEncoder.encode(id, "UTF-8")
                        + "&authorizedID=" + URLEncoder.encode(regNo, "UTF-8")
                        + "&x=" + URLEncoder.encode(httpDate.format(new Date()), "UTF-8");
                String html = FastScraper.postRequest("processViewStudentAttendance", body, cookies, userAgent);
                FastScraper.parseAttendanceIntoSummary(FastScraper.unescapeJsonString(html), summary);
            } catch (FastScraper.SessionExpiredException e) {
                Log.w(TAG, "Session expired while fetching " + name + ": " + e.getMessage());
                mainHandler.post(() -> finish(false));
                return;
            } catch (Exception e) {
                Log.w(TAG, "Attendance of " + name + " could not be fetched: " + e.getMessage());
            }
            if (summary.totalClasses > 0 || !summary.subjects.isEmpty()) {
                repository.saveSummary(summary);
            }
        }
        mainHandler.post(() -> finish(true));
    }

    /** The binding to VTOPService; once connected it starts the session with a SyncCallback. */
    public static class Connection implements ServiceConnection {
        public final SemesterSyncTask task;

        public Connection(SemesterSyncTask task) {
            this.task = task;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            VTOPService service = ((VTOPService.LocalBinder) binder).getService();
            task.service = service;
            if (task.running) {
                service.startSession(new SyncCallback(this), task.quickSync);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            task.service = null;
            task.finish(false);
        }

        /** What the session reports, carried to the task on the main thread. */
        public static class SyncCallback implements VTOPService.Listener {
            public final Connection connection;

            public SyncCallback(Connection connection) {
                this.connection = connection;
            }

            /** The captcha is answered on the portal's own sign-in page (CallbackDispatcher kind 0). */
            @Override
            public void onCaptcha(Bitmap captcha) {
                SemesterSyncTask task = connection.task;
                task.activity.runOnUiThread(() -> {
                    if (!task.running || task.service == null || task.service.webView == null) {
                        return;
                    }
                    task.closePage();
                    task.callback.onCaptchaResult(task.captchaRequests++ > 0);
                    WebView view = task.service.webView;
                    view.evaluateJavascript(FOCUS_CAPTCHA_SCRIPT, new CallbackDispatcher(0, this, view));
                });
            }

            /** TRUE: the user tapped "Sign in" and the typed captcha goes to the login step; FALSE: the page was left. */
            public void onPageClosed(Boolean submitted) {
                SemesterSyncTask task = connection.task;
                if (!task.running) {
                    return;
                }
                if (!Boolean.TRUE.equals(submitted) || task.service == null || task.service.webView == null) {
                    task.finish(false);
                    return;
                }
                task.service.webView.evaluateJavascript(READ_CAPTCHA_SCRIPT, value -> {
                    task.closePage();
                    if (task.running && task.service != null) {
                        task.service.signIn(VTOPService.unquote(value));
                    }
                });
            }

            @Override
            public void onStatus(String status) {
                // The activity shows the per-semester progress broadcast, not the session's steps.
            }

            @Override
            public void onError(int code, String message) {
                Log.w(TAG, "Session failed (" + code + "): " + message);
                connection.task.activity.runOnUiThread(() -> connection.task.finish(false));
            }

            /**
             * The current semester is synced; the portal's semester list is read on the session's
             * page as the full sync's semesters step reads it, then the other semesters are
             * fetched with its cookies.
             */
            @Override
            public void onComplete() {
                SemesterSyncTask task = connection.task;
                task.activity.runOnUiThread(() -> {
                    if (!task.running) {
                        return;
                    }
                    VTOPService service = task.service;
                    if (service == null || service.webView == null) {
                        task.executor.execute(task::fetchSemesters);
                        return;
                    }
                    task.userAgent = service.webView.getSettings().getUserAgentString();
                    service.webView.evaluateJavascript(VTOPService.semestersScript(), value -> {
                        service.onSemestersResult(value);
                        if (task.running) {
                            task.executor.execute(task::fetchSemesters);
                        }
                    });
                });
            }
        }
    }
}
