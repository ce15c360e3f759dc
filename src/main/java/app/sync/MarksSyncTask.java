/*
 * Collects active-semester marks into the shared context in up to three request stages: a
 * semester-wide marks request, then one request per active course, then a semester grade-details
 * request, the last two tried only while no marks have been parsed. Skipped courses and parse
 * problems are counted in one tally that is logged as an ingestion audit at the end. A
 * session-expired response at any stage returns a failure with weight 10 and code 401; every other
 * outcome returns success with weight 10.
 */
package app.sync;

import app.analytics.MultiCallback;
import app.util.ErrorLogger;
import com.mitavan.studentcc.models.Course;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class MarksSyncTask extends NativeSyncBridge.ProgressTask {
    public final NativeSyncBridge bridge;
    public final AtomicBoolean expiredFlag;

    public MarksSyncTask(NativeSyncBridge bridge, Set<SyncSection> deps, AtomicInteger progress,
                  int totalTasks, MultiCallback analyticsCallback, AtomicBoolean expiredFlag) {
        super(SyncSection.MARKS, deps, progress, totalTasks, analyticsCallback, false);
        this.bridge = bridge;
        this.expiredFlag = expiredFlag;
    }

    @Override
    public final TaskResult fetch(SyncState state) {
        // One tally is shared by all stages and parser calls, so the audit below reports their
        // counts together.
        ResponseLogger.ErrorTally tally = new ResponseLogger.ErrorTally();
        List<Course> activeCourses = state.context.getActiveCourses();
        try {
            LinkedHashMap<String, String> marksForm = new LinkedHashMap<>();
            marksForm.put("regNo", state.getRegNo());
            marksForm.put("semesterId", state.getSemesterSubId());
            HttpClient.HttpResponse marksResponse = bridge.client.postJsonLogged("/login/vitian/activeSemMarkView", state.getCookie(), marksForm);
            // Logged before the session check, so an expired-session reply is still recorded.
            ResponseLogger.logResponse(marksResponse.statusCode, "ACTIVE_SEM_MARK_VIEW", marksResponse.contentType, marksResponse.body);
            if (NativeSyncBridge.markIfSessionExpired(marksResponse, expiredFlag)) return TaskResult.failure("Session Expired", 10L, 401);
            // A non-JSON body is skipped without being counted; the per-course stage may still
            // fill the marks.
            if (marksResponse.isSuccess && marksResponse.body != null && !marksResponse.body.trim().isEmpty() && VtopJsonParsers.looksLikeJson(marksResponse.body)) {
                VtopJsonParsers.parseMarks(marksResponse.body, activeCourses, state.context.marks, tally);
            }
            // Runs only when the semester-wide call produced no marks and there is at least one
            // active course to ask about.
            if (state.context.marks.isEmpty() && !activeCourses.isEmpty()) {
                int consecutive401Count = 0;
                for (Course course : activeCourses) {
                    // Resolve the backend course id, falling back to an id-like entry in the course's raw fields
                    String backendCourseId = state.context.backendCourseIds.get(course.id);
                    if ((backendCourseId == null || backendCourseId.isEmpty()) && state.context.rawCourseFields.containsKey(course.id)) {
                        Map<String, String> courseFields = state.context.rawCourseFields.get(course.id);
                        if (courseFields != null) {
                            for (Map.Entry<String, String> entry : courseFields.entrySet()) {
                                // Root-locale lowercasing makes the match ignore key case and
                                // device locale: a key "CourseId" becomes "courseid", which
                                // contains both "course" and "id" and matches, while "classId"
                                // passes none of the three tests.
                                String key = entry.getKey().toLowerCase(Locale.ROOT);
                                boolean idKey = (key.contains("course") && key.contains("id"))
                                        || key.contains("allocation") || key.equals("crsid");
                                if (idKey && !entry.getValue().isEmpty()) {
                                    backendCourseId = entry.getValue();
                                    // The first non-empty matching value wins and is stored in
                                    // backendCourseIds, so later lookups for this course find it
                                    // directly.
                                    state.context.backendCourseIds.put(course.id, backendCourseId);
                                    break;
                                }
                            }
                        }
                    }
                    // Courses with no resolvable id are skipped and counted per course code; this
                    // does not change the consecutive 401 count.
                    if (backendCourseId == null || backendCourseId.isEmpty()) {
                        tally.increment("missing_backend_course_id_for_" + course.code);
                        continue;
                    }
                    LinkedHashMap<String, String> courseForm = new LinkedHashMap<>();
                    courseForm.put("regNo", state.getRegNo());
                    courseForm.put("semesterId", state.getSemesterSubId());
                    courseForm.put("courseId", backendCourseId);
                    HttpClient.HttpResponse courseMarksResponse;
                    try {
                        courseMarksResponse = bridge.client.postJsonLogged("/login/vitian/gradePageMarkBySemIdCourseId", state.getCookie(), courseForm);
                    } catch (Exception e) {
                        // A request exception skips only this course; the tally key carries the
                        // exception message, so different messages are recorded under separate
                        // keys.
                        tally.increment("course_marks_net_err: " + e.getMessage());
                        continue;
                    }
                    int courseStatus = courseMarksResponse.statusCode;
                    String courseBody = courseMarksResponse.body;
                    try {
                        ResponseLogger.logResponse(courseStatus, "GRADE_PAGE_MARK[" + course.code + "]", courseMarksResponse.contentType, courseBody);
                        // This check runs before the raw 401 test, so a reply it flags ends the
                        // whole task with a failure, while other 401 replies are only counted.
                        if (NativeSyncBridge.markIfSessionExpired(courseMarksResponse, expiredFlag)) return TaskResult.failure("Session Expired", 10L, 401);
                        if (courseStatus == 401) {
                            consecutive401Count++;
                            // Two 401 replies in a row stop the loop: statuses 401, 200, 401 give
                            // counts 1, 0, 1 and the loop goes on, while 401, 401 reaches 2 and
                            // the remaining courses are never requested.
                            if (consecutive401Count >= 2) {
                                tally.increment("course_marks_aborted_consecutive_401");
                                break;
                            }
                            continue;
                        }
                        consecutive401Count = 0;
                        if (courseMarksResponse.isSuccess && courseBody != null && !courseBody.trim().isEmpty() && VtopJsonParsers.looksLikeJson(courseBody)) {
                            VtopJsonParsers.parseCourseMarks(courseBody, course, state.context.marks, tally);
                        }
                    } catch (Exception e) {
                        tally.increment("course_marks_net_err: " + e.getMessage());
                    }
                }
            }

            // Fall back to the semester grade details API when no marks were parsed.
            if (state.context.marks.isEmpty()) {
                try {
                    LinkedHashMap<String, String> gradeForm = new LinkedHashMap<>();
                    gradeForm.put("regNo", state.getRegNo());
                    gradeForm.put("semesterId", state.getSemesterSubId());
                    HttpClient.HttpResponse gradeResponse = bridge.client.postJsonLogged("/login/vitian/gradeDetailsBySemId", state.getCookie(), gradeForm);
                    ResponseLogger.logResponse(gradeResponse.statusCode, "GRADE_DETAILS_BY_SEM_ID", gradeResponse.contentType, gradeResponse.body);
                    // Other exceptions in this fallback are swallowed, but a flagged expired
                    // session still ends the task with a failure.
                    if (NativeSyncBridge.markIfSessionExpired(gradeResponse, expiredFlag)) return TaskResult.failure("Session Expired", 10L, 401);
                    if (gradeResponse.isSuccess && gradeResponse.body != null && !gradeResponse.body.trim().isEmpty() && VtopJsonParsers.looksLikeJson(gradeResponse.body)) {
                        VtopJsonParsers.parseMarks(gradeResponse.body, activeCourses, state.context.marks, tally);
                    }
                } catch (Exception e) {
                    // Failures of the fallback request are ignored.
                }
            }
            // Skipped when a session-expired return or an exception escaping to the outer catch
            // leaves the block early.
            ResponseLogger.logIngestionAudit("MARKS", tally.summarize(), state.context.marks.size(), tally.total(), state.context.marks.size());
        } catch (Exception e) {
            ErrorLogger.logNotice(e, new StringBuilder("MARKS task notice: "), "NativeSyncBridge");
        }
        return TaskResult.success(10L);
    }
}
