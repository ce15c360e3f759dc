/*
 * Fetches the academic calendar for the current month by posting the month as a year-month form
 * field, and adds the parsed events to the session's staged data. A JSON body goes to the JSON
 * parser; any other body goes to the HTML parser together with the month name and year. Request
 * and parse errors are caught and logged, so the task returns success unless the session check
 * fails.
 */
package app.sync;

import android.util.Log;

import app.listeners.DispatchListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Optional CALENDAR task to load the academic calendar of the current month.
 */
public final class CalendarTask extends SyncBridge.ProgressTask {
    public final SyncBridge bridge;
    /**
     * Passed to SyncBridge.isSessionExpired together with the response.
     */
    public final AtomicBoolean sessionFlag;

    public CalendarTask(SyncBridge bridge, Set<SyncSection> deps, AtomicInteger completed,
                        int currentSession, DispatchListener listener, AtomicBoolean sessionFlag) {
        super(SyncSection.CALENDAR, deps, completed, currentSession, listener, false);
        this.bridge = bridge;
        this.sessionFlag = sessionFlag;
    }

    @Override
    public final TaskResult fetch(SessionState session) {
        // Read only once, so the year-month field and the month-name label below describe the same
        // month.
        Calendar cal = Calendar.getInstance();
        // A fixed English locale keeps the formatted field the same whatever the device locale is.
        SimpleDateFormat ymFormat = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);
        // Stays 0 when the request itself could not be made.
        long progress = 0L;
        try {
            HashMap<String, String> params = SyncBridge.buildRequestParams(session);
            params.put("yearMonth", ymFormat.format(cal.getTime()));

            VtopClient.Response resp = bridge.client.postForm("/login/vitian/academicCalendar", params, session.getSessionToken(), 1);
            // Progress becomes 10 as soon as a response arrives, even if the body is then empty or
            // fails to parse.
            progress = 10L;
            // An expired session is the only failure this task returns, and it always reports
            // status 401 rather than the response's own code.
            if (SyncBridge.isSessionExpired(resp, sessionFlag)) return TaskResult.failure("Session Expired", 10L, 401);

            // A failed or blank response adds nothing and still ends as success.
            if (resp.successful && resp.body != null && !resp.body.trim().isEmpty()) {
                if (VtopJsonParsers.looksLikeJson(resp.body)) {
                    ((StagedData) session.monitor).calendarEvents.addAll(VtopJsonParsers.parseCalendarEvents(resp.body));
                } else {
                    // English month names, so the label passed to the HTML parser does not follow
                    // the device language.
                    SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
                    ((StagedData) session.monitor).calendarEvents.addAll(VtopHtmlParser.parseCalendar(resp.body, monthNameFormat.format(cal.getTime())));
                }
            }
        } catch (Exception e) {
            // Not critical; the failure is only logged.
            Log.w("NativeSyncBridge", "Optional CALENDAR task encountered notice: " + e.getMessage());
        }
        return TaskResult.success(progress);
    }
}
