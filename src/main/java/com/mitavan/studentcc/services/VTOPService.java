/*
 * Runs one portal sync inside a bound service. startSession reads the stored credentials and
 * semester, LoginCallback sets the user agent, and the hidden WebView loads the login page, whose
 * captcha goes to the Listener until signIn posts the form. After a successful sign-in the content
 * page loads and startTasks builds an ordered queue of steps, shorter when quickSync is set. Each
 * step evaluates a script in the page; its result handler parses the answer, stores rows through
 * Room on the executor or an Rx io thread and calls nextTask back on the main thread. The queue,
 * the flags stopped and destroyed, and the cached maps are shared by every step, and the queue
 * only advances when a step ends in nextTask. Past the last step a finishing runner takes over,
 * and finishSync stamps the refresh time, broadcasts DATA_UPDATED, refreshes the widgets and stops
 * the service.
 */
package com.mitavan.studentcc.services;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.NotificationCompat;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.helpers.BiometricRepository;
import com.mitavan.studentcc.helpers.CallbackDispatcher;
import com.mitavan.studentcc.helpers.OdLoader;
import com.mitavan.studentcc.helpers.OfficialOdRepository;
import com.mitavan.studentcc.models.Attendance;
import com.mitavan.studentcc.models.CalendarEvent;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Exam;
import com.mitavan.studentcc.models.Leave;
import com.mitavan.studentcc.models.Mark;
import com.mitavan.studentcc.models.Receipt;
import com.mitavan.studentcc.models.SemesterSummary;
import com.mitavan.studentcc.models.Slot;
import com.mitavan.studentcc.models.Spotlight;
import com.mitavan.studentcc.models.Timetable;
import com.mitavan.studentcc.planning.SnapshotManager;
import com.mitavan.studentcc.widgets.AttendanceWidget;
import com.mitavan.studentcc.widgets.TodayTimetableWidget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.FastScraper;
import app.dispatch.DispatchRunnable;
import app.sync.DatasetFreshness;
import app.sync.ExamScheduleParser;
import app.sync.VtopHtmlParser;
import app.sync.VtopJsonParsers;
import app.vtop.AttendanceResponseHandler;
import app.vtop.AttendanceTask;
import app.vtop.CaptchaLoginTask;
import app.vtop.LoginCallback;
import app.vtop.PaymentsCheckCallback;
import app.vtop.ReceiptsDownloadCallback;
import app.vtop.ResultHandler;
import app.vtop.tasks.CalendarResponseHandler;
import app.vtop.tasks.LeaveHistoryFetcher;
import app.vtop.tasks.StaffLoader;
import app.vtop.tasks.SyncProgressUpdater;
import app.vtop.tasks.VtopStepRunner;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import tk.fenrenix.vtopchennai.R;

/**
 * The portal session. A WebView holds the signed-in VTOP page; every step posts a script into it
 * and a callback (app/vtop/**) works on the script's result, saves it and moves the queue on with
 * nextTask(). The session helper binds to the service, receives the captcha image and the
 * progress through {@link Listener}, and hands the typed captcha back through
 * {@link #signIn(String)}.
 */
public class VTOPService extends Service {
    public static final String TAG = "VTOPService";
    public static final String BASE_URL = "https://vtopcc.vit.ac.in/vtop";
    /**
     * Channel of the sync notification, created with low importance in onCreate.
     */
    public static final String CHANNEL_ID = "application";
    /**
     * Id of the one sync notification; stop and onDestroy cancel it.
     */
    public static final int NOTIFICATION_ID = 3;

    /** Results kept across bindings of the same process: the semester map of the last session. */
    public static final HashMap<String, Object> cache = new HashMap<>();
    /**
     * A second name for the same map, so a write through either name is seen through both.
     */
    public static final HashMap<String, Object> CACHE = cache;
    public static final HashMap<String, Object> CALENDAR_CACHE = new HashMap<>();

    /**
     * Weekly slot grid: for each period its start, end and the slot of each weekday (Monday to
     * Friday). Theory periods are 50 minutes with 5 minute breaks; lab periods pair up.
     */
    public static final String[][] THEORY_GRID = {
            {"08:00", "08:50", "A1", "B1", "C1", "D1", "E1"},
            {"08:55", "09:45", "F1", "G1", "A1", "B1", "C1"},
            {"09:50", "10:40", "D1", "E1", "F1", "G1", "TA1"},
            {"10:45", "11:35", "TB1", "TC1", "V1", "TE1", "TF1"},
            {"11:40", "12:30", "TG1", "TAA1", "V2", "TCC1", "TD1"},
            {"14:00", "14:50", "A2", "B2", "C2", "D2", "E2"},
            {"14:55", "15:45", "F2", "G2", "A2", "B2", "C2"},
            {"15:50", "16:40", "D2", "E2", "F2", "G2", "TA2"},
            {"16:45", "17:35", "TB2", "TC2", "TD2", "TE2", "TF2"},
            {"17:40", "18:30", "TG2", "TAA2", "TBB2", "TCC2", "TDD2"},
            {"18:35", "19:25", "V3", "V4", "V5", "V6", "V7"},
    };
    /**
     * Lab periods: six per half-day, 50 minutes each and paired back to back (08:00 to 08:50, then
     * 08:50 to 09:40), with Monday to Friday in the columns after the two times.
     */
    public static final String[][] LAB_GRID = {
            {"08:00", "08:50", "L1", "L7", "L13", "L19", "L25"},
            {"08:50", "09:40", "L2", "L8", "L14", "L20", "L26"},
            {"09:50", "10:40", "L3", "L9", "L15", "L21", "L27"},
            {"10:40", "11:30", "L4", "L10", "L16", "L22", "L28"},
            {"11:40", "12:30", "L5", "L11", "L17", "L23", "L29"},
            {"12:30", "13:20", "L6", "L12", "L18", "L24", "L30"},
            {"14:00", "14:50", "L31", "L37", "L43", "L49", "L55"},
            {"14:50", "15:40", "L32", "L38", "L44", "L50", "L56"},
            {"15:50", "16:40", "L33", "L39", "L45", "L51", "L57"},
            {"16:40", "17:30", "L34", "L40", "L46", "L52", "L58"},
            {"17:40", "18:30", "L35", "L41", "L47", "L53", "L59"},
            {"18:30", "19:20", "L36", "L42", "L48", "L54", "L60"},
    };

    /** Theory slot -> the laboratory slot that starts in the same period of its first day. */
    public static final Map<String, String> SLOT_ALIASES = buildSlotAliases();
    /** Lower-cased placeholder values the portal shows for an empty staff detail. */
    public static final Map<String, String> STAFF_ALIASES = buildStaffAliases();
    /**
     * Same map under a second name.
     */
    public static final Map<String, String> STAFF_VALUE_ALIASES = STAFF_ALIASES;

    /** What the session helper is told: the captcha to type, progress, failures and the end. */
    public interface Listener {
        void onCaptcha(Bitmap captcha);

        void onStatus(String status);

        /**
         * Gets the codes showError passes, such as 1001 for an unreachable page, 1005 for an
         * expired session or 1101 when no semester is listed; by then the session is stopped and
         * the listener cleared.
         */
        void onError(int code, String message);

        /**
         * Called from finishSync after stop(), so the service is already ending when the listener
         * hears of it.
         */
        void onComplete();
    }

    /**
     * Local binder: only callers in the same process can reach the service through getService.
     */
    public final class LocalBinder extends Binder {
        public VTOPService getService() {
            return VTOPService.this;
        }
    }

    public final IBinder binder = new LocalBinder();
    /**
     * Main-looper handler: timeouts, WebView calls and nextTask are posted to it so they run on
     * the UI thread the WebView needs.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public WebView webView;
    public SharedPreferences prefs;
    public AppDatabase database;
    /**
     * The same database instance as database; both names are in use.
     */
    public AppDatabase appDatabase;
    /**
     * One thread, so database reads and writes and the HTTP fallback run one at a time off the
     * main thread, in the order they were submitted.
     */
    public ExecutorService executor;
    /**
     * Disposed in onDestroy, which drops receipt and leave writes still pending.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Set by startSession and cleared by stop, so callbacks that arrive after a stop reach no
     * listener.
     */
    public Listener loginCallback;

    public String loginUsername = "";
    public String loginPassword = "";
    /** The semesterSubId the data is fetched for. */
    public String semesterCode = "";
    /**
     * With quickSync only attendance, marks, the on-duty count and the snapshot are queued.
     */
    public boolean quickSync;
    public boolean signedIn;
    public boolean destroyed;
    /**
     * Once true, nextTask, onPageLoaded and the detail and calendar loops return without work;
     * startSession clears it for the next session.
     */
    public boolean stopped;
    public boolean attendanceUpdated;
    /** Set while the WebView loads the login page and, after sign-in, the content page. */
    public String expectedPage;

    public int syncProgress;
    public int syncTotal;
    public int syncDone;
    /**
     * Index of the running step; -1 before the first, so the increment in nextTask starts at 0.
     */
    public int taskIndex = -1;
    /**
     * Parallel lists: the label at an index names the task at the same index, and addTask keeps
     * both in step.
     */
    public final ArrayList<Runnable> tasks = new ArrayList<>();
    public final ArrayList<String> taskLabels = new ArrayList<>();

