/*
 * Collects marks for the active semester into the monitor's marks list through up to three
 * requests, each tried only while the list is still empty. It first posts the active-semester mark
 * view. If that yields nothing, it posts the grade page for each course, resolving backend course
 * ids the same way the attendance task does. If marks are still empty, it tries a semester
 * grade-details request. Only JSON bodies are parsed. Session expiry at any stage returns a
 * failure with a 401 code, and every other problem is counted or logged, leaving fetch to report
 * success with 10.
 */
package app.sync;

import android.util.Log;

import app.listeners.DispatchListener;
import com.mitavan.studentcc.models.Course;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class MarksTask extends SyncBridge.ProgressTask {

    public final SyncBridge owner;
    public final AtomicBoolean sessionExpired;

    public MarksTask(SyncBridge owner, Set<SyncSection> completed, AtomicInteger totalProgress,
             int totalSteps, DispatchListener listener, AtomicBoolean sessionExpired) {
        super(SyncSection.MARKS, completed, totalProgress, totalSteps, listener, false);
        this.owner = owner;
        this.sessionExpired = sessionExpired;
    }

    @Override
    public final TaskResult fetch(SessionState state) {
        // This value is passed along with every session-expiry failure in this method.
        long progress = 10;
        ResponseInspector.Counters log = new ResponseInspector.Counters();
        StagedData monitor = (StagedData) state.monitor;
        List<Course> courses = monitor.activeCourses();

        try {
            Map<String, String> markParams = new LinkedHashMap<>();
            markParams.put("regNo", state.getRegNo());
            markParams.put("semesterId", state.getUserId());

            VtopClient.Response response = owner.client.postJson("/login/vitian/activeSemMarkView", markParams, state.getSessionToken());
            int statusCode = response.statusCode;
            String rawBody = response.body;
            VtopClient.logResponse("/login/vitian/activeSemMarkView", 1, response, "Completed");
            ResponseInspector.inspect(statusCode, "ACTIVE_SEM_MARK_VIEW", response.contentType, rawBody);

            if (SyncBridge.isSessionExpired(response, sessionExpired)) {
                return TaskResult.failure("Session Expired", progress, 401);
            }

            // An HTML or other non-JSON body is not parsed here, which leaves marks empty and lets
            // the per-course fallback run.
            if (response.successful && rawBody != null && !rawBody.trim().isEmpty()) {
                if (VtopJsonParsers.looksLikeJson(rawBody)) {
                    VtopJsonParsers.parseMarks(rawBody, courses, monitor.marks, log);
                }
            }

            // If the active-semester view produced no marks, query each course's grade page.
            if (monitor.marks.isEmpty() && !courses.isEmpty()) {
                // Only back-to-back 401s count, because any other status resets this counter to
                // zero.
                int consecutive401Count = 0;
                for (Course c : courses) {
                    String backendCourseId = monitor.courseNamesById.get(c.id);
                    if ((backendCourseId == null || backendCourseId.isEmpty()) && monitor.nestedIntMaps.containsKey(c.id)) {
                        Map<String, String> intMap = monitor.nestedIntMaps.get(c.id);
                        if (intMap != null) {
                            for (Map.Entry<String, String> entry : intMap.entrySet()) {
                                String key = entry.getKey().toLowerCase(Locale.ROOT);
                                // The key rules match the attendance task: a lowercased key
                                // containing "course" and "id", containing "allocation", or equal
                                // to "crsid", with a non-empty value. A hit is cached in
                                // courseNamesById for later use.
                                if (((key.contains("course") && key.contains("id")) || key.contains("allocation") || key.equals("crsid")) && !entry.getValue().isEmpty()) {
                                    backendCourseId = entry.getValue();
                                    monitor.courseNamesById.put(c.id, backendCourseId);
                                    break;
                                }
                            }
                        }
                    }
                    if (backendCourseId == null || backendCourseId.isEmpty()) {
                        log.increment("missing_backend_course_id_for_" + c.code);
                        continue;
                    }
                    
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("regNo", state.getRegNo());
                    params.put("semesterId", state.getUserId());
                    params.put("courseId", backendCourseId);
                    
                    // Each course has its own try, so a network error on one course is counted
                    // under course_marks_net_err and the loop continues with the next.
                    try {
                        VtopClient.Response perCourseResponse = owner.client.postJson("/login/vitian/gradePageMarkBySemIdCourseId", params, state.getSessionToken());
                        int perCourseStatus = perCourseResponse.statusCode;
                        String perCourseBody = perCourseResponse.body;
                        VtopClient.logResponse("/login/vitian/gradePageMarkBySemIdCourseId", 1, perCourseResponse, "Completed");
                        ResponseInspector.inspect(perCourseStatus, "GRADE_PAGE_MARK[" + c.code + "]", perCourseResponse.contentType, perCourseBody);
                        
                        if (SyncBridge.isSessionExpired(perCourseResponse, sessionExpired)) {
                            // Returning here stops the remaining courses, but marks already parsed
                            // into monitor.marks remain.
                            return TaskResult.failure("Session Expired", progress, 401);
                        }
                        if (perCourseStatus == 401) {
                            consecutive401Count++;
                            // Two 401 responses in a row end the per-course loop. Because marks
                            // are likely still empty at that point, the grade-details request
                            // below is then attempted.
                            if (consecutive401Count >= 2) {
                                log.increment("course_marks_aborted_consecutive_401");
                                break;
                            }
                            continue;
                        }
                        consecutive401Count = 0;
                        if (perCourseResponse.successful && perCourseBody != null && !perCourseBody.trim().isEmpty() && VtopJsonParsers.looksLikeJson(perCourseBody)) {
                            VtopJsonParsers.parseCourseMarks(perCourseBody, c, monitor.marks, log);
                        }
                    } catch (Exception itemErr) {
                        log.increment("course_marks_net_err: " + itemErr.getMessage());
                    }
                }
            }

            if (monitor.marks.isEmpty()) {
                // Best-effort summary request; its failures are ignored.
                try {
                    Map<String, String> summaryParams = new LinkedHashMap<>();
                    summaryParams.put("regNo", state.getRegNo());
                    summaryParams.put("semesterId", state.getUserId());
                    VtopClient.Response summary = owner.client.postJson("/login/vitian/gradeDetailsBySemId",
                            summaryParams, state.getSessionToken());
                    int summaryCode = summary.statusCode;
                    String summaryBody = summary.body;
                    VtopClient.logResponse("/login/vitian/gradeDetailsBySemId", 1, summary,
                            "Completed");
                    ResponseInspector.inspect(summaryCode, "GRADE_DETAILS_BY_SEM_ID", summary.contentType,
                            summaryBody);
                    if (SyncBridge.isSessionExpired(summary, sessionExpired)) {
                        return TaskResult.failure("Session Expired", progress, 401);
                    }
                    // An unsuccessful or blank summary leaves marks untouched, and a non-JSON body
                    // is ignored.
                    if (!summary.successful || summaryBody == null
                            || summaryBody.trim().isEmpty()) {
                    } else if (VtopJsonParsers.looksLikeJson(summaryBody)) {
                        VtopJsonParsers.parseMarks(summaryBody, courses, monitor.marks, log);
                    }
                } catch (Exception ignored) {
                }
            }
            monitor.marks.size();
            Log.d("NativeSyncBridge", "MARKS parse notes: " + log.summarize());
            monitor.marks.size();
        } catch (Exception e) {
            Log.w("NativeSyncBridge", "MARKS task notice: " + e.getMessage());
        }
        return TaskResult.success(10);
    }
}
