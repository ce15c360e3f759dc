/*
 * Fetches the academic calendar for the current month and appends its events to the shared sync
 * context as the CALENDAR step. The fetch builds the bridge's request parameters, adds a month
 * key, posts through the bridge's client and then picks the JSON parser or the page parser by
 * inspecting the body. A session-expired response is the only path that returns a failure; every
 * other outcome, including a thrown exception, returns success so the sync carries on.
 */
package app.sync;

import app.analytics.MultiCallback;
import app.util.ErrorLogger;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class CalendarSyncTask extends NativeSyncBridge.ProgressTask {
    public final NativeSyncBridge bridge;
    public final AtomicBoolean expiredFlag;

    public CalendarSyncTask(NativeSyncBridge bridge, Set<SyncSection> deps, AtomicInteger progress,
                     int totalTasks, MultiCallback analyticsCallback, AtomicBoolean expiredFlag) {
        super(SyncSection.CALENDAR, deps, progress, totalTasks, analyticsCallback, false);
        this.bridge = bridge;
        this.expiredFlag = expiredFlag;
    }

    @Override
    public final TaskResult fetch(SyncState state) {
        // Both formatters read this one instance, so the month sent in the request and the month
        // label given to the page parser describe the same moment.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // Locale.ENGLISH keeps the output independent of the device locale; this pattern gives a
        // four-digit year, a hyphen and a two-digit month.
        java.text.SimpleDateFormat yearMonthFmt = new java.text.SimpleDateFormat("yyyy-MM", java.util.Locale.ENGLISH);
        // No progress is reported when the calendar request itself fails
        long progressWeight = 0L;
        try {
            java.util.HashMap<String, String> calendarForm = bridge.buildRequestParams(state);
            calendarForm.put("yearMonth", yearMonthFmt.format(calendar.getTime()));
            HttpClient.HttpResponse calendarResponse = bridge.client.postFormWithRetry("/login/vitian/academicCalendar", calendarForm, state.getCookie(), 1);
            // Set only once the request has returned, so every later exit, including a parsing
            // exception caught below, reports 10.
            progressWeight = 10L;
            if (NativeSyncBridge.markIfSessionExpired(calendarResponse, expiredFlag)) return TaskResult.failure("Session Expired", 10L, 401);
            if (!calendarResponse.isSuccess || calendarResponse.body == null) return TaskResult.success(10L);
            if (calendarResponse.body.trim().isEmpty()) return TaskResult.success(10L);
            if (VtopJsonParsers.looksLikeJson(calendarResponse.body)) state.context.calendarEvents.addAll(VtopJsonParsers.parseCalendarEvents(calendarResponse.body));
            else {
                // The page parser gets a label made of the full English month name and the
                // four-digit year, not the numeric form sent in the request.
                java.text.SimpleDateFormat monthYearFmt = new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.ENGLISH);
                String currentMonthYear = monthYearFmt.format(calendar.getTime());
                state.context.calendarEvents.addAll(PortalParser.parseCalendarEvents(calendarResponse.body, currentMonthYear));
            }
        } catch (Exception e) {
            ErrorLogger.logNotice(e, new StringBuilder("Optional CALENDAR task encountered notice: "), "NativeSyncBridge");
        }
        return TaskResult.success(progressWeight);
    }
}
