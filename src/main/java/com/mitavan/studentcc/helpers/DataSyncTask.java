/*
 * Runs one of two jobs, picked by which constructor built it: mode 0 starts an update check, and
 * mode 1 writes a staged sync result into the local database. In mode 0 an AboutDataCallable runs
 * on the io scheduler, and its result goes on the main thread to one of two SyncResultCallback
 * instances (success or error), whose subscription is added to the caller's CompositeDisposable.
 * In mode 1 the current tables are read as a snapshot, downloaded course ids are remapped onto ids
 * already stored, and each table is then replaced with the downloaded rows or, when nothing was
 * downloaded for it, rewritten from the snapshot. The selected profile and semester are checked
 * before and after the writes, and profile extras go to shared preferences last.
 */
package com.mitavan.studentcc.helpers;

import app.util.AppUtils;

import app.sync.DataActivator;
import app.sync.DatasetFreshness;
import app.sync.ExamScheduleParser;
import app.sync.SessionState;
import app.sync.StagedData;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.mitavan.studentcc.planning.SnapshotManager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.mitavan.studentcc.interfaces.AttendanceDao;
import com.mitavan.studentcc.interfaces.AttendanceRecordDao;
import com.mitavan.studentcc.interfaces.CalendarEventDao;
import com.mitavan.studentcc.interfaces.CoursesDao;
import com.mitavan.studentcc.interfaces.ExamsDao;
import com.mitavan.studentcc.interfaces.LeaveDao;
import com.mitavan.studentcc.interfaces.MarksDao;
import com.mitavan.studentcc.interfaces.ReceiptsDao;
import com.mitavan.studentcc.interfaces.SpotlightDao;
import com.mitavan.studentcc.interfaces.StaffDao;
import com.mitavan.studentcc.interfaces.TimetableDao;
import com.mitavan.studentcc.models.Attendance;
import com.mitavan.studentcc.models.AttendanceRecord;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Exam;
import com.mitavan.studentcc.models.Mark;
import com.mitavan.studentcc.models.Slot;
import com.mitavan.studentcc.models.Timetable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class DataSyncTask implements Runnable {
    /**
     * 0 for the update-check constructor, 1 for the sync constructor; run() switches on it.
     */
    public final int mode;
    /**
     * first to fourth are untyped slots whose meaning depends on mode: activity, update state,
     * disposables and listener in mode 0; repository, profile key, staged data and counts array in
     * mode 1.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    /**
     * In mode 0 this carries the force flag on to SyncResultCallback; in mode 1 it is
     * preserveOptionalLane, which skips the downloaded timetable, exams and optional lanes.
     */
    public final boolean skipExtras;

    public DataSyncTask(AppCompatActivity activity, UpdateChecker.UpdateState updateState, CompositeDisposable disposables, boolean force, UpdateChecker.UpdateListener listener) {
        this.mode = 0;
        this.first = activity;
        this.second = updateState;
        this.third = disposables;
        this.skipExtras = force;
        this.fourth = listener;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                AppCompatActivity activity = (AppCompatActivity) this.first;
                UpdateChecker.UpdateState updateState = (UpdateChecker.UpdateState) this.second;
                CompositeDisposable activeDisposables = (CompositeDisposable) this.third;
                UpdateChecker.UpdateListener dialogCallback = (UpdateChecker.UpdateListener) this.fourth;
                // With the activity going away nothing is subscribed, and clearing checkInProgress
                // lets a later check start.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    updateState.checkInProgress = false;
                } else {
                    AboutDataCallable endpointsTask = new AboutDataCallable(0);

                    Single<Object> about = Single.fromCallable(endpointsTask)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());

                    // Both callbacks get the same arguments; the trailing 0 makes the success
                    // handler and 1 the error handler.
                    SyncResultCallback success = new SyncResultCallback(activity, updateState, this.skipExtras, dialogCallback, 0);
                    SyncResultCallback error = new SyncResultCallback(activity, updateState, this.skipExtras, dialogCallback, 1);

                    Disposable observer = about.subscribe(success, error);
                    // Registering the subscription lets the owner dispose it when the composite is
                    // cleared.
                    activeDisposables.add(observer);
                }
                return;
            }
            // Mode 1 makes blocking DAO calls, so it must run off the main thread.
            default:
                DataActivator repository = (DataActivator) this.first;
                final Context context = repository.context;
                final String selectedProfileKey = (String) this.second;
                StagedData data = (StagedData) this.third;
                int[] counts = (int[]) this.fourth;
                boolean preserveOptionalLane = this.skipExtras;
                // This check runs before any table is touched, so a profile or semester switch
                // during the download aborts the sync with nothing written.
                if (context != null && selectedProfileKey != null
                        && !SnapshotManager.matchesScope(context, selectedProfileKey, data.semesterId)) {
                    throw new IllegalStateException("Selected account or semester changed");
                }

                final AppDatabase database = repository.database;
                CoursesDao coursesDao = database.coursesDao();
                AttendanceDao attendanceDao = database.attendanceDao();
                AttendanceRecordDao recordDao = database.attendanceRecordDao();
                MarksDao marksDao = database.marksDao();
                ExamsDao examsDao = database.examsDao();
                CalendarEventDao calendarEventDao = database.calendarEventDao();
                ReceiptsDao receiptsDao = database.receiptsDao();
                SpotlightDao spotlightDao = database.spotlightDao();
                TimetableDao timetableDao = database.timetableDao();
                StaffDao staffDao = database.staffDao();
                LeaveDao leaveDao = database.leaveDao();

                // Snapshots of the current tables, taken before any delete, feed the id remapping,
                // the fallback branches and the counts.
                ArrayList<Course> cachedCourses = new ArrayList<>();
                List<Attendance> cachedAttendance = new ArrayList<>();
                List<AttendanceRecord> cachedAttendanceRecords = new ArrayList<>();
                List<Mark> cachedMarks = new ArrayList<>();
                List<Timetable> cachedTimetables = new ArrayList<>();
                List<Exam> cachedExamSchedule = new ArrayList<>();

                // A failed read is swallowed and leaves that snapshot empty, which the branches
                // below treat the same as having no cached rows.
                try { List<Course> c = (List<Course>) coursesDao.getCourses().blockingGet(); if (c != null) cachedCourses.addAll(c); } catch (Exception ignored) {}
                try { List<Attendance> a = (List<Attendance>) attendanceDao.getAll().blockingGet(); if (a != null) cachedAttendance.addAll(a); } catch (Exception ignored) {}
                try { List<AttendanceRecord> ar = (List<AttendanceRecord>) recordDao.getAll().blockingGet(); if (ar != null) cachedAttendanceRecords.addAll(ar); } catch (Exception ignored) {}
                try { List<Mark> m = (List<Mark>) marksDao.getMarks().blockingGet(); if (m != null) cachedMarks.addAll(m); } catch (Exception ignored) {}
                try { List<Timetable> tt = (List<Timetable>) timetableDao.getAll().blockingGet(); if (tt != null) cachedTimetables.addAll(tt); } catch (Exception ignored) {}
                try { List<Exam> ex = (List<Exam>) examsDao.getExams().blockingGet(); if (ex != null) cachedExamSchedule.addAll(ex); } catch (Exception ignored) {}

                // The caller's array receives pre-sync sizes at indexes 0 to 3 (marks, detailed
                // records, summaries, courses) and must hold at least four entries.
                counts[0] = cachedMarks.size();
                counts[1] = cachedAttendanceRecords.size();
                counts[2] = cachedAttendance.size();
                counts[3] = cachedCourses.size();

                // The key is the trimmed uppercase code, an underscore, then the trimmed lowercase
                // type, so code " cse1001 " with type "Theory" gives "CSE1001_theory"; courses
                // with a null code are skipped, and a later cached course with the same key
                // overwrites an earlier one.
                Map<String, Integer> keyToId = new HashMap<>();
                int nextId = 0;
                for (Course c : cachedCourses) {
                    if (c.code != null) {
                        String key = c.code.trim().toUpperCase(Locale.ROOT) + "_" + (c.type != null ? c.type.trim().toLowerCase(Locale.ROOT) : "");
                        keyToId.put(key.trim(), c.id);
                        if (c.id > nextId) nextId = c.id;
                    }
                }
                Map<Integer, Integer> oldToNewId = new HashMap<>();
                // Fresh ids start one past the largest cached id: cached ids 3 and 7 give 8, then
                // 9, to unknown downloaded courses; with no cached courses the first fresh id is
                // 1.
                nextId++;

                if (!data.courses.isEmpty()) {
                    // Reuse cached IDs for known courses (matched by code and type), assign fresh ones otherwise
                    for (Course c : data.courses) {
                        // A course with a null code keeps its incoming id and adds no entry to
                        // oldToNewId, so rows pointing at it are left as they are.
                        if (c.code == null) continue;
                        c.semesterId = data.semesterId;
                        String key = c.code.trim().toUpperCase(Locale.ROOT) + "_" + (c.type != null ? c.type.trim().toLowerCase(Locale.ROOT) : "");
                        int oldId = c.id;
                        int newId = -1;
                        if (keyToId.containsKey(key.trim())) {
                            // A known course reuses its stored id, so rows already keyed by that
                            // id stay linked across syncs.
                            newId = keyToId.get(key.trim());
                        } else {
                            newId = nextId;
                            // Storing the fresh key means a later downloaded course with the same
                            // code and type gets this same id.
                            keyToId.put(key.trim(), newId);
                            nextId++;
                        }
                        // Keyed by the downloaded id; if two downloaded courses arrive with the
                        // same id, the last one's mapping wins.
                        oldToNewId.put(oldId, newId);
                        c.id = newId;
                    }

                    // Apply remapped IDs to slots, attendance (summary & detailed), marks and exams
                    for (Slot slot : data.slots) {
                        // Only ids found in the map are rewritten; a slot pointing at an id that
                        // no downloaded course carried keeps it unchanged.
                        if (slot.courseId != null && oldToNewId.containsKey(slot.courseId)) {
                            slot.courseId = oldToNewId.get(slot.courseId);
                        }
                    }
                    for (Attendance a : data.attendanceSummaries) {
                        if (a.courseId != null && oldToNewId.containsKey(a.courseId)) {
                            a.courseId = oldToNewId.get(a.courseId);
                        }
                    }
                    for (AttendanceRecord ar : data.attendanceRecords) {
                        if (ar.courseId != null && oldToNewId.containsKey(ar.courseId)) {
                            ar.courseId = oldToNewId.get(ar.courseId);
                        }
                    }
                    for (Mark m : (List<Mark>) data.marks) {
                        if (m.courseId != null && oldToNewId.containsKey(m.courseId)) {
                            m.courseId = oldToNewId.get(m.courseId);
                        }
                    }
                    for (Exam ex : data.exams) {
                        if (ex.courseId != null && oldToNewId.containsKey(ex.courseId)) {
                            ex.courseId = oldToNewId.get(ex.courseId);
                        }
                    }
                }

                // Courses are deleted and reinserted before the slots, so slots are written only
                // after the courses they refer to exist.
                if (!data.courses.isEmpty()) {
                    coursesDao.deleteAll().blockingAwait();
                    coursesDao.insertCourses(data.courses).blockingAwait();
                    if (!data.slots.isEmpty()) {
                        coursesDao.insertSlots(data.slots).blockingAwait();
                    }
                    if (context != null) {
                        DatasetFreshness.getInstance().markUpdated(context, "profile_courses");
                    }
                } else if (!cachedCourses.isEmpty()) {
                    // With no downloaded courses the stored courses stay; only a non-blank
                    // vtopClassId from data.cachedCourses in the current semester is written back,
                    // and the fallback counter goes up.
                    for (Course c : data.cachedCourses) {
                        if (c.vtopClassId != null && !c.vtopClassId.trim().isEmpty()
                                && data.semesterId.equals(c.semesterId)) {
                            coursesDao.updateVtopClassId(c.id, c.vtopClassId,
                                    data.semesterId, c.courseSystem).blockingAwait();
                        }
                    }
                    ((AtomicInteger) SessionState.getInstance().fallbackCount).incrementAndGet();
                    int diff = cachedCourses.size();
                }
                // Timetable (downloaded rows are skipped when preserveOptionalLane is set)
                if (!preserveOptionalLane && !data.timetables.isEmpty()) {
                    timetableDao.deleteAll().blockingAwait();
                    timetableDao.insertAll(data.timetables).blockingAwait();
                    if (context != null) {
                        DatasetFreshness.getInstance().markUpdated(context, "timetable");
                    }
                } else if (!cachedTimetables.isEmpty()) {
                    // An empty or skipped timetable download puts the cached rows back over the
                    // new slots (replacing the courses cascaded them away) and counts as a fallback.
                    timetableDao.deleteAll().blockingAwait();
                    timetableDao.insertAll(cachedTimetables).blockingAwait();
                    ((AtomicInteger) SessionState.getInstance().fallbackCount).incrementAndGet();
                }
                // Attendance summary
                if (!data.attendanceSummaries.isEmpty()) {
                    // Each table below follows the same rule: non-empty downloaded rows replace
                    // the table and mark the dataset fresh; otherwise a non-empty snapshot is
                    // deleted and rewritten, and the fallback counter is incremented.
                    attendanceDao.delete().blockingAwait();
                    attendanceDao.insertAll(data.attendanceSummaries).blockingAwait();
                    if (context != null) {
                        DatasetFreshness.getInstance().markUpdated(context, "attendance_summary");
                    }
                } else if (!cachedAttendance.isEmpty()) {
                    attendanceDao.delete().blockingAwait();
                    attendanceDao.insertAll(cachedAttendance).blockingAwait();
                    ((AtomicInteger) SessionState.getInstance().fallbackCount).incrementAndGet();
                    int diff = cachedAttendance.size();
                }
                // Detailed attendance
                if (!data.attendanceRecords.isEmpty()) {
                    recordDao.deleteAll().blockingAwait();
                    recordDao.insert(data.attendanceRecords).blockingAwait();
                    if (context != null) {
                        DatasetFreshness.getInstance().markUpdated(context, "detailed_attendance");
                    }
                } else if (!cachedAttendanceRecords.isEmpty()) {
                    recordDao.deleteAll().blockingAwait();
                    recordDao.insert(cachedAttendanceRecords).blockingAwait();
                    ((AtomicInteger) SessionState.getInstance().fallbackCount).incrementAndGet();
                    int diff = cachedAttendanceRecords.size();
                }
                // Read after the course replacement, so the marks fallback sees the course ids now
                // stored.
                List<Course> currentCourses = (List<Course>) coursesDao.getCourses().blockingGet();
                // Marks
                List<Mark> updatedMarks = null;
                // Stored marks still carry the cached course ids; both branches below rewrite
                // every stored mark against the current ids (mergeMarks / expandToSections).
                if (!data.marks.isEmpty()) {
                    // The result is checked for emptiness before the marks table is cleared, so a
                    // failed link leaves the stored marks as they were when the exception is
                    // thrown.
                    updatedMarks = MarksCalculator.mergeMarks(data.marks, cachedMarks, (List<Course>) coursesDao.getCourses().blockingGet(), cachedCourses);
                    if (updatedMarks.isEmpty()) {
                        throw new IllegalStateException(
                                "Downloaded marks could not be linked to active courses");
                    }
                    // data.marks is refilled in place, and the cumulative step below tests it
                    // again to decide whether to recompute.
                    data.marks.clear();
                    data.marks.addAll(updatedMarks);
                    AppUtils.updateMarkReadState(data.marks, cachedMarks, data.activeCourses(), cachedCourses);
                    marksDao.deleteMarks().blockingAwait();
                    marksDao.insertMarks(data.marks).blockingAwait();
                    if (context != null) {
                        DatasetFreshness.getInstance().markUpdated(context, "marks");
                    }
                } else if (!cachedMarks.isEmpty()) {
                    // Cached marks are carried from the old course list to the current one instead
                    // of being reinserted unchanged.
                    updatedMarks = MarksCalculator.expandToSections(cachedMarks, cachedCourses, currentCourses);
                    marksDao.deleteMarks().blockingAwait();
                    marksDao.insertMarks(updatedMarks).blockingAwait();
                    ((AtomicInteger) SessionState.getInstance().fallbackCount).incrementAndGet();
                    int diff = updatedMarks.size();
                }
                // Cumulative marks
                if (!data.marks.isEmpty()) {
                    // Cumulative marks are recomputed from the freshly stored courses and marks;
                    // staged cumulative rows are stored as they are only when no marks were
                    // downloaded, and with neither the table is left alone.
                    List cumulativeItems = MarksCalculator.computeCumulativeMarks((List<Course>) coursesDao.getCourses().blockingGet(), (List<Mark>) marksDao.getMarks().blockingGet());
                    marksDao.deleteCumulativeMarks().blockingAwait();
                    marksDao.insertCumulativeMarks(new ArrayList(cumulativeItems)).blockingAwait();
                } else if (!data.cumulativeMarks.isEmpty()) {
                    marksDao.deleteCumulativeMarks().blockingAwait();
                    marksDao.insertCumulativeMarks(new ArrayList(data.cumulativeMarks)).blockingAwait();
                }
                // Exams (downloaded ones are skipped when preserveOptionalLane is set)
                if (!preserveOptionalLane && !data.exams.isEmpty()) {
                    // Downloaded exams replace the table unless preserveOptionalLane is set.
                    examsDao.deleteAll().blockingAwait();
                    examsDao.insert(data.exams).blockingAwait();
                } else if (!data.courses.isEmpty() && !cachedExamSchedule.isEmpty()) {
                    // Otherwise, when courses were replaced, cached exams are re-matched from the
                    // old courses to the new ones; the table is cleared even if nothing matched,
                    // and with no downloaded courses it is left alone.
                    List<Exam> refreshedExams = ExamScheduleParser.matchExamsToCourses(cachedExamSchedule, cachedCourses, data.courses);
                    examsDao.deleteAll().blockingAwait();
                    if (!refreshedExams.isEmpty())
                        examsDao.insert(refreshedExams).blockingAwait();
                    int diff = refreshedExams.size();
                }
                // Optional lanes
                if (!preserveOptionalLane) {
                    if (!data.calendarEvents.isEmpty()) {
                        // Unlike the other DAOs, these two calendar calls are made without
                        // blockingAwait.
                        calendarEventDao.deleteAll();
                        calendarEventDao.insert(data.calendarEvents);
                        if (context != null) {
                            DatasetFreshness.getInstance().markUpdated(context, "calendar");
                        }
                    }
                    if (!data.receipts.isEmpty()) {
                        receiptsDao.deleteAll().blockingAwait();
                        receiptsDao.insertAll(data.receipts).blockingAwait();
                    }
                    if (!data.spotlights.isEmpty()) {
                        spotlightDao.delete().blockingAwait();
                        spotlightDao.insertAll(data.spotlights).blockingAwait();
                    }
                    if (!data.staff.isEmpty()) {
                        staffDao.deleteAll().blockingAwait();
                        staffDao.insertAll(data.staff).blockingAwait();
                    }
                    if (!data.leaves.isEmpty()) {
                        // Leaves are inserted without clearing the table first.
                        leaveDao.insertAll(data.leaves).blockingAwait();
                    }
                }
                // The second scope check runs after the tables were written; throwing here skips
                // the extras below and reports the scope change to the caller.
                if (context != null && selectedProfileKey != null
                        && !SnapshotManager.matchesScope(context, selectedProfileKey, data.semesterId)) {
                    throw new IllegalStateException("Selected account or semester changed");
                }
                // Persist profile extras (name / attendance summary)
                if (context != null && data.extras != null) {
                    // Extras go to the "com.example.studentcc" preferences file, not to the update
                    // preferences.
                    SharedPreferences.Editor ep = context
                            .getSharedPreferences("com.example.studentcc",
                                    Context.MODE_PRIVATE).edit();
                    if (data.extras.containsKey("name"))
                        ep.putString("name", data.extras.get("name"));
                    if (data.extras.containsKey("overallAttendance")) {
                        // The three attendance values are stored together or not at all: "87.5",
                        // "35" and "40" store all three, but a missing totalClasses makes parseInt
                        // throw and none of them is put, while name is still saved.
                        try {
                            float pct = Float.parseFloat(data.extras.get("overallAttendance"));
                            int attended = Integer.parseInt(data.extras.get("attendedClasses"));
                            int total = Integer.parseInt(data.extras.get("totalClasses"));
                            ep.putFloat("overallAttendance", pct);
                            ep.putInt("attendedClasses", attended);
                            ep.putInt("totalClasses", total);
                        } catch (Exception ignored) {
                        }
                    }
                    ep.apply();
                }

        }
    }

    /**
     * Builds a mode 1 sync; counts is filled in by run().
     */
    public DataSyncTask(DataActivator repository, String selectedProfileKey, StagedData data, int[] counts, boolean preserveOptionalLane) {
        this.mode = 1;
        this.first = repository;
        this.second = selectedProfileKey;
        this.third = data;
        this.fourth = counts;
        this.skipExtras = preserveOptionalLane;
    }
}
