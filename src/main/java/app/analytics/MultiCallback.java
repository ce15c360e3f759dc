/*
 * One object implementing several callback interfaces; the target passed at construction and, for
 * some methods, the kind code decide which meaning applies. The two-argument apply builds
 * per-course grade contributions for one semester from courses and marks. accept processes
 * timetables or refreshes a sharing manager, d reloads an attendance or report screen, and
 * onProgress updates a quick-sync notification. The one-argument apply opens a statistics session
 * or parses class statistics, and onCheckedChanged switches a graph's mode.
 */
package app.analytics;

import android.os.Bundle;

import androidx.fragment.app.z_2;

import com.google.android.material.chip.ChipGroup;
import com.mitavan.studentcc.activities.AllSemestersAnalyticsActivity;
import com.mitavan.studentcc.activities.MainCallback;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Mark;
import com.mitavan.studentcc.models.Timetable;
import com.mitavan.studentcc.services.QuickSyncService;
import com.mitavan.studentcc.widgets.SemesterAnalyticsGraphView;

import app.core.TimetableHelper;
import app.functions.BiFunction;
import app.functions.Consumer;
import app.functions.Function;
import app.grades.AnalyticsResult;
import app.grades.AssessmentKey;
import app.grades.CourseContribution;
import app.grades.SharingManager;
import app.grades.StatisticsClient;
import app.helper.SyncHelper;
import app.screens.AttendanceFragment;
import app.screens.ReportFragment;
import app.subscriptions.Subscription;
import app.sync.SyncRunner;

import java.util.List;
import java.util.Locale;

