/*
 * Serves as one callback object for several RxJava, fragment-result and sync-progress interfaces,
 * with the integer kind fixed at construction choosing which type target is cast to and what each
 * call does. accept schedules timetable alarms, shows an error row, updates the OD stat or counts
 * a sharing operation; the one-argument apply builds contribution requests or a debounced stream;
 * the two-argument apply turns courses and marks into a ContributionQuery. onFragmentResult
 * refreshes a fragment and updateProgress updates the quick-sync notification. The two-argument
 * apply and updateProgress ignore kind, so only the target's type matters there.
 */
package app.listeners;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.RecyclerView;

import app.sync.SyncBridge;
import app.calendar.ContentFragment;
import app.calendar.GpaCalculatorFragment;
import app.calendar.HomeFragment;
import app.sync.SyncCoordinator;
import app.ui.ScheduleMessageItem;

import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.MarkAggregator;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Mark;
import com.mitavan.studentcc.models.OfficialOdSummary;
import com.mitavan.studentcc.models.Timetable;
import com.mitavan.studentcc.planning.TimetableAlarms;
import com.mitavan.studentcc.services.QuickSyncService;

import consent.ApiClient;
import consent.ContributionQuery;
import consent.SharingManager;

import app.grades.AssessmentKey;
import app.grades.CourseContribution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

/**
 * Shared callback that routes each call to its captured target, selected by {@code kind}.
 */
public final class DispatchListener implements Consumer<Object>, FragmentResultListener, SyncCoordinator.Listener, BiFunction<Object, Object, Object>, Function<Object, Object>, SyncBridge.ProgressListener {
    /**
     * Chooses the branch in accept, the one-argument apply and onFragmentResult; each method has
     * its own set of listed kinds and sends every other kind to its default branch.
     */
    public final int kind;
    /**
     * Cast to a different type per kind and method; a target of the wrong type fails with
     * ClassCastException only when the callback fires.
     */
    public final Object target;