    public HashMap<String, Slot> theorySlots = new HashMap<>();
    public HashMap<String, Slot> labSlots = new HashMap<>();
    public HashMap<String, Slot> projectSlots = new HashMap<>();
    public HashMap<Integer, Course> theoryCourses = new HashMap<>();
    public HashMap<Integer, Course> labCourses = new HashMap<>();
    public HashMap<Integer, Course> projectCourses = new HashMap<>();
    public List apiResults;
    public List keyResults;

    /** Courses that are neither theory nor lab: the project map that ResultHandler last built. */
    public HashMap<Integer, Course> getOtherCourses() {
        return projectCourses;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = AppHelper.getAppPrefs(getApplicationContext());
        database = AppDatabase.getInstance(getApplicationContext());
        appDatabase = database;
        // A single thread keeps the queued database work of one step ahead of the next step's.
        executor = Executors.newSingleThreadExecutor();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; older versions use the builder's
        // priority instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Application", NotificationManager.IMPORTANCE_LOW));
        }
        // One ongoing, silent notification serves the whole sync; showStatus and updateProgress
        // change its text and progress bar.
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_sync)
                .setContentTitle("Syncing with VTOP")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        // The WebView is created once per service instance and reused by every session until
        // onDestroy.
        createWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void createWebView() {
        // Built on the application context, so the WebView keeps no activity alive.
        webView = new WebView(getApplicationContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A stored user agent is applied at once; LoginCallback applies the one it receives before
        // the login page opens.
        String userAgent = prefs.getString("authorisedUserAgent", "");
        if (!userAgent.isEmpty()) {
            webView.getSettings().setUserAgentString(userAgent);
        }
        // Cookies must be accepted for the signed-in session to carry from one request to the
        // next.
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished load goes to onPageLoaded, which ignores pages no step is waiting
                // for.
                onPageLoaded(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed main page counts; a failing image or script inside the page is
                // ignored.
                if (request != null && request.isForMainFrame()) {
                    handler.post(new VtopStepRunner(VTOPService.this, 6));
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: the service is used through binding and is not restarted on its own after
        // the process dies.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The flags are set first so callbacks still in flight see them and return.
        destroyed = true;
        stopped = true;
        disposables.dispose();
        handler.removeCallbacksAndMessages(null);
        // shutdown lets queued database work finish but accepts no new tasks; a later execute is
        // rejected.
        executor.shutdown();
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            // Nulled after destroy so stop() skips the WebView.
            webView = null;
        }
        super.onDestroy();
    }

    // ---------------------------------------------------------------- session start and sign-in

    /**
     * Starts a session: the stored credentials are read, the authorised user agent is fetched
     * (LoginCallback applies it) and the login page is opened.
     */
    public void startSession(Listener listener, boolean quick) {
        loginCallback = listener;
        quickSync = quick;
        stopped = false;
        signedIn = false;
        attendanceUpdated = false;
        // A session starts with an empty queue; startTasks fills it only after sign-in and the
        // content page load.
        taskIndex = -1;
        tasks.clear();
        taskLabels.clear();
        syncDone = 0;
        syncProgress = 0;
        SharedPreferences credentials = AppHelper.getCredentialPrefs(getApplicationContext());
        // Missing credentials become empty strings.
        loginUsername = credentials.getString("username", "");
        loginPassword = credentials.getString("password", "");
        // The last chosen semester; onSemestersResult may replace it with one the portal still
        // lists.
        semesterCode = prefs.getString("semesterSubId", "");
        showStatus(R.string.loading_login_page);
        // Read here on the main thread so the error fallback below can reapply it when about.json
        // can't be loaded.
        String storedAgent = prefs.getString("authorisedUserAgent", "");
        // Without about.json the stored agent is applied again, so the login page still opens.
        Observable.fromCallable(() -> AppHelper.loadAboutJson(true))
                .onErrorReturn(error -> storedAgent.isEmpty() ? new JSONObject()
                        : new JSONObject().put("authorisedUserAgent", storedAgent))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginCallback(this));
    }

    /** Loads path on the portal; with clearSession the old session cookies are removed first. */
    public void navigate(String path, boolean clearSession) {
        // Recorded before loading, so onPageLoaded can tell the awaited page from redirects and
        // other loads.
        expectedPage = path;
        // The dispatcher starts the load when its callback fires; removeSessionCookies calls it
        // once the cookies are gone.
        CallbackDispatcher load = new CallbackDispatcher(1, this, path);
        if (clearSession) {
            CookieManager.getInstance().removeSessionCookies(load);
        } else {
            // Without clearing, the callback is called directly and the load starts at once.
            load.onReceiveValue(Boolean.TRUE);
        }
    }

    public void onPageLoaded(String url) {
        if (stopped || destroyed || expectedPage == null || url == null) {
            return;
        }
        String page = expectedPage;
        // Matched by substring: intermediate pages whose URL lacks the awaited path leave
        // expectedPage set and keep waiting.
        if (!url.contains(page)) {
            return;
        }
        // Cleared before acting so a second finish event for the same page starts neither the
        // captcha step nor the queue a second time.
        expectedPage = null;
        if ("/login".equals(page)) {
            // The captcha is read off the login page and shown to the user.
            handler.post(new VtopStepRunner(this, 5));
        } else {
            // Any awaited page other than /login is the content page after sign-in, which starts
            // the queue.
            startTasks();
        }
    }

    /** Result of the captcha script: {"captcha":"data:image/png;base64,..."} or {"captcha":null}. */
    public void onCaptchaResult(String result) {
        String captcha = null;
        try {
            JSONObject json = new JSONObject(result);
            // A missing key and a JSON null both give null.
            captcha = optStringOrNull(json, "captcha");
        } catch (Exception e) {
            Log.w(TAG, "Captcha result could not be read: " + result);
        }
        // A result that can't be read also leaves captcha null and so goes to the empty sign-in
        // below.
        Bitmap bitmap = decodeCaptcha(captcha);
        // A page without a captcha image signs in with an empty captcha.
        if (bitmap == null) {
            signIn("");
            return;
        }
        // A null status clears the listener's status line while the user reads the captcha.
        showStatus(null);
        if (loginCallback != null) {
            loginCallback.onCaptcha(bitmap);
        }
    }

    public static Bitmap decodeCaptcha(String dataUrl) {
        // For a value of the form data:image/png;base64,<payload>, only the payload after the
        // first comma is decoded.
        if (dataUrl == null || !dataUrl.startsWith("data:image")) {
            return null;
        }
        int comma = dataUrl.indexOf(',');
        if (comma < 0) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(dataUrl.substring(comma + 1), Base64.DEFAULT);
            // decodeByteArray returns null for bytes that aren't an image, which also leads to the
            // empty-captcha sign-in.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Posts the login form with the typed captcha. */
    public void signIn(String captcha) {
        showStatus(R.string.signing_in);
        // A null captcha is sent as an empty one.
        new CaptchaLoginTask(0, this, captcha == null ? "" : captcha).run();
    }

    /**
     * Result of the login script: {"authorised":bool,"error_message":str|null,"error_code":0..4}.
     * A wrong captcha reloads the login page for a new one; the other failures end the session.
     */
    public void onLoginResult(String result) {
        // Defaults for a result that can't be read: code 1, which reloads the login page for a new
        // captcha.
        int code = 1;
        String message = "Sign-in verification needed";
        try {
            JSONObject json = new JSONObject(result);
            if (json.optBoolean("authorised", false)) {
                signedIn = true;
                // Both sign-in flags are stored; the laundry reminder checks isVTOPSignedIn before
                // posting.
                prefs.edit().putBoolean("isVTOPSignedIn", true).putBoolean("isSignedIn", true).apply();
                showStatus(R.string.signing_in);
                // The session cookies are kept: clearing them here would drop the session the
                // login just made.
                navigate("/content", false);
                return;
            }
            // A missing error_code also reads as 1, so an unknown failure retries with a new
            // captcha rather than ending the session.
            code = json.optInt("error_code", 1);
            String text = optStringOrNull(json, "error_message");
            if (text != null) {
                message = text;
            }
        } catch (JSONException e) {
            Log.w(TAG, "Login result could not be read: " + result);
        }
        Log.w(TAG, "Sign-in failed (" + code + "): " + message);
        // Example: {"authorised":false,"error_code":1,"error_message":"x"} shows x and reloads
        // /login, while error_code 3 ends the session through showError with code 3.
        if (code == 1) {
            // Invalid captcha: a fresh login page brings a new one.
            if (loginCallback != null) {
                loginCallback.onStatus(message);
            }
            navigate("/login", false);
            return;
        }
        // Codes other than 1 stop the service and reach the listener's onError.
        showError(code, message);
    }

    // ---------------------------------------------------------------- task queue

    public void startTasks() {
        // Rebuilt on each start, so a repeated sign-in doesn't queue steps twice.
        tasks.clear();
        taskLabels.clear();
        // Order matters: the semester step may change semesterCode, and the timetable step stores
        // the courses and slots that attendance, marks and exams are matched against.
        if (!quickSync) {
            addTask("Semesters", this::loadSemesters);
            addTask("Timetable", this::loadTimetable);
        }
        addTask("Attendance", this::loadAttendance);
        if (!quickSync) {
            addTask("Biometric punches", this::loadBiometrics);
        }
        addTask("Marks", this::loadMarks);
        if (!quickSync) {
            addTask("Grades", new VtopStepRunner(this, 3));
            addTask("Course grades", new VtopStepRunner(this, 8));
            addTask("Profile", this::loadProfile);
            addTask("Exam schedule", this::loadExamSchedule);
            addTask("Staff and spotlight", this::loadStaff);
            // An already completed Completable only serves to run ReceiptsDownloadCallback on the
            // main thread; the payments step does the same with an empty Observable.
            addTask("Receipts", () -> Completable.complete().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ReceiptsDownloadCallback(this)));
            addTask("Payments", () -> Observable.empty().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new PaymentsCheckCallback(this)));
            SharedPreferences credentials = AppHelper.getCredentialPrefs(getApplicationContext());
            // The hosteller flag is read now, while the queue is built, and passed to the leave
            // step.
            addTask("Leave history", new LeaveHistoryFetcher(this,
                    "hosteller".equals(credentials.getString("student_type", ""))));
            addTask("Academic calendar", this::loadCalendar);
        }
        // The on-duty count is broadcast when the database has answered; the queue goes on.
        addTask("On-duty count", () -> {
            // Runs at once and advances without waiting; the on-duty count is broadcast later.
            new VtopStepRunner(this, 7).run();
            nextTask();
        });
        // Saved once every table is stored: the class alarms plan from the scope's data.
        addTask("Snapshot", () -> executor.execute(() -> {
            // Every earlier step has called nextTask before this runs, so the snapshot is saved
            // after their writes; the step returns to the main thread to advance.
            SnapshotManager.saveSnapshotScope(getApplicationContext(),
                    AppHelper.getVerifiedUsername(getApplicationContext()), semesterCode);
            handler.post(this::nextTask);
        }));
        // Fixed here; the status reads "Syncing n of syncTotal".
        syncTotal = tasks.size();
        syncDone = 0;
        taskIndex = -1;
        // From API 33 posting needs POST_NOTIFICATIONS (0 is PERMISSION_GRANTED); without it the
        // sync runs with no notification.
        if (Build.VERSION.SDK_INT < 33 || checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
        // taskIndex is -1, so this runs the first step.
        nextTask();
    }

    public void addTask(String label, Runnable task) {
        taskLabels.add(label);
        tasks.add(task);
    }

    /** Runs the next queued step, or finishes the sync when none is left. */
    public void nextTask() {
        // A stopped session drops its remaining steps; a late callback from an old step ends here.
        if (stopped || destroyed) {
            return;
        }
        taskIndex++;
        if (taskIndex >= tasks.size()) {
            // Past the last step the finishing runner takes over instead of a queued task.
            new VtopStepRunner(this, -1).run();
            return;
        }
        // Positions are shown 1-based: the third of 14 steps reads as 3 of 14.
        new SyncProgressUpdater(this, taskIndex + 1, syncTotal, taskLabels.get(taskIndex)).run();
        if (loginCallback != null) {
            loginCallback.onStatus("Syncing " + (taskIndex + 1) + " of " + syncTotal + ": " + taskLabels.get(taskIndex));
        }
        try {
            // Most steps return at once and call nextTask later from a callback; only an exception
            // thrown before they return is caught here.
            tasks.get(taskIndex).run();
        } catch (RuntimeException e) {
            Log.e(TAG, "Sync step " + taskLabels.get(taskIndex) + " failed", e);
            // A step that throws is skipped so one failing page doesn't end the sync; several
            // failing in a row recurse one frame each.
            nextTask();
        }
    }

    public void advance() {
        nextTask();
    }

    /**
     * Leave history is marked fresh here even when its answer couldn't be read (see
     * onLeavesResult), then the queue moves on.
     */
    public void finishLeaveSync() {
        DatasetFreshness.getInstance();
        DatasetFreshness.markUpdated(getApplicationContext(), "leave");
        nextTask();
    }

    public void continueAfterCourses() {
        nextTask();
    }

    public void continueAfterExamSchedule() {
        nextTask();
    }

    /** The timetable already in the database stays; the sync goes on with the next step. */
    public void fallbackToCachedTimetable() {
        nextTask();
    }

    public void showSyncStarted() {
        if (loginCallback != null) {
            loginCallback.onStatus(getString(R.string.finishing_sync));
        }
    }

    /**
     * progress is a percentage against a bar of 100; a null label changes only the bar and tells
     * the listener nothing.
     */
    public void updateProgress(int progress, String label) {
        syncProgress = progress;
        notificationBuilder.setProgress(100, progress, false);
        if (label != null) {
            notificationBuilder.setContentText(label);
        }
        if (loginCallback != null && label != null) {
            loginCallback.onStatus(label);
        }
    }

    /**
     * A null id clears the listener's status but leaves the notification text as it was.
     */
    public void showStatus(Integer resId) {
        String status = resId == null ? null : getString(resId);
        if (status != null) {
            notificationBuilder.setContentText(status);
        }
        if (loginCallback != null) {
            loginCallback.onStatus(status);
        }
    }

    /** Ends the session with an error code the UI shows to the user. */
    public void showError(int code, String message) {
        Log.e(TAG, "Error " + code + ": " + message);
        // Saved before stop(), which clears loginCallback; otherwise the error would reach no one.
        Listener listener = loginCallback;
        stop();
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    public void reportError(int code, String message) {
        showError(code, message);
    }

    public void onLoadFailed() {
        // 1001 is the code for a portal that couldn't be reached.
        showError(1001, "VTOP could not be reached. Check your connection and try again.");
    }

    /** Checks that the page still holds a signed-in session before going on. */
    public void checkSession() {
        // True only when the page has an authorised-ID field and no login form, so a login page
        // returned after expiry fails the check.
        webView.evaluateJavascript("(function() {return !!document.querySelector('#authorizedIDX,#authorizedID') && !document.querySelector('#vtopLoginForm');})();",
                value -> {
                    if ("true".equals(value)) {
                        nextTask();
                    } else {
                        // The stored flag is cleared so reminders that check it, such as the
                        // laundry one, stay silent until the next sign-in.
                        signedIn = false;
                        prefs.edit().putBoolean("isVTOPSignedIn", false).apply();
                        showError(1005, "Your VTOP session expired. Please sign in again.");
                    }
                });
    }

    public void finishSync() {
        // The refresh time comes from the device clock.
        prefs.edit().putLong("lastRefreshed", System.currentTimeMillis()).apply();
        // setPackage keeps the broadcast inside the app.
        sendBroadcast(new Intent("DATA_UPDATED").setPackage(getPackageName()));
        TodayTimetableWidget.refreshAll(getApplicationContext());
        AttendanceWidget.refreshAll(getApplicationContext());
        // The official OD count is fetched again with this session; OdLoader kind 1 tells Home.
        executor.execute(new OdLoader(OfficialOdRepository.getInstance(getApplicationContext()), 1));
        // Saved before stop() clears loginCallback, so the listener still hears of completion.
        Listener listener = loginCallback;
        stop();
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * false stops without the broadcast, widget refresh or listener callback of a finished sync.
     */
    public void finish(boolean success) {
        if (success) {
            finishSync();
        } else {
            stop();
        }
    }

    /** Stops the session: the queue is dropped, the page stops and the service ends. */
    public void stop() {
        stopped = true;
        // Clearing expectedPage makes onPageLoaded ignore any page that finishes loading later.
        expectedPage = null;
        loginCallback = null;
        // Pending timeouts and posted steps are dropped, the 30 s attendance fallback among them.
        handler.removeCallbacksAndMessages(null);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        if (webView != null) {
            webView.stopLoading();
        }
        // stopSelf ends a started service; while clients are bound it stays, but the stopped flag
        // keeps the queue from moving.
        stopSelf();
    }

    public String currentSemester() {
        return semesterCode;
    }

    // ---------------------------------------------------------------- semesters

    public void loadSemesters() {
        showStatus(R.string.downloading_semesters);
        webView.evaluateJavascript(semestersScript(), this::onSemestersResult);
    }

    /** The time-table menu page's request, whose answer lists the semesters (onSemestersResult). */
    public static String semestersScript() {
        // The answer is the menu page's HTML, not JSON; id and csrf are read from the signed-in
        // page by postScript.
        return postScript("academics/common/StudentTimeTableChn",
                "'verifyMenu=true&authorizedID=' + id + '&_csrf=' + csrf + '&nocache=' + Date.now()");
    }

    /**
     * The time-table menu page lists the semesters as options of #semesterSubId. The names and
     * ids are stored; the stored semester is kept if the portal still lists it, else the first
     * (newest) one is chosen.
     */
    public void onSemestersResult(String result) {
        // unquote gives null when the script returned null; that is parsed as an empty page.
        String html = unquote(result);
        Document document = Jsoup.parse(html == null ? "" : html);
        LinkedHashMap<String, String> semesters = new LinkedHashMap<>();
        // Options without a value or text, such as a placeholder, are skipped; a name listed twice
        // keeps its later id, and the map keeps page order.
        for (Element option : document.select("#semesterSubId option")) {
            String id = option.attr("value").trim();
            String name = option.text().trim();
            if (!id.isEmpty() && !name.isEmpty()) {
                semesters.put(name, id);
            }
        }
        // With no list but a stored semester the sync goes on with the stored one; only a sync
        // without any semester fails with 1101.
        if (semesters.isEmpty()) {
            if (semesterCode.isEmpty()) {
                showError(1101, "No semesters were found on VTOP");
                return;
            }
            nextTask();
            return;
        }
        cache.put("semesters", semesters);
        String chosenName = null;
        // The loop doesn't stop at the first hit, so if two names share the stored id the later
        // name is kept.
        for (Map.Entry<String, String> entry : semesters.entrySet()) {
            if (entry.getValue().equals(semesterCode)) {
                chosenName = entry.getKey();
            }
        }
        if (chosenName == null) {
            // Example: with the stored id no longer listed and options A (id x) then B (id y), A
            // and x are chosen.
            chosenName = semesters.keySet().iterator().next();
            semesterCode = semesters.get(chosenName);
        }
        // The same id goes under several keys read by different screens; the names and the
        // name-to-id map are stored as JSON text.
        prefs.edit()
                .putString("semester", chosenName)
                .putString("semesterID", semesterCode)
                .putString("semesterSubId", semesterCode)
                .putString("last_vtop_semester_id", semesterCode)
                .putString("availableSemesters", new JSONArray(semesters.keySet()).toString())
                .putString("semestersMapJson", new JSONObject(semesters).toString())
                .apply();
        nextTask();
    }

    // ---------------------------------------------------------------- timetable

    public void loadTimetable() {
        showStatus(R.string.downloading_timetable);
        // JSONObject.quote turns the semester id into a JavaScript string literal, so a quote
        // inside it can't break the script.
        webView.evaluateJavascript(postScript("processViewTimeTable",
                "'_csrf=' + csrf + '&semesterSubId=' + " + JSONObject.quote(semesterCode) + " + '&authorizedID=' + id + '&x=' + new Date().toUTCString()"),
                this::onTimetableResult);
    }

    /** The registered-course table: course, L T P J C, class id, slot - venue and faculty. */
    public void onTimetableResult(String result) {
        String html = unquote(result);
        ArrayList<Course> courses = new ArrayList<>();
        ArrayList<Slot> slots = new ArrayList<>();
        parseTimetable(html, semesterCode, courses, slots);
        // An empty list, a blank code or a repeated id keeps the stored tables instead of
        // replacing them with this parse.
        if (!isCourseListValid(courses)) {
            Log.w(TAG, "No courses in the timetable; keeping the stored timetable");
            fallbackToCachedTimetable();
            return;
        }
        new ResultHandler(this, 0).apply(courses, slots);
        ArrayList<Timetable> timetable = buildTimetable(slots);
        Completable.fromAction(() -> {
            // Each call blocks inside the io thread, so each delete finishes before its insert;
            // courses are inserted before the slots that refer to them.
            database.coursesDao().deleteAll().blockingAwait();
            database.coursesDao().insertCourses(courses).blockingAwait();
            database.coursesDao().insertSlots(slots).blockingAwait();
            // Timetable rows hold slot ids from this parse, so they are replaced together with the
            // slots.
            database.timetableDao().deleteAll().blockingAwait();
            database.timetableDao().insertAll(timetable).blockingAwait();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    DatasetFreshness.getInstance();
                    DatasetFreshness.markUpdated(getApplicationContext(), "timetable");
                    nextTask();
                }, error -> {
                    Log.e(TAG, "Error saving timetable: " + error.getMessage());
                    fallbackToCachedTimetable();
                });
    }

    public static void parseTimetable(String html, String semesterId, List<Course> courses, List<Slot> slots) {
        if (html == null) {
            return;
        }
        Document document = Jsoup.parse(html);
        // Slot ids run from 1 across all courses of one parse; buildTimetable writes these ids
        // into the day columns.
        int slotId = 1;
        for (Element table : document.select("table")) {
            Elements rows = table.select("tr");
            int course = -1, credits = -1, classId = -1, slot = -1, faculty = -1;
            int headerRow = -1;
            // Scans rows until one holds both a course and a slot column; that row is taken as the
            // header.
            for (int r = 0; r < rows.size() && headerRow < 0; r++) {
                Elements cells = rows.get(r).select("> th, > td");
                for (int c = 0; c < cells.size(); c++) {
                    // Tests run in order: any label with "slot" becomes the slot column first, and
                    // a label starting with "course" only counts when it isn't an option or type
                    // column.
                    String label = cells.get(c).text().toLowerCase(Locale.US).trim();
                    if (label.contains("slot")) slot = c;
                    else if (label.contains("l t p j c") || label.equals("credits")) credits = c;
                    else if (label.contains("class") && (label.contains("id") || label.contains("nbr"))) classId = c;
                    else if (label.contains("faculty")) faculty = c;
                    else if (label.equals("course") || label.startsWith("course") && !label.contains("option") && !label.contains("type")) course = c;
                }
                if (course >= 0 && slot >= 0) {
                    headerRow = r;
                }
            }
            if (headerRow < 0) {
                continue;
            }
            int headerCells = rows.get(headerRow).select("> th, > td").size();
            for (int r = headerRow + 1; r < rows.size(); r++) {
                Elements cells = rows.get(r).select("> td");
                // Rows with fewer cells than the header, such as sub-headings or totals, are
                // skipped.
                if (cells.size() < headerCells || cells.size() <= Math.max(course, slot)) {
                    continue;
                }
                String title = VtopHtmlParser.extractText(cells.get(course));
                // Course cells read like "code - title"; a cell without a dash isn't a course.
                if (!title.contains("-")) {
                    continue;
                }
                String slotVenue = VtopHtmlParser.extractText(cells.get(slot));
                // Course ids are 1-based in the order kept: the fifth course added gets id 5.
                Course item = VtopHtmlParser.createCourse(courses.size() + 1, title,
                        credits >= 0 ? VtopHtmlParser.extractText(cells.get(credits)) : "",
                        slotVenue, faculty >= 0 ? VtopHtmlParser.extractText(cells.get(faculty)) : "");
                item.vtopClassId = classId >= 0 ? VtopHtmlParser.extractText(cells.get(classId)) : null;
                item.semesterId = semesterId;
                courses.add(item);
                // One slot-and-venue cell may yield several slots; NIL entries take no id and
                // aren't stored.
                for (Slot s : VtopHtmlParser.parseSlots(item.id, slotId, slotVenue)) {
                    if (!"NIL".equalsIgnoreCase(s.slot)) {
                        // slotId advances only for kept slots, so the stored ids stay consecutive.
                        s.id = slotId++;
                        slots.add(s);
                    }
                }
            }
            // The first table that yields any course is used and later tables are ignored.
            if (!courses.isEmpty()) {
                break;
            }
        }
    }

    public boolean isCourseListValid(List courses) {
        if (courses == null || courses.isEmpty()) {
            return false;
        }
        Set<Integer> ids = new HashSet<>();
        for (Object item : courses) {
            Course course = (Course) item;
            // Fails on a null or blank code or on a repeated id, since Set.add returns false for a
            // duplicate.
            if (course.code == null || course.code.trim().isEmpty() || !ids.add(course.id)) {
                return false;
            }
        }
        return true;
    }

    public boolean validateCourses(List courses) {
        return isCourseListValid(courses);
    }

    public static ArrayList<Timetable> buildTimetable(List<Slot> slots) {
        ArrayList<Timetable> timetable = new ArrayList<>();
        if (slots == null) {
            return timetable;
        }
        // Looked up by trimmed, upper-cased name; if two slots share a name the later one wins.
        HashMap<String, Slot> byName = new HashMap<>();
        for (Slot slot : slots) {
            if (slot != null && slot.slot != null) {
                byName.put(slot.slot.trim().toUpperCase(Locale.US), slot);
            }
        }
        int id = 1;
        // Theory periods first, then lab; each period that uses at least one slot becomes one row.
        for (String[][] grid : new String[][][]{THEORY_GRID, LAB_GRID}) {
            for (String[] period : grid) {
                Timetable row = new Timetable();
                boolean used = false;
                Integer[] days = new Integer[5];
                // Grid columns 2 to 6 are Monday to Friday; Sunday and Saturday stay null.
                for (int day = 0; day < 5; day++) {
                    Slot slot = byName.get(period[day + 2]);
                    if (slot != null) {
                        days[day] = slot.id;
                        used = true;
                    }
                }
                if (!used) {
                    continue;
                }
                // Ids follow grid order and are given before the sort below, so they don't follow
                // start time.
                row.id = id++;
                row.startTime = period[0];
                row.endTime = period[1];
                row.monday = days[0];
                row.tuesday = days[1];
                row.wednesday = days[2];
                row.thursday = days[3];
                row.friday = days[4];
                timetable.add(row);
            }
        }
        // Times are zero-padded HH:mm, so text order is time order ("08:55" before "14:00"); the
        // sort is stable, so a theory and a lab row of one start keep theory first.
        Collections.sort(timetable, (a, b) -> a.startTime.compareTo(b.startTime));
        return timetable;
    }

    public static ArrayList<Timetable> buildTimetables(List<Slot> slots) {
        return buildTimetable(slots);
    }

    public static ArrayList<Timetable> toTimetable(List slots) {
        return buildTimetable((List<Slot>) slots);
    }

    // ---------------------------------------------------------------- attendance

    /**
     * Probes the attendance page: the script posts the attendance view for the semester, keeps
     * the HTML in window.__attendanceHTML and reports the token, the user and the HTML length.
     * If no result arrives in 30 s the fast HTTP fallback runs instead.
     */
    public void loadAttendance() {
        showStatus(R.string.downloading_attendance);
        // Shared with the response handler: whichever of the answer and the timeout claims it
        // first acts, and the other does nothing.
        AtomicBoolean finished = new AtomicBoolean(false);
        Runnable timeout = () -> {
            if (finished.compareAndSet(false, true)) {
                Log.w(TAG, "Attendance WebView AJAX timed out; falling back to fast HTTP");
                // The timeout runs on the main thread; the fallback does its request on the
                // executor.
                fetchAttendanceFallback(prefs.getString("last_csrf", ""), currentSemester());
            }
        };
        // The script's AJAX call is synchronous, so without this limit a hung request would hold
        // the queue.
        handler.postDelayed(timeout, 30000L);
        // The script keeps the page HTML in the page and returns only a small object with its
        // length; fetchDetailedAttendance later reads the HTML back from window.__attendanceHTML.
        String script = "(function() {"
                + "var csrf = $('input[name=\"_csrf\"]').val() || '';"
                + "var id = $('#authorizedIDX').val() || $('#authorizedID').val() || '';"
                + "window.__attendanceHTML = '';"
                + "$.ajax({type: 'POST', url: 'processViewStudentAttendance', async: false,"
                + " data: {_csrf: csrf, semesterSubId: " + JSONObject.quote(semesterCode) + ", authorizedID: id, x: new Date().toUTCString()},"
                + " success: function(res) { window.__attendanceHTML = res || ''; }});"
                + "return {csrf: csrf, authorizedID: id, htmlLength: window.__attendanceHTML.length};"
                + "})();";
        webView.evaluateJavascript(script,
                new AttendanceResponseHandler(this, handler, timeout, finished, loginUsername));
    }

    /** Requests the attendance view once more, now returning its HTML as the script result. */
    public void requestAttendance(String csrf, String username) {
        // csrf and user are quoted as literals; the JSON-quoted answer is unquoted into HTML and
        // given to the same CaptchaLoginTask kind the HTTP fallback below uses.
        webView.evaluateJavascript(postScript("processViewStudentAttendance",
                "'_csrf=' + " + JSONObject.quote(csrf == null ? "" : csrf) + " + '&semesterSubId=' + " + JSONObject.quote(semesterCode)
                        + " + '&authorizedID=' + " + JSONObject.quote(username == null ? "" : username) + " + '&x=' + new Date().toUTCString()"),
                value -> new CaptchaLoginTask(1, this, unquote(value)).run());
    }

    /**
     * Fetches the attendance view over HTTP with the session's cookie, csrf and user agent and
     * hands the page to the same parser; a failed request goes on to detailed attendance.
     */
    public void fetchAttendanceFallback(String csrf, String semester) {
        // Read on the main thread; only the request runs on the executor.
        String username = prefs.getString("username", loginUsername);
        String userAgent = prefs.getString("authorisedUserAgent", "");
        executor.execute(() -> {
            String html = null;
            try {
                // Form values are URL-encoded; an encoding or network failure is caught and leaves
                // html null.
                html = FastScraper.postRequest("processViewStudentAttendance", "_csrf=" + URLEncoder.encode(csrf, "UTF-8")
                        + "&semesterSubId=" + URLEncoder.encode(semester, "UTF-8") + "&authorizedID=" + URLEncoder.encode(username, "UTF-8")
                        + "&x=" + System.currentTimeMillis(), FastScraper.getVtopCookies(), userAgent);
            } catch (Exception e) {
                Log.w(TAG, "Attendance fallback failed: " + e.getMessage());
            }
            // Posted even when html is null, so the queue never waits on a failed request.
            handler.post(new CaptchaLoginTask(1, this, html));
        });
    }

    /** Matches the attendance rows to the stored courses and saves them (AttendanceTask). */
    public void parseAttendanceHtml(String html) {
        // Account and semester are captured on the main thread before the work moves to the
        // executor.
        String account = AppHelper.getVerifiedUsername(getApplicationContext());
        String semester = semesterCode;
        executor.execute(() -> {
            try {
                // blockingGet is used here only because this runs on the executor thread.
                List<Course> courses = (List<Course>) database.coursesDao().getCourses().blockingGet();
                List<Slot> slots = (List<Slot>) database.coursesDao().getAllSlots().blockingGet();
                VtopHtmlParser.AttendanceResult result = VtopHtmlParser.parseAttendance(courses, slots, html);
                handler.post(() -> {
                    // An empty parse goes to ResultHandler kind 7 and nothing is written here, so
                    // the stored attendance stays.
                    if (result.attendances.isEmpty()) {
                        new ResultHandler(this, 7).accept(result.attendances);
                        return;
                    }
                    // Kind 0 writes on an io thread; kind 1 then runs on the main thread, and a
                    // failed write goes to ResultHandler kind 4.
                    Completable.fromAction(new AttendanceTask(this, account, semester, result, 0))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new AttendanceTask(this, account, semester, result, 1),
                                    error -> new ResultHandler(this, 4).accept(error));
                });
            } catch (RuntimeException e) {
                handler.post(() -> new ResultHandler(this, 6).accept(e));
            }
        });
    }

    /** Saves one parse of the attendance page: the per-course rows replace the stored ones. */
    public void saveAttendance(VtopHtmlParser.AttendanceResult result) {
        ArrayList<Attendance> rows = new ArrayList<>(result.attendances);
        // Delete then insert, each awaited; both block, so the caller must be off the main thread.
        database.attendanceDao().delete().blockingAwait();
        database.attendanceDao().insertAll(rows).blockingAwait();
    }

    /**
     * Fetches each course's day-by-day attendance. The course entries come from the attendance
     * page (stored by the probe in window.__attendanceHTML); each detail is requested with its
     * two or four arguments and handled by AttendanceResponseHandler.
     */
    public void fetchDetailedAttendance() {
        if (stopped || destroyed) {
            return;
        }
        // The HTML kept by the probe; 50 characters or fewer counts as no page, which gives an
        // empty list and an immediate move on.
        webView.evaluateJavascript("window.__attendanceHTML || ''", value -> {
            String html = unquote(value);
            ArrayList<VtopHtmlParser.CourseEntry> entries = html == null || html.length() <= 50
                    ? new ArrayList<>() : VtopHtmlParser.parseCourses(html);
            executor.execute(() -> {
                List<Course> courses = new ArrayList<>();
                List<Slot> slots = new ArrayList<>();
                try {
                    // If the read fails the lists stay empty and each entry is looked up against
                    // nothing.
                    courses = (List<Course>) database.coursesDao().getCourses().blockingGet();
                    slots = (List<Slot>) database.coursesDao().getAllSlots().blockingGet();
                } catch (RuntimeException e) {
                    Log.w(TAG, "Courses could not be read for detailed attendance");
                }
                List<Course> finalCourses = courses;
                List<Slot> finalSlots = slots;
                handler.post(() -> fetchDetailedAttendance(entries, finalCourses, finalSlots, 0));
            });
        });
    }

    /**
     * Walks the entries one at a time: a response, its timeout or a missing course id each lead to
     * index + 1 through next.
     */
    public void fetchDetailedAttendance(List<VtopHtmlParser.CourseEntry> entries, List<Course> courses, List<Slot> slots, int index) {
        if (stopped || destroyed) {
            return;
        }
        // After the last entry attendance is marked fresh, even if some requests failed.
        if (index >= entries.size()) {
            DatasetFreshness.getInstance();
            DatasetFreshness.markUpdated(getApplicationContext(), "attendance");
            nextTask();
            return;
        }
        VtopHtmlParser.CourseEntry entry = entries.get(index);
        Integer courseId = VtopHtmlParser.findCourseId(courses, slots, entry.slot,
                "Lab".equalsIgnoreCase(entry.courseType) ? 1 : 3, entry.courseCode);
        AtomicBoolean finished = new AtomicBoolean(false);
        // Both the response handler and the 20 s timeout call next; the flag lets only the first
        // one advance, so no entry is fetched twice.
        Runnable next = () -> {
            if (finished.compareAndSet(false, true)) {
                // Posted rather than run, so the current call returns first and the chain of
                // entries doesn't deepen the stack.
                handler.post(() -> fetchDetailedAttendance(entries, courses, slots, index + 1));
            }
        };
        if (courseId == null) {
            next.run();
            return;
        }
        // The timeout isn't cancelled on success; it then finds finished set and next does
        // nothing.
        handler.postDelayed(() -> {
            if (!finished.get()) {
                Log.w(TAG, "Detailed attendance request timed out for " + entry.courseCode);
            }
            next.run();
        }, 20000L);
        String data;
        // Without venue and faculty, slotDetail is sent as courseId and slotText as courseType;
        // otherwise venue goes as classId and facultyDetail as slotName.
        if (entry.venue.isEmpty() && entry.facultyDetail.isEmpty()) {
            data = "{_csrf: csrf, semesterSubId: " + JSONObject.quote(semesterCode) + ", registerNumber: id, courseId: "
                    + JSONObject.quote(entry.slotDetail) + ", courseType: " + JSONObject.quote(entry.slotText) + ", authorizedID: id, x: new Date().toUTCString()}";
        } else {
            data = "{_csrf: csrf, classId: " + JSONObject.quote(entry.venue) + ", slotName: " + JSONObject.quote(entry.facultyDetail)
                    + ", semesterSubId: " + JSONObject.quote(semesterCode) + ", authorizedID: id, x: new Date().toUTCString()}";
        }
        String script = "(function() {"
                + "var csrf = $('input[name=\"_csrf\"]').val() || '';"
                + "var id = $('#authorizedIDX').val() || $('#authorizedID').val() || '';"
                + "var html = '';"
                + "$.ajax({type: 'POST', url: 'processViewAttendanceDetail', async: false, data: " + data + ","
                + " success: function(res) { html = res || ''; }});"
                + "return html;"
                + "})();";
        webView.evaluateJavascript(script, new AttendanceResponseHandler(this, finished, next, courseId, entry));
    }

    // ---------------------------------------------------------------- marks

    public void loadMarks() {
        showStatus(R.string.downloading_marks);
        webView.evaluateJavascript(postScript("examinations/doStudentMarkView",
                "'authorizedID=' + id + '&semesterSubId=' + " + JSONObject.quote(semesterCode) + " + '&_csrf=' + csrf + '&x=' + new Date().toUTCString()"),
                this::onMarksResult);
    }

    /** Mark tables: a course row (class number, code, type) followed by its nested mark table. */
    public void onMarksResult(String result) {
        // Unquoted on the main thread; parsing and storing run on the executor.
        String html = unquote(result);
        executor.execute(() -> {
            try {
                List<Course> courses = (List<Course>) database.coursesDao().getCourses().blockingGet();
                ArrayList<Mark> marks = parseMarks(html, courses);
                // An empty parse leaves the stored marks untouched and isn't marked fresh.
                if (!marks.isEmpty()) {
                    // Signatures of marks already read; a new mark with the same course, title,
                    // scores, weightages and status keeps its read state.
                    HashSet<Integer> read = new HashSet<>();
                    for (Object item : (List) database.marksDao().getMarks().blockingGet()) {
                        if (item instanceof Mark && Boolean.TRUE.equals(((Mark) item).isRead) && ((Mark) item).signature != null) {
                            read.add(((Mark) item).signature);
                        }
                    }
                    for (Mark mark : marks) {
                        mark.isRead = read.contains(mark.signature);
                    }
                    // Keys are 0-based positions in parse order.
                    LinkedHashMap<Integer, Mark> byIndex = new LinkedHashMap<>();
                    for (Mark mark : marks) {
                        byIndex.put(byIndex.size(), mark);
                    }
                    // Stores the marks and the cumulative totals built from them.
                    new DispatchRunnable(1, this, byIndex).run();
                    DatasetFreshness.getInstance();
                    DatasetFreshness.markUpdated(getApplicationContext(), "marks");
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "Marks could not be saved: " + e.getMessage());
            }
            // Reached after success and failure alike, so a marks failure never holds the queue.
            handler.post(this::nextTask);
        });
    }

    public static ArrayList<Mark> parseMarks(String html, List<Course> courses) {
        ArrayList<Mark> marks = new ArrayList<>();
        if (html == null || courses == null) {
            return marks;
        }
        Document document = Jsoup.parse(html);
        Course current = null;
        // Rows are read in document order: a row without a table may name the current course, and
        // a row holding a table gives that course's marks.
        for (Element row : document.select("tr")) {
            Element nested = row.selectFirst("table");
            if (nested == null) {
                Elements cells = row.select("> td");
                // Course rows need at least three cells.
                if (cells.size() < 3) {
                    continue;
                }
                Course match = null;
                for (Element cell : cells) {
                    String text = VtopHtmlParser.extractText(cell);
                    for (Course course : courses) {
                        // Matched by class number first; if several courses share it the last one
                        // wins.
                        if (course.vtopClassId != null && !course.vtopClassId.isEmpty() && text.equals(course.vtopClassId)) {
                            match = course;
                        }
                    }
                }
                if (match == null) {
                    String code = null, type = "";
                    for (Element cell : cells) {
                        String text = VtopHtmlParser.extractText(cell);
                        // Fallback by course code, a cell like "XY123": two or more capitals,
                        // three or more digits and an optional letter.
                        if (code == null && text.matches("[A-Z]{2,}\\d{3,}[A-Z]?")) code = text;
                        if (text.toLowerCase(Locale.US).matches(".*(lab|theory|project|embedded).*")) type = text;
                    }
                    if (code != null) {
                        String courseType = VtopHtmlParser.courseType(type);
                        for (Course course : courses) {
                            // The first course of that code is taken, then replaced by any later
                            // one whose type matches the row's type, which tells a theory part
                            // from a lab part of one code.
                            if (code.equalsIgnoreCase(course.code) && (match == null || courseType.equalsIgnoreCase(course.type))) {
                                match = course;
                            }
                        }
                    }
                }
                if (match != null) {
                    current = match;
                }
                continue;
            }
            if (current == null || row.parents().contains(nested)) {
                continue;
            }
            Elements rows = nested.select("tr");
            if (rows.isEmpty()) {
                continue;
            }
            HashMap<String, Integer> columns = new HashMap<>();
            Elements header = rows.get(0).select("> td, > th");
            // Header labels pick the columns; "max" is tested before the weightage labels, and
            // "weightage %" or exactly "weightage" is the maximum while "weightage mark" is the
            // scored one.
            for (int i = 0; i < header.size(); i++) {
                String label = header.get(i).text().toLowerCase(Locale.US);
                if (label.contains("title")) columns.put("title", i);
                else if (label.contains("max")) columns.put("max", i);
                else if (label.contains("weightage %") || label.equals("weightage")) columns.put("maxWeightage", i);
                else if (label.contains("status")) columns.put("status", i);
                else if (label.contains("scored")) columns.put("score", i);
                else if (label.contains("weightage mark")) columns.put("weightage", i);
                else if (label.contains("average")) columns.put("average", i);
            }
            // A nested table without a title column isn't taken as a mark table.
            if (!columns.containsKey("title")) {
                continue;
            }
            for (int r = 1; r < rows.size(); r++) {
                Elements cells = rows.get(r).select("> td");
                // Rows shorter than the header, such as totals, are skipped.
                if (cells.size() < header.size()) {
                    continue;
                }
                Mark mark = new Mark();
                // Mark ids are 1-based across all courses of one parse.
                mark.id = marks.size() + 1;
                mark.courseId = current.id;
                mark.title = cells.get(columns.get("title")).text().trim();
                mark.maxScore = number(cells, columns.get("max"));
                mark.maxWeightage = number(cells, columns.get("maxWeightage"));
                mark.score = number(cells, columns.get("score"));
                mark.weightage = number(cells, columns.get("weightage"));
                mark.average = number(cells, columns.get("average"));
                mark.status = columns.containsKey("status") ? cells.get(columns.get("status")).text().trim() : null;
                // Built from the course id and the shown values, so a changed score gives a new
                // signature and the mark shows as unread again.
                mark.signature = (current.id + "|" + mark.title + "|" + mark.score + "|" + mark.maxScore + "|"
                        + mark.weightage + "|" + mark.maxWeightage + "|" + mark.status).hashCode();
                marks.add(mark);
            }
        }
        return marks;
    }

    public static Double number(Elements cells, Integer index) {
        // A missing column (null index), a short row or text that isn't a number, such as "-",
        // gives null.
        if (index == null || index >= cells.size()) {
            return null;
        }
        try {
            return Double.parseDouble(cells.get(index).text().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The semester's grade view: each course row's grade goes to its cumulative marks (kind 24). */
    public void onGradesResult(String result) {
        String html = unquote(result);
        executor.execute(() -> {
            // Only subjects the grade view yields go into the array, each as course_code and
            // grade.
            SemesterSummary summary = new SemesterSummary(semesterCode, "");
            FastScraper.parseGradeViewIntoSummary(html == null ? "" : html, summary);
            JSONArray grades = new JSONArray();
            try {
                for (SemesterSummary.SubjectStat stat : summary.subjects) {
                    grades.put(new JSONObject().put("course_code", stat.courseCode).put("grade", stat.grade));
                }
                new DispatchRunnable(24, this, grades).run();
            } catch (JSONException | RuntimeException e) {
                Log.w(TAG, "Grades could not be saved: " + e.getMessage());
            }
            // Posted after success and failure alike, so grades never hold the queue.
            handler.post(this::nextTask);
        });
    }

    /** The profile page names the student; the name Home greets is stored when one is found. */
    public void loadProfile() {
        webView.evaluateJavascript(postScript("login/vitian/myProfileInfo",
                "'verifyMenu=true&authorizedID=' + id + '&_csrf=' + csrf + '&nocache=' + Date.now()"),
                this::onProfileResult);
    }

    public void onProfileResult(String result) {
        String page = unquote(result);
        String name = null;
        if (page != null && !page.trim().isEmpty()) {
            // The answer may be JSON or HTML, and each form has its own parser.
            name = VtopJsonParsers.looksLikeJson(page) ? VtopJsonParsers.parseProfile(page).get("name") : VtopHtmlParser.parseName(page);
        }
        // When no name is found the stored one is kept.
        if (name != null) {
            prefs.edit().putString("name", name).apply();
        }
        nextTask();
    }

    /** The last week's punches, fetched with the session the attendance step used. */
    public void loadBiometrics() {
        String csrf = prefs.getString("last_csrf", "");
        String username = prefs.getString("username", loginUsername);
        String userAgent = prefs.getString("authorisedUserAgent", "");
        executor.execute(() -> {
            // Runs on the executor; the queue moves on once it returns.
            BiometricRepository.syncBiometrics(getApplicationContext(), csrf, username, FastScraper.getVtopCookies(), userAgent);
            handler.post(this::nextTask);
        });
    }

    // ---------------------------------------------------------------- exam schedule

    public void loadExamSchedule() {
        showStatus(R.string.downloading_exam_schedule);
        webView.evaluateJavascript(postScript("examinations/doSearchExamScheduleForStudent",
                "'authorizedID=' + id + '&semesterSubId=' + " + JSONObject.quote(semesterCode) + " + '&_csrf=' + csrf + '&x=' + new Date().toUTCString()"),
                this::onExamScheduleResult);
    }

    public void onExamScheduleResult(String result) {
        String html = unquote(result);
        executor.execute(() -> {
            try {
                List<Course> courses = (List<Course>) database.coursesDao().getCourses().blockingGet();
                // Upper-cased slot name to course id, passed to the exam parser; a slot name used
                // twice keeps the later course.
                HashMap<String, Integer> slotCourseIds = new HashMap<>();
                for (Object item : (List) database.coursesDao().getAllSlots().blockingGet()) {
                    Slot slot = (Slot) item;
                    if (slot.slot != null && slot.courseId != null) {
                        slotCourseIds.put(slot.slot.toUpperCase(Locale.US), slot.courseId);
                    }
                }
                ExamScheduleParser.ParseResult parsed = ExamScheduleParser.parseExams(html, courses, slotCourseIds);
                // Only a recognised page replaces the exams; otherwise the stored schedule stays.
                if (parsed.recognized) {
                    ArrayList<Exam> exams = parsed.exams;
                    database.examsDao().deleteAll().blockingAwait();
                    database.examsDao().insert(exams).blockingAwait();
                    // Alarms are set from the list just stored.
                    AppHelper.scheduleExamAlarms(getApplicationContext(), exams);
                    DatasetFreshness.getInstance();
                    DatasetFreshness.markUpdated(getApplicationContext(), "exams");
                }
                handler.post(this::continueAfterExamSchedule);
            } catch (RuntimeException e) {
                // A failure goes to ResultHandler kind 0 instead of advancing here.
                handler.post(() -> new ResultHandler(this, 0).accept(e));
            }
        });
    }

    // ---------------------------------------------------------------- staff, spotlight, receipts, payments, leave

    /** Proctor and HoD/Dean details as {"proctor":[{key,value}],"hod":[..],"dean":[..]}. */
    public void loadStaff() {
        showStatus(R.string.downloading_staff);
        // The first table of the proctor page goes under "proctor" and the first of the HoD/Dean
        // page under "hod"; later tables go under "proctor" and "dean" respectively, and only
        // two-cell rows without an image in the value are kept.
        String script = "(function() {"
                + "var csrf = $('input[name=\"_csrf\"]').val() || '';"
                + "var id = $('#authorizedIDX').val() || $('#authorizedID').val() || '';"
                + "var response = {};"
                + "function read(html, key) {"
                + "  var doc = new DOMParser().parseFromString(html, 'text/html');"
                + "  var tables = doc.getElementsByTagName('table');"
                + "  for (var t = 0; t < tables.length; ++t) {"
                + "    var name = t == 0 ? key : (key == 'proctor' ? 'proctor' : 'dean');"
                + "    var rows = tables[t].getElementsByTagName('tr');"
                + "    for (var i = 0; i < rows.length; ++i) {"
                + "      var cells = rows[i].getElementsByTagName('td');"
                + "      if (cells.length != 2 || cells[1].getElementsByTagName('img').length) continue;"
                + "      if (!response[name]) response[name] = [];"
                + "      response[name].push({key: cells[0].innerText.trim(), value: cells[1].innerText.trim()});"
                + "    }"
                + "  }"
                + "}"
                + "$.ajax({type: 'POST', url: 'proctor/viewProctorDetails', async: false,"
                + " data: 'verifyMenu=true&authorizedID=' + id + '&_csrf=' + csrf + '&nocache=' + Date.now(),"
                + " success: function(res) { read(res, 'proctor'); }});"
                + "$.ajax({type: 'POST', url: 'hrms/viewHodDeanDetails', async: false,"
                + " data: 'verifyMenu=true&authorizedID=' + id + '&_csrf=' + csrf + '&nocache=' + Date.now(),"
                + " success: function(res) { read(res, 'hod'); }});"
                + "return response;"
                + "})();";
        // Staff rows are replaced as a whole; StaffLoader inserts them and starts the spotlight.
        executor.execute(() -> {
            try {
                // A failed clear is only logged; the staff script still runs.
                database.staffDao().deleteAll().blockingAwait();
            } catch (RuntimeException e) {
                Log.w(TAG, "Staff table could not be cleared");
            }
            // Posted back to the main thread because the WebView must be used from it.
            handler.post(() -> webView.evaluateJavascript(script, new StaffLoader(this, 0)));
        });
    }

    /** {"spotlight":[{"category","announcement","link"}]}: replaces the stored announcements. */
    public void onSpotlightResult(String result) {
        ArrayList<Spotlight> items = new ArrayList<>();
        try {
            // A missing spotlight array throws and ends the session with 1004.
            JSONArray array = new JSONObject(result).getJSONArray("spotlight");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Spotlight spotlight = new Spotlight();
                // Ids are 1-based in list order.
                spotlight.id = i + 1;
                spotlight.category = optStringOrNull(item, "category");
                spotlight.announcement = optStringOrNull(item, "announcement");
                spotlight.link = optStringOrNull(item, "link");
                // Read state follows this signature of category, text and link across syncs.
                spotlight.signature = (spotlight.category + "|" + spotlight.announcement + "|" + spotlight.link).hashCode();
                items.add(spotlight);
            }
        } catch (JSONException e) {
            reportError(1004, e.getLocalizedMessage());
            return;
        }
        executor.execute(() -> {
            try {
                HashSet<Integer> read = new HashSet<>();
                for (Object item : (List) database.spotlightDao().getReadSignatures().blockingGet()) {
                    Spotlight old = (Spotlight) item;
                    if (old.signature != null) {
                        read.add(old.signature);
                    }
                }
                for (Spotlight spotlight : items) {
                    spotlight.isRead = read.contains(spotlight.signature);
                }
                // Replaced as a whole after the read flags are set.
                database.spotlightDao().delete().blockingAwait();
                database.spotlightDao().insertAll(items).blockingAwait();
                handler.post(this::nextTask);
            } catch (RuntimeException e) {
                handler.post(() -> reportError(1004, e.getLocalizedMessage()));
            }
        });
    }

    /** {"receipts":[{"number":int|null,"amount":n,"date":"dd-MMM-yyyy"}]}. */
    public void onReceiptsResult(String result) {
        ArrayList<Receipt> receipts = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        try {
            JSONArray array = new JSONObject(result).getJSONArray("receipts");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Entries without a number are skipped.
                if (item.isNull("number")) {
                    continue;
                }
                Receipt receipt = new Receipt();
                receipt.number = item.getInt("number");
                receipt.amount = item.optDouble("amount", 0d);
                try {
                    // A missing or unparsable date leaves date unset; the receipt is still kept.
                    receipt.date = format.parse(item.optString("date", "")).getTime();
                } catch (Exception ignored) {
                }
                receipts.add(receipt);
            }
        } catch (JSONException e) {
            reportError(1102, e.getLocalizedMessage());
            return;
        }
        // Delete then insert run on io; nextTask follows on the main thread, and an error ends the
        // session with 1102.
        disposables.add(database.receiptsDao().deleteAll()
                .andThen(database.receiptsDao().insertAll(receipts))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::nextTask, error -> reportError(1102, error.getLocalizedMessage())));
    }

    /** {"due_payments":bool}; {} (the request failed) keeps the stored flag. */
    public void onPaymentsResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // Example: {"due_payments":true} stores true, while {} changes nothing.
            if (json.has("due_payments")) {
                prefs.edit().putBoolean("duePayments", json.getBoolean("due_payments")).apply();
            }
        } catch (JSONException e) {
            reportError(1202, e.getLocalizedMessage());
            return;
        }
        nextTask();
    }

    /** {"leaves":[{leaveId, visitPlace, reason, leaveType, fromDate, toDate, status, remarks}],"debug"}. */
    public void onLeavesResult(String result) {
        ArrayList<Leave> leaves = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            Log.d(TAG, "Leave history: " + json.optString("debug"));
            JSONArray array = json.getJSONArray("leaves");
            // One timestamp for every row of this fetch.
            long now = System.currentTimeMillis();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Leave leave = new Leave();
                leave.leaveId = item.optString("leaveId", "");
                // Rows without a leave id are dropped.
                if (leave.leaveId.isEmpty()) {
                    continue;
                }
                leave.visitPlace = optStringOrNull(item, "visitPlace");
                leave.reason = optStringOrNull(item, "reason");
                leave.leaveType = optStringOrNull(item, "leaveType");
                leave.fromDate = optStringOrNull(item, "fromDate");
                leave.toDate = optStringOrNull(item, "toDate");
                leave.status = optStringOrNull(item, "status");
                leave.remarks = optStringOrNull(item, "remarks");
                leave.lastUpdated = now;
                leaves.add(leave);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Leave history could not be read", e);
            // An answer that can't be read keeps the stored leaves and still advances.
            finishLeaveSync();
            return;
        }
        processItems(1, leaves);
    }

    /** Kind 0 queues the list as the month requests of the calendar; kind 1 stores leave rows. */
    public void processItems(int kind, List items) {
        if (kind == 0) {
            syncCalendar(0, items);
            return;
        }
        // Delete, then insert, on io; finishLeaveSync marks freshness and advances, and an error
        // goes to ResultHandler kind 2.
        disposables.add(database.leaveDao().deleteAll()
                .subscribeOn(Schedulers.io())
                .andThen(database.leaveDao().insertAll(items))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::finishLeaveSync, error -> new ResultHandler(this, 2).accept(error)));
    }

    // ---------------------------------------------------------------- academic calendar

    /** Clears the stored events, then fetches each month of the semester in turn. */
    public void loadCalendar() {
        showStatus(R.string.downloading_calendar);
        ArrayList<String> months = new ArrayList<>();
        // Six months starting one month back: run in March, the requests are 01-FEB to 01-JUL of
        // that year, upper-cased.
        Calendar month = Calendar.getInstance();
        // Day 1 is set before stepping months, so the arithmetic never clamps a day, as 31 March
        // minus one month would.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -1);
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        for (int i = 0; i < 6; i++) {
            months.add(format.format(month.getTime()).toUpperCase(Locale.ENGLISH));
            month.add(Calendar.MONTH, 1);
        }
        // The month fetches start after the clear step; a failed clear still fetches them through
        // clearCalendar.
        Completable.fromAction(() -> database.calendarEventDao().deleteAll())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> syncCalendar(0, months), error -> {
                    Log.e(TAG, "Error clearing calendar data", error);
                    clearCalendar(0, months);
                });
    }

    public void clearCalendar(int index, List pending) {
        syncCalendar(index, pending);
    }

    public void nextStep(int index, List pending) {
        syncCalendar(index, pending);
    }

    public void runTaskAt(int index, List pending) {
        syncCalendar(index, pending);
    }

    /** The same month queue, handed over as a JSON array (app/screens/DeferredTask). */
    public void processJsonArray(org.json.JSONArray pending, int index) {
        List<Object> months = new ArrayList<>();
        for (int i = 0; i < pending.length(); i++) months.add(pending.opt(i));
        syncCalendar(index, months);
    }

    /** Fetches month index of pending (dates like "01-JAN-2025"); past the end the queue moves on. */
    public void syncCalendar(int index, List pending) {
        if (stopped || destroyed) {
            return;
        }
        // Past the last month, or with no list, the calendar is marked fresh and the queue moves
        // on.
        if (pending == null || index >= pending.size()) {
            DatasetFreshness.getInstance();
            DatasetFreshness.markUpdated(getApplicationContext(), "calendar");
            nextTask();
            return;
        }
        // String.valueOf takes both string lists and the objects of a JSON array.
        String calDate = String.valueOf(pending.get(index));
        // The script answers {error:'No calendar'} unless the request succeeds, then {month,
        // days:[{date, events}]}; an event is "Holiday" for holiday, vacation, recess or
        // non-instructional text, "Instructional Day" for other instructional text, else "Other".
        String script = "(function() {"
                + "var csrf = $('input[name=\"_csrf\"]').val() || '';"
                + "var id = $('#authorizedIDX').val() || $('#authorizedID').val() || '';"
                + "var response = {error: 'No calendar'};"
                + "$.ajax({type: 'POST', url: 'processViewCalendar', async: false,"
                + " data: {_csrf: csrf, calDate: " + JSONObject.quote(calDate) + ", semSubId: " + JSONObject.quote(semesterCode)
                + ", classGroupId: 'ALL', authorizedID: id, x: new Date().toUTCString()},"
                + " success: function(res) {"
                + "  var doc = new DOMParser().parseFromString(res, 'text/html');"
                + "  var response2 = {month: " + JSONObject.quote(monthOf(calDate)) + ", days: []};"
                + "  var cells = doc.querySelectorAll('table td');"
                + "  for (var i = 0; i < cells.length; ++i) {"
                + "    var spans = cells[i].getElementsByTagName('span');"
                + "    if (spans.length < 2) continue;"
                + "    var date = parseInt(spans[0].innerText.trim());"
                + "    if (isNaN(date)) continue;"
                + "    var events = [];"
                + "    for (var j = 1; j < spans.length; ++j) {"
                + "      var text = spans[j].innerText.trim();"
                + "      if (!text) continue;"
                + "      var lower = text.toLowerCase();"
                + "      var type = /no instructional|non-instructional|holiday|vacation|recess/.test(lower) ? 'Holiday'"
                + "        : (lower.indexOf('instructional') >= 0 ? 'Instructional Day' : 'Other');"
                + "      events.push({text: text, type: type, color: spans[j].style.color || '', category: 'General'});"
                + "    }"
                + "    if (events.length) response2.days.push({date: date, events: events});"
                + "  }"
                + "  response = response2;"
                + " }});"
                + "return response;"
                + "})();";
        // The handler gets pending and index so the next month can follow this one.
        webView.evaluateJavascript(script, new CalendarResponseHandler(this, calDate, pending, index));
    }

    /** Month title as the calendar screens read it ("MMMM yyyy") from a request date. */
    public static String monthOf(String calDate) {
        try {
            // Example: "01-JAN-<year>" becomes "January <year>", the spelling
            // CourseData.parseMonth tries first; input that can't be parsed is returned as it is.
            return new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH)
                    .format(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse(calDate));
        } catch (Exception e) {
            return calDate;
        }
    }

    // ---------------------------------------------------------------- helpers

    /**
     * A script that posts data (a JS expression using csrf and id) to url and returns the
     * response text.
     */
    public static String postScript(String url, String data) {
        // data is pasted in as JavaScript, not quoted, so it may use csrf and id and callers quote
        // their own values; the request is synchronous, so the function returns the response text,
        // or an empty string on failure.
        return "(function() {"
                + "var csrf = $('input[name=\"_csrf\"]').val() || '';"
                + "var id = $('#authorizedIDX').val() || $('#authorizedID').val() || '';"
                + "var html = '';"
                + "$.ajax({type: 'POST', url: " + JSONObject.quote(url) + ", data: " + data + ", async: false,"
                + " success: function(res) { html = res || ''; }});"
                + "return html;"
                + "})();";
    }

    /** evaluateJavascript hands strings back JSON-quoted; this returns the plain text. */
    public static String unquote(String value) {
        // evaluateJavascript gives the text null for a null or undefined result.
        if (value == null || "null".equals(value)) {
            return null;
        }
        String trimmed = value.trim();
        if (trimmed.startsWith("\"")) {
            try {
                Object decoded = new JSONTokener(trimmed).nextValue();
                // A quoted string is decoded, escapes included; anything else, such as a JSON
                // object, is returned trimmed as it is.
                return decoded instanceof String ? (String) decoded : trimmed;
            } catch (JSONException ignored) {
            }
        }
        return trimmed;
    }

    public static String optStringOrNull(JSONObject json, String key) {
        // optString would turn a JSON null into the text "null", so it becomes a real null here.
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }

    public static String jsonString(JSONObject json, String key) {
        return optStringOrNull(json, key);
    }

    public static Map<String, String> buildSlotAliases() {
        HashMap<String, String> aliases = new HashMap<>();
        // A theory period pairs with the lab period of the same start; putIfAbsent keeps a slot's
        // first lab, so D1 (08:00 Thursday, L19) keeps L19 and D1 at 09:50 Monday (L3) is ignored.
        for (int period = 0; period < THEORY_GRID.length; period++) {
            String[] theory = THEORY_GRID[period];
            for (String[] lab : LAB_GRID) {
                if (!lab[0].equals(theory[0])) {
                    continue;
                }
                for (int day = 2; day < theory.length; day++) {
                    aliases.putIfAbsent(theory[day], lab[day]);
                }
            }
        }
        return Collections.unmodifiableMap(aliases);
    }

    public static Map<String, String> buildStaffAliases() {
        HashMap<String, String> aliases = new HashMap<>();
        // Keys are lower-case, so a value is lower-cased before lookup; every key maps to "Not
        // available".
        for (String empty : new String[]{"", "-", "na", "n/a", "nil", "null", "not available"}) {
            aliases.put(empty, "Not available");
        }
        return Collections.unmodifiableMap(aliases);
    }
}