public final class MultiCallback implements
        ChipGroup.OnCheckedStateChangeListener,
        Consumer,
        z_2,
        SyncHelper.Listener,
        BiFunction,
        Function,
        SyncRunner.ProgressListener,
        Subscription.Provider
{

    /**
     * Only accept, d and the one-argument apply read kind; the other methods ignore it and rely on
     * the target's type alone.
     */
    public final int kind;
    public final Object target;

    public MultiCallback(Object target, int kind) {
        this.kind=kind;
        this.target = target;
    }

    @Override
    public final Object apply(Object first, Object second) {
        SharingManager.Snapshot snapshot=(SharingManager.Snapshot)this.target;
        List<Course> courses=(List<Course>)first;
        List<Mark.AllData> marks=(List<Mark.AllData>)second;
        // Only courses whose semesterId equals this key are kept, so a null key keeps none and
        // yields an empty result.
        String semKey = snapshot.semesterKey;
        java.util.List<Course.AllData> semCourses = new java.util.ArrayList<>();
        java.util.Map<Integer, List<Mark.AllData>> marksByCourse =
                new java.util.HashMap<>();
        for (Course c : courses) {
            if (semKey != null && semKey.equals(c.semesterId)) {
                Course.AllData ad = new Course.AllData();
                ad.courseId = c.id;
                ad.courseCode = c.code;
                ad.courseTitle = c.title;
                ad.courseType = c.type;
                ad.credits = c.credits;
                ad.vtopClassId = c.vtopClassId;
                ad.semesterId = c.semesterId;
                ad.courseSystem = c.courseSystem;
                semCourses.add(ad);
                // Each kept course gets an empty mark list first, so the next loop can file marks
                // by course id.
                marksByCourse.put(
                        ad.courseId, new java.util.ArrayList<Mark.AllData>());
            }
        }
        // A mark whose course id belongs to no kept course finds no list and is dropped.
        for (Mark.AllData m : marks) {
            List<Mark.AllData> cms =
                    marksByCourse.get(m.courseId);
            if (cms != null) {
                cms.add(m);
            }
        }
        // Keyed by the contribution's key string in insertion order. A later entry with the same
        // key replaces the earlier value but keeps its position.
        java.util.LinkedHashMap<String, CourseContribution> contributions =
                new java.util.LinkedHashMap<>();
        int theoryCourses = 0;
        int skippedCourses = 0;
        for (Course.AllData course : semCourses) {
            // Lab and project courses are left out of the theory count, but they still go through
            // the grade loop below.
            boolean isEligible =
                    !app.core.GradeCalculator.isLabCourse(course)
                            && !app.core.GradeCalculator.isProjectCourse(course);

            String typeLower =
                    course.courseType != null
                            ? course.courseType.toLowerCase(Locale.ROOT) : "";
            // The theory count needs eligibility and a type containing "theory" in any case; a
            // null type is treated as empty and never counts.
            if (isEligible && typeLower.contains("theory")) {
                theoryCourses++;
            }

            // Each course is tried on both the 60 and 100 bases, so it can add up to two
            // contributions.
            int[] bases = new int[]{60, 100};
            for (int basis : bases) {
                Double pct;
                if (basis == 60) {
                    pct =
                            app.core.GradeCalculator.weightedGradePoint(

                                    course, semCourses, marksByCourse, 60);
                } else {
                    pct =
                            app.core.GradeCalculator.weightedGradePoint(
                                    course, semCourses, marksByCourse, 100);
                }
                // A missing grade point skips that basis quietly and does not add to
                // skippedCourses.
                if (pct == null) {
                    continue;
                }
                // skippedCourses counts failed key builds per basis, so a single course can add 2.
                try {
                    AssessmentKey key = AssessmentKey.fromCourse(course, basis);
                    CourseContribution contribution =
                            new CourseContribution(key, course.courseCode, pct);
                    contributions.put(contribution.toKeyString(), contribution);
                } catch (IllegalArgumentException e) {
                    // a course whose key cannot be built is counted as skipped
                    skippedCourses++;
                }
            }
        }
        // The result carries the contributions, the number of semester courses, the theory count
        // and the skipped count.
        return new AnalyticsResult(new java.util.ArrayList<>(contributions.values()), semCourses.size(), theoryCourses, skippedCourses);
    }

    @Override
    public final Subscription getSubscription() {
        return (Subscription) this.target;
    }

    @Override
    public final void accept(Object o) {
        switch (this.kind) {
            case 1:
                MainCallback callback = (MainCallback) this.target;
                for (Timetable timetable : (List<Timetable>) o) {
                    try {
                        TimetableHelper.process(callback.activity, timetable);
                    } catch (Exception e) {
                        // a timetable that fails is skipped
                    }
                }
                return;
            default:
                SharingManager sharingManager=(SharingManager)this.target;
                sharingManager.requestCounter.incrementAndGet();
                sharingManager.refresh();
                return;
        }
    }

    @Override
    public final void d(Bundle result, String requestKey) {
        switch (this.kind){
            // Kind 2 reloads attendance unconditionally. Other kinds reload the report only while
            // the fragment has a view, so a result that arrives without a view is ignored.
            case 2:((AttendanceFragment)this.target).reloadAttendance();break;
            default:ReportFragment reportFragment= (ReportFragment)this.target;if (reportFragment.getView() != null) {
                reportFragment.reloadReport();
            }break;
        }
    }

    public final void onProgress(int done, int total, String message) {
        QuickSyncService service = (QuickSyncService) this.target;
        // Integer percent, so 3 of 8 gives 37. A total of 0 or less shows 0 and avoids dividing by
        // zero.
        String text = "Quick sync: " + (total > 0 ? done * 100 / total : 0) + "% \u2014 " + message;
        service.notificationBuilder.c(text);
        // Reuses id 2001 every time, so the one notification is updated in place instead of
        // stacking.
        service.notificationManager.notify(2001, service.notificationBuilder.a());
    }

    @Override
    public final Object apply(Object value) throws StatisticsClient.StatisticsException {
        switch (this.kind){
            // Kind 7 creates a Session on the client for the given identity. Kind 8 parses using
            // the target key, and other kinds take the key from a CourseContribution.
            case 7:return ((StatisticsClient) this.target).new Session((StatisticsClient.ParticipantIdentity) value);
            case 8:return StatisticsClient.parseClassStatistics((AssessmentKey) this.target, (String) value);
            default:return StatisticsClient.parseClassStatistics(((CourseContribution) this.target).key, (String) value);
        }
    }

    @Override
    public final void onCheckedChanged(ChipGroup group, List<Integer> checkedIds) {
        AllSemestersAnalyticsActivity activity=(AllSemestersAnalyticsActivity)this.target;
        // Only the first checked id is used. An empty list or an unrecognised chip leaves the
        // graph mode unchanged.
        if (!checkedIds.isEmpty()) {
            int checkedId = checkedIds.get(0);
            int mode = 0;
            SemesterAnalyticsGraphView graphView;
            // The all chip maps to mode 0, attendance to 1 and marks to 2.
            if (checkedId == tk.fenrenix.vtopchennai.R.id.chip_mode_all) {
                graphView = activity.graphView;
            } else if (checkedId == tk.fenrenix.vtopchennai.R.id.chip_mode_att) {
                graphView = activity.graphView;
                mode = 1;
            } else if (checkedId == tk.fenrenix.vtopchennai.R.id.chip_mode_marks) {
                graphView = activity.graphView;
                mode = 2;
            } else {
                return;
            }
            graphView.setMode(mode);
        }
    }
}