    public DispatchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object arg) {
        switch (kind) {
            case 0: {
                MainActivity.SemesterSyncCallback callback = (MainActivity.SemesterSyncCallback) target;
                List<Timetable> timetables = (List<Timetable>) arg;
                callback.getClass();
                // scheduleRefresh runs once per timetable in the list, with the same activity each
                // time; an empty list schedules nothing, and an exception from any call is
                // swallowed so the remaining calls still run.
                for (Timetable timetable : timetables) {
                    try {
                        TimetableAlarms.scheduleRefresh(callback.activity);
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            case 1: {
                RecyclerView recyclerView = (RecyclerView) target;
                Throwable throwable = (Throwable) arg;
                // Replaces the list's adapter with a single message row; a throwable without a
                // message shows the text Error: null.
                recyclerView.setAdapter(new ScheduleMessageItem(1, "Error: " + throwable.getLocalizedMessage()));
                return;
            }
            case 3: {
                HomeFragment homeFragment = (HomeFragment) target;
                OfficialOdSummary summary = (OfficialOdSummary) arg;
                // Stat slot 1 is updated only when both the adapter and the summary exist, showing
                // the count over a fixed 40, e.g. 12/40.
                if (homeFragment.adapter != null && summary != null) {
                    homeFragment.adapter.setStat(1, summary.totalCount + "/40", "OD Classes");
                }
                return;
            }
            default: {
                // Kind 2 and every kind not listed above land here: each call raises the manager's
                // active-operation count by one and republishes its state.
                SharingManager manager = (SharingManager) target;
                Disposable disposable = (Disposable) arg;
                manager.activeOperations.incrementAndGet();
                manager.publishState();
                return;
            }
        }
    }

    @Override
    public final Object apply(Object ctx) {
        switch (kind) {
            case 8: {
                ApiClient aC = (ApiClient) target;
                ApiClient.ContributionRecord record = (ApiClient.ContributionRecord) ctx;
                return aC.new Call(record);
            }
            case 9: {
                AssessmentKey sC = (AssessmentKey) target;
                String token = (String) ctx;
                // Kinds 9 and 10 both request contributions with the emitted token; kind 10 takes
                // its key from the contribution's basis field.
                return ApiClient.requestContributions(sC, token);
            }
            case 10: {
                CourseContribution contribution = (CourseContribution) target;
                String token = (String) ctx;
                return ApiClient.requestContributions(contribution.basis, token);
            }
            // Any kind other than 8, 9 or 10 expects a Scheduler target and a shared Observable
            // argument (a publish selector).
            default: {
                Scheduler scheduler = (Scheduler) target;
                Observable<Object> single = (Observable<Object>) ctx;
                // A null source fails here with NullPointerException, before any request object is
                // built.
                single.getClass();
                // The first value passes at once; the later ones are debounced on the scheduler.
                // (The delay constant was folded away by R8; 300 ms is chosen here.)
                Observable<Object> fetchResult = single.take(1);
                Observable<Object> fetchRequest = single.skip(1);
                TimeUnit unit = TimeUnit.MILLISECONDS;
                // The unit is a constant, so only a null scheduler target can make these checks
                // throw, before the debounce operator is created.
                Objects.requireNonNull(unit, "unit is null");
                Objects.requireNonNull(scheduler, "scheduler is null");
                // Example: with the first value at 0 ms and later ones at 100 and 200 ms, the
                // first passes at once and only the 200 ms value is emitted, at 500 ms, once 300
                // ms pass with nothing newer.
                Observable<Object> timeoutRequest = fetchRequest.debounce(300, unit, scheduler);
                // The two are merged into one source (merging two sources at a time).
                return Observable.merge(fetchResult, timeoutRequest);
            }
        }
    }

    public final void updateProgress(int completed, int total, String stage) {
        QuickSyncService quickSyncService = (QuickSyncService) target;
        int id = QuickSyncService.NO_FLAGS;

        int indeterminate;
        if (total > 0) {
            // Truncated integer percentage: 3 of 8 gives 300 / 8 = 37; a zero or negative total
            // shows 0 instead of dividing by zero, and completed is not clamped, so 10 of 8 shows
            // 125.
            indeterminate = 100 * completed / total;
        } else {
            indeterminate = 0;
        }
        String notificationText = "Quick sync: " + indeterminate + "% — " + stage;
        quickSyncService.notificationBuilder.setContentText(notificationText);
        // Reposts the builder under the fixed id 2001, so each update replaces the previous
        // notification rather than adding another.
        quickSyncService.notificationManager.notify(2001, quickSyncService.notificationBuilder.build());
    }

    @Override
    public final Object apply(Object first, Object second) {
        // Ignores kind: target must be a SharingKey, the first argument its course list and the
        // second all mark rows.
        SharingManager.SharingKey sharingKey = (SharingManager.SharingKey) target;
        List<Course> courses = (List<Course>) first;
        List<Mark.AllData> marks = (List<Mark.AllData>) second;

        String semesterFilter = sharingKey.semester;
        ArrayList<Course.AllData> courseAllData = new ArrayList<>();
        HashMap<Integer, List<Mark.AllData>> marksById = new HashMap<>();

        for (Course course : courses) {
            // Only courses whose semesterId equals the key's semester are kept; a null key
            // semester keeps none, giving an empty query with all counts zero.
            if (semesterFilter != null && semesterFilter.equals(course.semesterId)) {
                Course.AllData item = new Course.AllData();
                item.courseId = course.id;
                item.courseCode = course.code;
                item.courseTitle = course.title;
                item.courseType = course.type;
                item.credits = course.credits;
                item.vtopClassId = course.vtopClassId;
                item.semesterId = course.semesterId;
                item.courseSystem = course.courseSystem;
                courseAllData.add(item);
                // Each kept course gets an empty mark list under its id; two kept courses with the
                // same id end up sharing the later list.
                marksById.put(item.courseId, new ArrayList<Mark.AllData>());
            }
        }

        for (Mark.AllData mark : marks) {
            List<Mark.AllData> markList = marksById.get(mark.courseId);
            // Marks whose course was not kept find no list and are dropped.
            if (markList != null) {
                markList.add(mark);
            }
        }

        LinkedHashMap<String, CourseContribution> buckets = new LinkedHashMap<>();
        int theoryCount = 0;
        int skippedCount = 0;

        for (Course.AllData courseItem : courseAllData) {
            // A course counts as theory when it is neither lab nor project and its type contains
            // theory in any letter case, lowered under Locale.ROOT so the result does not depend
            // on the device language.
            if (!MarkAggregator.isLab(courseItem) && !MarkAggregator.isProject(courseItem) && courseItem.courseType != null && courseItem.courseType.toLowerCase(Locale.ROOT).contains("theory")) {
                theoryCount++;
            }

            // Each course is scored at both 60 and 100; a null score adds nothing for that
            // threshold, so a course yields zero, one or two entries.
            int[] thresholds = {60, 100};
            for (int threshold : thresholds) {
                Double blended = threshold == 60
                        ? MarkAggregator.blendedTheoryScore(courseItem, courseAllData, marksById, 60)
                        : MarkAggregator.blendedTheoryScore(courseItem, courseAllData, marksById, 100);
                if (blended != null) {
                    try {
                        CourseContribution contribution = new CourseContribution(
                                AssessmentKey.fromCourse(courseItem, threshold),
                                courseItem.courseCode,
                                blended
                        );
                        // An entry with an equal key string overwrites the earlier one while
                        // keeping the earlier one's position in the map.
                        buckets.put(contribution.toKeyString(), contribution);
                    } catch (IllegalArgumentException e) {
                        // An IllegalArgumentException from building the key or contribution skips
                        // only that threshold and is counted, rather than failing the whole query.
                        skippedCount++;
                    }
                }
            }
        }

        // Returns the distinct contributions in insertion order, with the kept-course count,
        // theory count and skipped count.
        return new ContributionQuery(new ArrayList<>(buckets.values()), courseAllData.size(), theoryCount, skippedCount);
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle input) {
        switch (kind) {
            case 2: {
                GpaCalculatorFragment gpaCalculatorFragment = (GpaCalculatorFragment) target;
                // Kind 2 refreshes the GPA calculator's stored stats; every other kind refreshes a
                // ContentFragment below.
                gpaCalculatorFragment.refreshStoredStats();
                return;
            }
            default: {
                ContentFragment contentFragment = (ContentFragment) target;
                // getView is null before the view is created or after it is destroyed, so a result
                // arriving then is ignored.
                if (contentFragment.getView() != null) {
                    contentFragment.refresh();
                }
                return;
            }
        }
    }
}
