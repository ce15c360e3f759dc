/*
 * Handles two kinds of WebView JavaScript result on the attendance path, chosen by kind. Kind 0
 * gets a result carrying csrf, authorizedID and htmlLength. It cancels the pending onDone, claims
 * the shared finished flag and stores the token and username. It then either reads the preloaded
 * attendance HTML through CgpaSummaryHandler or has the service request attendance. Kind 1 gets
 * one course's detailed attendance as a JSON-encoded string and replaces that course's stored
 * rows. It then runs onDone, but only while finished is still false.
 */
package app.vtop;

import android.os.Handler;
import android.util.Log;
import android.webkit.ValueCallback;

import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.services.VTOPService;
import app.sync.VtopHtmlParser;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class AttendanceResponseHandler implements ValueCallback {
    public final int kind;

    /**
     * Meaning depends on kind: primary is the main-thread Handler for kind 0 and the semester id
     * for kind 1, and secondary is the requested username or the course entry.
     */
    public final Object primary;
    public final Object secondary;
    public final AtomicBoolean finished;
    public final Runnable onDone;
    public final VTOPService service;

    public AttendanceResponseHandler(VTOPService service, Handler mainHandler, Runnable completion, AtomicBoolean finished, String requestedUsername) {
        this.kind = 0;
        this.service = service;
        this.primary = mainHandler;
        this.onDone = completion;
        this.finished = finished;
        this.secondary = requestedUsername;
    }

    public AttendanceResponseHandler(VTOPService service, AtomicBoolean finished, Runnable completion, Integer semId, VtopHtmlParser.CourseEntry course) {
        this.kind = 1;
        this.service = service;
        this.finished = finished;
        this.onDone = completion;
        this.primary = semId;
        this.secondary = course;
    }

    @Override
    public final void onReceiveValue(Object result) {
        switch (this.kind) {
            case 0:
                final Handler mainHandler = (Handler) this.primary;
                String requestedUsername = (String) this.secondary;
                String js = (String) result;
                // Cancels any still-queued posting of onDone on this Handler, so that callback
                // does not also fire once the result has arrived.
                mainHandler.removeCallbacks(this.onDone);
                // Only the first caller to switch the flag from false to true continues; if it was
                // already set, this result is dropped and nothing else runs.
                if (this.finished.compareAndSet(false, true)) {
                    try {
                        String cleaned;
                        if (js != null) {
                            cleaned = js.trim();
                        } else {
                            cleaned = "";
                        }
                        // evaluateJavascript may hand back the result as a JSON-quoted string
                        if (cleaned.startsWith("\"") && cleaned.endsWith("\"")) {
                            try {
                                // JSONTokener decodes the quoted literal and its escapes; if that
                                // fails, the quotes are stripped by hand and only escaped quotes
                                // and backslashes are undone.
                                cleaned = new JSONTokener(cleaned).nextValue().toString();
                            } catch (Exception ex) {
                                cleaned = cleaned.substring(1, cleaned.length() - 1)
                                        .replace("\\\"", "\"").replace("\\\\", "\\");
                            }
                        }
                        String __csrf = "";
                        // A non-empty authorizedID replaces the requested username; a missing
                        // htmlLength leaves expectedHtmlLength at 0, which later routes to
                        // requestAttendance.
                        String username = requestedUsername;
                        int expectedHtmlLength = 0;
                        if (cleaned.startsWith("{")) {
                            try {
                                JSONObject json = new JSONObject(cleaned);
                                __csrf = json.optString("csrf", "");
                                String authorizedID = json.optString("authorizedID", "");
                                if (!authorizedID.isEmpty()) {
                                    username = authorizedID;
                                }
                                expectedHtmlLength = json.optInt("htmlLength", 0);
                            } catch (Exception ex) {
                                // Malformed JSON leaves the CSRF token empty.
                            }
                        }
                        // Preferences are written only when a CSRF token was found. The verified
                        // username and the semester owner are each set only when nothing is stored
                        // yet, and the owner is upper-cased with Locale.US, so ab12 becomes AB12.
                        if (!__csrf.isEmpty()) {
                            if (!username.trim().isEmpty()
                                    && AppHelper.getVerifiedUsername(this.service).isEmpty()) {
                                AppHelper.saveVerifiedUsername(this.service, username.trim());
                            }
                            android.content.SharedPreferences.Editor e = this.service.prefs.edit()
                                    .putString("last_csrf", __csrf)
                                    .putString("username", username);
                            if (!username.trim().isEmpty()
                                    && this.service.prefs.getString("last_vtop_semester_owner", "").trim().isEmpty()) {
                                e.putString("last_vtop_semester_owner",
                                        username.trim().toUpperCase(java.util.Locale.US));
                            }
                            e.apply();
                        }
                        // An htmlLength above 50 reads window.__attendanceHTML through
                        // CgpaSummaryHandler kind 1, which falls back to requestAttendance itself
                        // if the read comes back too short; 50 or less requests attendance
                        // directly.
                        if (expectedHtmlLength > 50) {
                            this.service.webView.evaluateJavascript(
                                    "window.__attendanceHTML || ''",
                                    new CgpaSummaryHandler(this.service, __csrf, username, 1));
                        } else {
                            this.service.requestAttendance(__csrf, username);
                        }
                    } catch (Exception e) {
                        // Any failure in this branch is logged and the flow moves on to
                        // fetchDetailedAttendance, with finished left true.
                        Log.e("VTOPService", "Attendance fetch error: " + e.getMessage(), e);
                        this.service.fetchDetailedAttendance();
                    }
                }
                break;
            default:
                final Integer semId = (Integer) this.primary;
                final VtopHtmlParser.CourseEntry course = (VtopHtmlParser.CourseEntry) this.secondary;
                String json = (String) result;
                try {
                    // Results arriving after finished was set are ignored, and onDone is then not
                    // run here.
                    if (!this.finished.get()) {
                        Object decoded = new JSONTokener(json).nextValue();
                        ArrayList remote;
                        // Only a decoded JSON string is parsed with the course's slot text; any
                        // other decoded value, such as a JSON null, counts as no records and
                        // leaves the stored rows as they are.
                        if (decoded instanceof String) {
                            remote = VtopHtmlParser.parseAttendanceRecords(semId, (String) decoded, course.slotText);
                        } else {
                            remote = new ArrayList();
                        }
                        if (remote.isEmpty()) {
                            onDone.run();
                            return;
                        }
                        // Deletes the rows for semId before inserting the new ones, on the single
                        // scheduler; onDone then runs on the main thread whether the save succeeds
                        // or fails.
                        io.reactivex.rxjava3.core.Completable dbOp = service.appDatabase.attendanceRecordDao().deleteByCourse(semId)
                                .andThen(service.appDatabase.attendanceRecordDao().insert(remote)).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.single());
                        io.reactivex.rxjava3.core.Scheduler main = io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread();
                        dbOp.observeOn(main).subscribe(onDone::run, error -> {
                            Log.w("VTOPService", "Detailed attendance could not be saved: " + error.getMessage());
                            onDone.run();
                        });
                    }
                } catch (Exception ex) {
                    Log.w("VTOPService", "Detailed attendance response could not be parsed");
                    onDone.run();
                }
                break;
        }
    }
}
