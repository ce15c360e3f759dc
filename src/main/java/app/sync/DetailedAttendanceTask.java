/*
 * Fetches per-course attendance calendars for every active course and appends the parsed records
 * to the staged data on the session's monitor. For each course it resolves a backend course id,
 * posts one JSON request, checks for session expiry and runs of 401 responses, and then parses the
 * body as JSON or HTML. Ids found in the nested maps are written back to the monitor's
 * courseNamesById. Failures are counted or logged instead of failing the section, so fetch always
 * returns success carrying the accumulated step value.
 */
package app.sync;

import android.util.Log;

import app.listeners.DispatchListener;
import com.mitavan.studentcc.models.Course;

import java.util.Set;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class DetailedAttendanceTask extends SyncBridge.ProgressTask {

    public final SyncBridge owner;
    public final AtomicBoolean sessionExpired;

    public DetailedAttendanceTask(SyncBridge owner, Set<SyncSection> completed,
            AtomicInteger totalProgress, int totalSteps, DispatchListener listener,
            AtomicBoolean sessionExpired) {
        super(SyncSection.DETAILED_ATTENDANCE, completed, totalProgress, totalSteps, listener, false);
        this.owner = owner;
        this.sessionExpired = sessionExpired;
    }

    @Override
    public final TaskResult fetch(SessionState state) {
        // The monitor is cast to StagedData and shared with the other section tasks that read and
        // fill the same collections.
        StagedData monitor = (StagedData) state.monitor;
        int uiPreCount = monitor.attendanceRecords.size();
        
        ResponseInspector.Counters log = new ResponseInspector.Counters();
        List<Course> currentCourses = monitor.activeCourses();
        long step = 0;
        
        try {
            int consecutive401Count = 0;
            for (Course course : currentCourses) {
                // courseNamesById is read here as the local course id mapped to the backend id
                // that the calendar endpoint expects, and slotName may be null.
                String backendCourseId = monitor.courseNamesById.get(course.id);
                String slotName = monitor.intNames.get(course.id);
                
                // Fall back to the nested id map when no backend course id is stored
                if ((backendCourseId == null || backendCourseId.isEmpty()) && monitor.nestedIntMaps.containsKey(course.id)) {
                    Map<String, String> intMap = monitor.nestedIntMaps.get(course.id);
                    if (intMap != null) {
                        for (Map.Entry<String, String> entry : intMap.entrySet()) {
                            String key = entry.getKey().toLowerCase(Locale.ROOT);
                            // A key matches if, once lowercased, it holds both "course" and "id",
                            // holds "allocation", or equals "crsid", and its value is non-empty.
                            // For example, "CourseId" becomes "courseid" and matches. The first
                            // match in the map's iteration order wins and is cached in
                            // courseNamesById, so later lookups on the same monitor find it
                            // directly.
                            if (((key.contains("course") && key.contains("id")) || key.contains("allocation") || key.equals("crsid")) && !entry.getValue().isEmpty()) {
                                backendCourseId = entry.getValue();
                                monitor.courseNamesById.put(course.id, backendCourseId);
                                break;
                            }
                        }
                    }
                }

                if (backendCourseId == null || backendCourseId.isEmpty()) {
                    // The counter label falls back to the numeric id when the code is null, so a
                    // course with id 7 is logged as "missing_backend_course_id_for_course_7".
                    String logLabel = course.code != null ? course.code : "course_" + String.valueOf(course.id);
                    log.increment("missing_backend_course_id_for_" + logLabel);
                    continue;
                }

                Map<String, String> calParams = new LinkedHashMap<>();
                calParams.put("regNo", state.getRegNo());
                calParams.put("semesterSubId", state.getUserId());
                calParams.put("courseId", backendCourseId);

                VtopClient.Response response = owner.client.postJson("/login/vitian/viewAttendanceCal", calParams, state.getSessionToken());
                int httpCode = response.statusCode;
                String body = response.body;
                
                VtopClient.logResponse("/login/vitian/viewAttendanceCal", 1, response, "Completed");
                // The step grows by 10 for every request sent, including ones that later fail.
                // Three courses posted give a step of 30, while skipped courses add nothing.
                step += 10;
                ResponseInspector.inspect(httpCode, "ATTENDANCE_CALENDAR["+course.code+"]",
                        response.contentType, body);

                // The expiry check runs before the 401 counting. A response that isSessionExpired
                // flags stops the whole loop at once, and the records gathered so far are kept.
                if (SyncBridge.isSessionExpired(response, sessionExpired)) {
                    Log.w("NativeSyncBridge", "DETAILED_ATTENDANCE unauthorized (HTTP " + httpCode + "). Aborting.");
                    break;
                }
                // A 401 that was not treated as expiry only counts toward the abort limit. The
                // counter resets on any other status, so the sequence 401, 200, 401 never aborts,
                // but 401, 401 does.
                if (httpCode == 401) {
                    consecutive401Count++;
                    // Give up after two consecutive 401 responses.
                    if (consecutive401Count >= 2) {
                        Log.w("NativeSyncBridge", "DETAILED_ATTENDANCE received consecutive 401 responses. Aborting remaining requests to avoid redundant failures.");
                        log.increment("aborted_consecutive_401");
                        break;
                    }
                    continue;
                }
                consecutive401Count = 0;
                // A non-successful or blank response is recorded under an http_err key and the
                // loop moves on to the next course.
                if (!response.successful || body == null || body.trim().isEmpty()) {
                    log.increment("http_err_" + httpCode + "_for_" + course.code);
                    continue;
                }
                // The parser is chosen by how the body looks, and a missing slot name is passed as
                // an empty string to both parsers.
                List matches = VtopJsonParsers.looksLikeJson(body)
                        ? VtopJsonParsers.parseAttendanceRecords(body, course.id,
                                slotName == null ? "" : slotName, log)
                        : VtopHtmlParser.parseAttendanceRecords(course.id, body,
                                slotName == null ? "" : slotName);
                monitor.attendanceRecords.addAll(matches);
            }
        } catch (Exception e) {
            Log.w("NativeSyncBridge", "Optional DETAILED_ATTENDANCE notice: " + e.getMessage());
        }

        monitor.attendanceRecords.size();
        Log.d("NativeSyncBridge", "DETAILED_ATTENDANCE parse notes: " + log.summarize());
        monitor.attendanceRecords.size();
        return TaskResult.success(step);
    }
}
