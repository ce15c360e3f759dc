/*
 * Runs the leave planner screen. onCreateView binds every view and hands each click, text change,
 * chip change and heatmap tap to a listener object built with this fragment and an integer kind.
 * refreshData loads the semester projection, the active plan summary and the course state off the
 * main thread. Picking both dates fills rangeStartMillis and rangeEndMillis, which loadSchedule
 * needs before it can turn the range into per-day timetable snapshots, slot counts and planner
 * sessions for the preview and the save. The skip and target calculators read projection,
 * activeSummary, remainingByCourse, labByCourse and totalRemainingClasses, so they show nothing
 * until projection has loaded; every background load goes into one CompositeDisposable, reachable
 * as subscriptions or disposables, which is cleared with the view.
 */
package app.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.SkipAdvisorEngine;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Timetable;
import com.mitavan.studentcc.planning.AttendanceMath;
import com.mitavan.studentcc.planning.AttendanceSummaryBuilder;
import com.mitavan.studentcc.planning.AttendanceThresholds;
import com.mitavan.studentcc.planning.CourseData;
import com.mitavan.studentcc.planning.PlanRepository;
import com.mitavan.studentcc.planning.ScheduleCalculator;
import com.mitavan.studentcc.planning.ScheduleOverrideRepository;
import com.mitavan.studentcc.planning.SnapshotManager;
import com.mitavan.studentcc.widgets.AttendanceHeatmapView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.analytics.SyncResultHandler;
import app.screens.AttendanceCallback;
import app.ui.Dispatcher;
import tk.fenrenix.vtopchennai.R;

/**
 * The attendance calculator / leave planner (Home chip "attendance calc"): pick a date range, see
 * the classes it would miss and the percentages before and after, save the selection as a local
 * absence plan that the simulation counts, and read the semester-end projection, a skip and a
 * target calculator and the attendance heatmap. The work is done by AttendanceClickListener,
 * AttendanceCalcListener, DatePickerListener, SpinnerSelectListener, TextChangeWatcher,
 * CalculatorPreviewSaver and ActionRunnable kind 0.
 */
public final class AttendanceCalculatorFragment extends Fragment {
    /**
     * Both formatters pin Locale.ENGLISH, so digits and month names do not follow the device
     * language; this one writes day, month and year as numbers joined by hyphens, the next one
     * puts a three-letter month between day and year.
     */
    public static final DateTimeFormatter DATE_FORMAT_NUMERIC = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ENGLISH);
    public static final DateTimeFormatter DATE_FORMAT_SHORT_MONTH = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    /** One course line of the range preview: its session codes, the units lost, % before and after. */
    public static final class CourseSummary {
        public final String summarySlots;
        public final String summaryCode;
        public final String summaryTitle;
        /**
         * The constructor stores the lab flag here and the units lost in summaryCount.
         */
        public final boolean summaryFlag;
        public final int summaryCount;
        /**
         * The constructor stores the percentage before the range here and the percentage after it
         * in summaryTarget.
         */
        public final double summaryPercent;
        public final double summaryTarget;

        public CourseSummary(String slots, String code, String title, boolean lab, int units, double before, double after) {
            summarySlots = slots; summaryCode = code; summaryTitle = title; summaryFlag = lab;
            summaryCount = units; summaryPercent = before; summaryTarget = after;
        }
    }

    /**
     * Holds every Rx load of the screen; onDestroyView clears it, which disposes pending work yet
     * leaves the container usable when the view is created again.
     */
    public final CompositeDisposable subscriptions = new CompositeDisposable();
    /** The course data of the last calculation; the save needs it. */
    public CourseData planner;
    /**
     * Null until the first refreshData succeeds; updateSingleSkipResult and updateTargetSimulation
     * return without output while it is null, and loadSchedule can take its weekStart as the lab
     * lock.
     */
    public SkipAdvisorEngine.SemesterProjection projection;
    /**
     * Starts as the empty summary so plannedUnits and plannedUnitsFor can be read before any load;
     * updateActiveSimulation replaces it.
     */
    public AttendanceSummaryBuilder.AttendanceSummary activeSummary = AttendanceSummaryBuilder.emptySummary();
    /**
     * Set together only when loadSchedule succeeds, on the main thread, so a failed load keeps the
     * previous range; onPlanSaved prints them in its message.
     */
    public LocalDate rangeStart, rangeEnd;
    /** The last instructional day, and its text for messages. */
    public LocalDate selectedDate;
    public String pendingMessage;
    /**
     * Replaced wholesale on each successful loadSchedule with the planner sessions of the range,
     * already reduced to one per date when one leave per day is on.
     */
    public final ArrayList<ScheduleCalculator.ScheduledClass> selectedDates = new ArrayList<>();
    public final ArrayList<CourseSummary> generatedDates = new ArrayList<>();
    public final HashMap<String, Integer> extraClassesByCourse = new HashMap<>();
    /**
     * Its keys are the course list of the skip spinner, and each value is read as the classes that
     * course still has before the LID, the most a skip can cost.
     */
    public final HashMap<String, Integer> remainingByCourse = new HashMap<>();
    /**
     * Looked up by the spinner's course text; only Boolean.TRUE counts, so a missing key reads as
     * not a lab.
     */
    public final HashMap<String, Boolean> labByCourse = new HashMap<>();
    /**
     * The ceiling for the target calculator: if more classes are needed than this, the target is
     * reported as out of reach.
     */
    public int totalRemainingClasses;
    public boolean labWeekActive;
    /**
     * The dialog keeps it between 1 and 100; the label and the single-skip result read it.
     */
    public int skipCount = 1;
    /**
     * The course list last given to the spinner; a new adapter is built only when the keys differ,
     * so the picked course stays selected across recalculations with the same courses.
     */
    public List<String> spinnerCourses = new ArrayList<>();

    /**
     * All view fields are null until onCreateView runs, which is why the update methods check them
     * before use.
     */
    public TextInputEditText startDateInput, endDateInput, targetInput;
    public Chip oneLeavePerDayChip;
    public MaterialButton applyButton;
    public ChipGroup coursePreviewContainer, targetChips;
    public View activeSimulationCard, fatLabBannerLayout;
    public TextView activeSimulationText, remainingClassesView, remainingDaysView, maxOverallView,
            projectionSubtitleView, lidNoteView, toggleForecastsButton, skipCountText,
            singleSkipResultText, targetResultText, heatmapTotalBadge, selectedDayText;
    public ViewGroup courseForecastsContainer;
    public Spinner courseSpinner;
    public AttendanceHeatmapView heatmapView;

    /*
     * Members the slot-preview code of this screen uses (app.screens AttendanceClickListener and
     * AttendanceCallback, app.ui.Dispatcher kind 9, CourseSlotMapper): the range as picker millis,
     * the LID bounds, the per-slot preview and the projection figures under their names there.
     * The view fields below are the same views as above.
     */
    public static final int FIRST_POSITION = 0;
    public static final int defaultIndex = 0;

    /** One timetable slot the range hits: its slot (courseType), code, title and the classes lost. */
    public static final class CourseInfo {
        public final String courseType;
        public final String courseCode;
        public final String courseName;
        /**
         * Holds the number of classes lost in that slot, the fourth constructor argument.
         */
        public final int creditHours;

        public CourseInfo(String slot, String code, String title, int classes) {
            courseType = slot; courseCode = code; courseName = title; creditHours = classes;
        }
    }

    /** One day of the range for SyncResultHandler.apply: its timetable entries, and whether labs are locked on it. */
    public static final class TimetableSnapshot {
        public final List<Timetable.AllData> timetableEntries;
        /**
         * True when the day's UTC start in millis is at or after the lab lock, so the lock day
         * itself counts as locked.
         */
        public final boolean afterLidLock;

        public TimetableSnapshot(List<Timetable.AllData> timetableEntries, boolean afterLidLock) {
            this.timetableEntries = timetableEntries;
            this.afterLidLock = afterLidLock;
        }
    }

    /**
     * The same CompositeDisposable as subscriptions, not a second one, so clearing either clears
     * both.
     */
    public final CompositeDisposable disposables = subscriptions;
    /** Slot id -> classes of the range in it (index 1 of SyncResultHandler.apply), from loadSchedule. */
    public final HashMap<Integer, Integer> scheduleCache = new HashMap<>();
    public final ArrayList<CourseInfo> scheduledDates = new ArrayList<>();
    public final HashMap<String, Integer> odCountByCourse = new HashMap<>();
    public final HashMap<String, Boolean> labCourseFlags = new HashMap<>();
    /**
     * Boxed so that null means not set; rangeStartMillis and rangeEndMillis hold the date picker's
     * raw selection, and loadSchedule prefers lockDateMillis whenever it is non-null.
     */
    public Long rangeStartMillis, rangeEndMillis, maxDateMillis, lockDateMillis;
    /** The LID as "dd MMM yyyy". */
    public String selectedCourseKey;
    public int overallOdCount;
    public boolean fatLabWeekActive;
    /**
     * These fields are aliases: onCreateView assigns them the very same view objects as the fields
     * above.
     */
    public ViewGroup coursePreviewLayout;
    public AttendanceHeatmapView attendanceHeatmap;
    public TextView projectionRemainingClasses, projectionRemainingDays, projectionMaxOverall, projectionSubtitle;
    public View fatLabBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance_calculator, container, false);
        ((MaterialToolbar) view.findViewById(R.id.toolbar)).setNavigationOnClickListener(new AttendanceClickListener(this, 0));
        startDateInput = view.findViewById(R.id.edit_text_start_date);
        endDateInput = view.findViewById(R.id.edit_text_end_date);
        oneLeavePerDayChip = view.findViewById(R.id.chip_one_leave_per_day);
        applyButton = view.findViewById(R.id.button_apply_simulation);
        coursePreviewContainer = view.findViewById(R.id.chip_group_course_preview);
        activeSimulationCard = view.findViewById(R.id.card_active_simulation);
        activeSimulationText = view.findViewById(R.id.text_active_simulation);
        remainingClassesView = view.findViewById(R.id.text_projection_remaining_classes);
        remainingDaysView = view.findViewById(R.id.text_projection_remaining_days);
        maxOverallView = view.findViewById(R.id.text_projection_max_overall);
        projectionSubtitleView = view.findViewById(R.id.text_projection_subtitle);
        lidNoteView = view.findViewById(R.id.text_lid_note);
        fatLabBannerLayout = view.findViewById(R.id.layout_fat_lab_banner);
        toggleForecastsButton = view.findViewById(R.id.btn_toggle_course_forecasts);
        courseForecastsContainer = view.findViewById(R.id.container_course_forecasts);
        courseSpinner = view.findViewById(R.id.spinner_skip_course);
        skipCountText = view.findViewById(R.id.text_skip_count);
        singleSkipResultText = view.findViewById(R.id.text_single_skip_result);
        targetInput = view.findViewById(R.id.edit_text_target);
        targetChips = view.findViewById(R.id.chip_group_target);
        targetResultText = view.findViewById(R.id.text_target_result);
        heatmapView = view.findViewById(R.id.heatmap_attendance);
        heatmapTotalBadge = view.findViewById(R.id.text_heatmap_total);
        selectedDayText = view.findViewById(R.id.text_heatmap_selected_day);
        coursePreviewLayout = coursePreviewContainer;
        attendanceHeatmap = heatmapView;
        projectionRemainingClasses = remainingClassesView;
        projectionRemainingDays = remainingDaysView;
        projectionMaxOverall = maxOverallView;
        projectionSubtitle = projectionSubtitleView;
        fatLabBanner = fatLabBannerLayout;

        endDateInput.setOnClickListener(new AttendanceClickListener(this, 1));
        startDateInput.setOnClickListener(new AttendanceClickListener(this, 11));
        view.findViewById(R.id.button_calculate).setOnClickListener(new AttendanceClickListener(this, 2));
        applyButton.setOnClickListener(new AttendanceClickListener(this, 3));
        // Starts disabled: the save (kind 3) needs planner and the range's sessions, which stay
        // empty until a calculation has succeeded.
        applyButton.setEnabled(false);
        view.findViewById(R.id.button_calculate_skip).setOnClickListener(new AttendanceClickListener(this, 4));
        view.findViewById(R.id.button_clear_simulation).setOnClickListener(new AttendanceClickListener(this, 5));
        view.findViewById(R.id.button_calculate_target).setOnClickListener(new AttendanceClickListener(this, 6));
        toggleForecastsButton.setOnClickListener(new AttendanceClickListener(this, 7));
        skipCountText.setOnClickListener(new AttendanceClickListener(this, 9));
        view.findViewById(R.id.button_skip_decrement).setOnClickListener(new AttendanceClickListener(this, 12));
        view.findViewById(R.id.button_skip_increment).setOnClickListener(new AttendanceClickListener(this, 13));
        courseSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this));
        targetInput.addTextChangedListener(new TextChangeWatcher(this));
        targetChips.setOnCheckedStateChangeListener(new AttendanceCalcListener(this, 1));
        heatmapView.setOnDayClickListener(new AttendanceCalcListener(this, 7));
        // A sync elsewhere ("dataUpdated") reloads the projection.
        getParentFragmentManager().setFragmentResultListener("dataUpdated", getViewLifecycleOwner(), new AttendanceCalcListener(this, 0));
        // Writes the initial "1 class" label; its result part returns early because projection is
        // still null at this point.
        updateSkipLabels();
        // Starts the projection and heatmap loads; their results arrive later on the main thread.
        refreshData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes loads still running so their callbacks never reach views that no longer exist.
        subscriptions.clear();
    }

    /** Reloads the semester projection with the active simulation (kind 2) and the heatmap records (kind 3). */
    public void refreshData() {
        // The application context outlives the fragment, so the background callables can still use
        // it after the fragment is gone.
        Context context = requireContext().getApplicationContext();
        // The three results travel in one Object array in a fixed order: projection at 0, plan
        // summary at 1, course state at 2; the casts in doOnSuccess depend on that order.
        subscriptions.add(Single.fromCallable(() -> new Object[]{new SkipAdvisorEngine(context).buildProjection(),
                        AttendanceSummaryBuilder.summarizeForContext(context), new SnapshotManager(context).computeState()})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(result -> {
                    // doOnSuccess runs on the main thread before the subscriber, so
                    // AttendanceCalcListener kind 2 already sees the new projection and planner.
                    projection = (SkipAdvisorEngine.SemesterProjection) result[0];
                    planner = (CourseData) result[2];
                    // The fragment may have been detached during the load; the banner is then left
                    // alone.
                    if (isAdded()) updateActiveSimulation((AttendanceSummaryBuilder.AttendanceSummary) result[1]);
                })
                .subscribe(new AttendanceCalcListener(this, 2), error -> Log.e("AttendanceCalc", "Error loading projection", error)));
        // The heatmap's attendance records load in a separate subscription, so a failure of one
        // load does not stop the other.
        subscriptions.add(AppDatabase.getInstance(context).attendanceRecordDao().getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AttendanceCalcListener(this, 3), error -> Log.e("AttendanceCalc", "Error loading heatmap", (Throwable) error)));
    }

    /**
     * The classes the range would miss (future classes only; with "one leave per day" only the
     * first class of each date) and their effect, handed to AttendanceCalcListener kind 4.
     */
    public void loadLeaveSimulation(LocalDate from, LocalDate to) {
        Context context = requireContext().getApplicationContext();
        // The chip is read here on the main thread, before the work moves to the io thread.
        boolean onePerDay = oneLeavePerDayChip != null && oneLeavePerDayChip.isChecked();
        subscriptions.add(Single.fromCallable(() -> {
                    CourseData data = new SnapshotManager(context).computeState();
                    // Overrides are loaded for the account and semester of the state just
                    // computed, so the calculator works in that scope.
                    ScheduleCalculator calculator = new ScheduleCalculator(data, new ScheduleOverrideRepository(context)
                            .loadOverrides(new SnapshotManager.ScopeKey(data.account, data.semester)));
                    List<ScheduleCalculator.ScheduledClass> visible = new ArrayList<>();
                    HashSet<LocalDate> seen = new HashSet<>();
                    for (ScheduleCalculator.ScheduledClass session : calculator.classesBetween(from, to, true)) {
                        // HashSet.add returns false for a date already seen, so with one leave per
                        // day only the first session of each date, in the order classesBetween
                        // returns them, is kept; three classes on one date leave one.
                        if (!onePerDay || seen.add(session.date)) visible.add(session);
                    }
                    // Only the kept sessions are annotated, against thresholds of 75 and 85
                    // percent.
                    AttendanceMath.MissedSlotsResult result = AttendanceMath.annotateSessions(data, calculator,
                            new AttendanceThresholds(75.0, 85.0), visible, "");
                    // Result layout: course state, kept sessions, annotation; listener kind 4
                    // reads it after doOnSuccess has set planner.
                    return new Object[]{data, visible, result};
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(result -> planner = (CourseData) result[0])
                .subscribe(new AttendanceCalcListener(this, 4), new AttendanceCalcListener(this, 5)));
    }

    /** After the plan is saved: the rest of the app recalculates and the projection shows it. */
    public void onPlanSaved(Context appContext) {
        // Sent before the isAdded check and limited to this app's package by setPackage, so the
        // rest of the app recalculates even if the screen has closed meanwhile.
        appContext.sendBroadcast(new Intent("DATA_UPDATED").setPackage(appContext.getPackageName()));
        if (!isAdded()) return;
        // The message shows the range of the last successful loadSchedule.
        Toast.makeText(requireContext(), "Saved as a local absence plan (" + rangeStart + " to " + rangeEnd + ")", Toast.LENGTH_SHORT).show();
        refreshData();
    }

    /** Drops the calculator's saved plans, then ActionRunnable kind 0 shows the official figures again. */
    public void notifyDataUpdated() {
        Context context = requireContext().getApplicationContext();
        // planner is read on the main thread; when no calculation has run it is null and the state
        // is computed in the background instead.
        CourseData data = planner;
        subscriptions.add(Completable.fromAction(() -> {
                    CourseData current = data != null ? data : new SnapshotManager(context).computeState();
                    SnapshotManager.ScopeKey scope = new SnapshotManager.ScopeKey(current.account, current.semester);
                    PlanRepository repository = new PlanRepository(context);
                    for (PlanRepository.Plan plan : repository.loadPlans(scope)) {
                        // Only plans whose id starts with "calculator_preview_" are removed, so
                        // other plans of the same scope stay.
                        if (plan.id.startsWith("calculator_preview_")) repository.remove(scope, plan.id);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ActionRunnable(this, 0), error -> Log.e("AttendanceCalc", "Error clearing simulation", error)));
    }

    /** Shows which saved plan the figures simulate, or hides the banner when none does. */
    public void updateActiveSimulation(AttendanceSummaryBuilder.AttendanceSummary summary) {
        // Stored before the view check so the calculators use the new summary even when the banner
        // views are missing.
        activeSummary = summary;
        if (activeSimulationCard == null || activeSimulationText == null) return;
        boolean active = summary.plannedUnits > 0;
        activeSimulationCard.setVisibility(active ? View.VISIBLE : View.GONE);
        // Example: an empty label and 3 planned units give "Simulating a saved plan (-3 units)"; a
        // single unit gives "(-1 unit)".
        activeSimulationText.setText(active ? "Simulating " + (summary.label.isEmpty() ? "a saved plan" : summary.label)
                + " (-" + summary.plannedUnits + (summary.plannedUnits == 1 ? " unit)" : " units)") : "");
    }

    /**
     * Reruns the single-skip and the target calculator against the current fields.
     */
    public void recalculateSkips() {
        updateSingleSkipResult();
        updateTargetSimulation();
    }

    public void updateSkipLabels() {
        // Example: 1 gives "1 class" and 4 gives "4 classes"; the single-skip result is then
        // recomputed for the new count.
        if (skipCountText != null) skipCountText.setText(skipCount + (skipCount == 1 ? " class" : " classes"));
        updateSingleSkipResult();
    }

    /** Asks for a skip count; anything outside 1 to 100 is clamped. */
    public void showCustomSkipDialog() {
        EditText input = new EditText(requireContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(skipCount));
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle("Classes to skip")
                .setView(input)
                .setPositiveButton("OK", (dialog, which) -> {
                    try {
                        // Clamped: "250" becomes 100 and "0" becomes 1; empty or non-numeric text,
                        // or a number too large for an int, throws NumberFormatException and
                        // leaves skipCount as it was.
                        skipCount = Math.max(1, Math.min(100, Integer.parseInt(input.getText().toString().trim())));
                    } catch (NumberFormatException ignored) {
                    }
                    // Runs whether or not parsing succeeded, so the label always matches
                    // skipCount.
                    updateSkipLabels();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * The course picked in the spinner when skipCount more of its classes are missed: the
     * percentage right after, and the best it can reach by the LID attending every other class.
     * Saved plans count as missed; a lab in the FAT lab week has nothing left to skip.
     */
    public void updateSingleSkipResult() {
        // Returns without output until the views and the projection exist.
        if (courseSpinner == null || singleSkipResultText == null || projection == null) return;
        // The spinner lists the keys of remainingByCourse in the HashMap's iteration order.
        List<String> courses = new ArrayList<>(remainingByCourse.keySet());
        if (!courses.equals(spinnerCourses)) {
            spinnerCourses = courses;
            ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, courses);
            courseSpinner.setAdapter(adapter);
        }
        Object selected = courseSpinner.getSelectedItem();
        // The spinner's text is the key into projection.courses; no selection or an unknown course
        // gives null.
        SkipAdvisorEngine.SemesterProjection.CourseProjection row = selected == null ? null : projection.courses.get(selected.toString());
        // A course with no conducted classes has nothing to compute a percentage from.
        if (row == null || row.total <= 0) {
            singleSkipResultText.setText("No attendance recorded for this course yet");
            return;
        }
        String course = selected.toString();
        int remaining = remainingByCourse.getOrDefault(course, 0);
        // Both conditions must hold: the course is a lab and its projection row carries the FAT
        // lab week flag.
        if (Boolean.TRUE.equals(labByCourse.get(course)) && row.fatLabWeek) {
            singleSkipResultText.setText("\ud83d\udd12 Lab attendance is locked (FAT lab week)");
            return;
        }
        // Planned absences of the active plan count as conducted but not attended.
        int conducted = row.total + activeSummary.plannedUnitsFor(course);
        // Example: attended 30, total 38, 2 planned units and skipCount 3 make conducted 40, so
        // now is percent(30, 43).
        double now = AttendanceMath.percent(row.attended, conducted + skipCount);
        // Skips beyond the remaining classes cannot happen, so they are capped; with 10 remaining
        // and skipCount 3, skipped stays 3.
        int skipped = Math.min(skipCount, remaining);
        // Attending every other remaining class: continuing the example, percent(30 + 10 - 3, 40 +
        // 10), that is percent(37, 50).
        double atLid = AttendanceMath.percent(row.attended + remaining - skipped, conducted + remaining);
        // The warning line is appended only when the immediate percentage is under 75.
        singleSkipResultText.setText(String.format(Locale.ENGLISH, "Skip %d: %.2f%% now \u2022 %.2f%% by LID if you attend the other %d%s",
                skipCount, now, atLid, remaining - skipped, now >= 75.0 ? "" : "\n\u26a0\ufe0f Below 75%"));
    }

    /**
     * Overall attendance against the target typed in (or picked from the chips): how many more
     * classes can be skipped, or how many must be attended and whether the LID leaves enough.
     */
    public void updateTargetSimulation() {
        if (targetResultText == null || projection == null) return;
        double target;
        try {
            // A null text becomes the empty string, which fails to parse like any non-number and
            // yields the prompt.
            target = Double.parseDouble(targetInput.getText() == null ? "" : targetInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            targetResultText.setText("Enter a target percentage");
            return;
        }
        // Accepts targets above 0 up to 100.
        if (target <= 0 || target > 100) {
            targetResultText.setText("Target must be between 1 and 100");
            return;
        }
        // conducted starts at the plan's planned units, so planned absences lower the overall
        // figure.
        long attended = 0, conducted = activeSummary.plannedUnits;
        for (SkipAdvisorEngine.SemesterProjection.CourseProjection row : projection.courses.values()) {
            // Courses with no conducted classes add nothing to either sum.
            if (row.total <= 0) continue;
            attended += row.attended;
            conducted += row.total;
        }
        // Guards the percentage against a zero denominator when nothing is recorded and no plan is
        // active.
        if (conducted <= 0) {
            targetResultText.setText("No attendance recorded yet");
            return;
        }
        double current = AttendanceMath.percent(attended, conducted);
        // At or above the target the answer is how many more classes can be missed; below it, how
        // many must be attended.
        if (AttendanceMath.meetsThreshold(attended, conducted, target)) {
            long skippable = AttendanceMath.maxSkippable(attended, conducted, target);
            targetResultText.setText(String.format(Locale.ENGLISH, "%.2f%% now: you can skip %d more %s and stay at %.0f%%",
                    current, skippable, skippable == 1 ? "class" : "classes", target));
            return;
        }
        long needed = AttendanceMath.classesNeeded(attended, conducted, target);
        // A negative count or one larger than totalRemainingClasses means the target is out of
        // reach; example: 12 needed with 8 left gives the cannot-be-reached message.
        if (needed < 0 || needed > totalRemainingClasses) {
            targetResultText.setText(String.format(Locale.ENGLISH, "%.2f%% now: %.0f%% cannot be reached by the LID (%d classes left)",
                    current, target, totalRemainingClasses));
        } else {
            targetResultText.setText(String.format(Locale.ENGLISH, "%.2f%% now: attend the next %d %s to reach %.0f%%",
                    current, needed, needed == 1 ? "class" : "classes", target));
        }
    }

    public void updateSkipCountLabels() {
        updateSkipLabels();
    }

    /** The date picker for the start or end field: sets the range date, its picker millis and the text. */
    public void showDatePicker(TextInputEditText target) {
        MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker().setTitleText("Select date").build();
        // Two listeners run on OK: DatePickerListener sets the range date and the field text, the
        // lambda below keeps the raw millis.
        picker.addOnPositiveButtonClickListener(new DatePickerListener(this, target));
        picker.addOnPositiveButtonClickListener(selection -> {
            // Any field other than the start field is treated as the end; the selection is the
            // picked day's UTC midnight in millis, which is why loadSchedule converts it in UTC.
            if (target == startDateInput) rangeStartMillis = selection;
            else rangeEndMillis = selection;
        });
        picker.show(getParentFragmentManager(), "DATE_PICKER");
    }

    /**
     * The classes of the picked range: one TimetableSnapshot per day (the stored timetable's
     * entries of that weekday, each with its course code and type, and whether the day is past the
     * lab lock), which SyncResultHandler.apply counts per slot (labs twice, locked labs left out,
     * only the first class of a day with "one leave per day"); Dispatcher kind 9 then builds the
     * preview. The range's sessions from the planner are kept for the save
     * (AttendanceClickListener kind 3), as in loadLeaveSimulation.
     */
    public void loadSchedule() {
        Context context = requireContext().getApplicationContext();
        AppDatabase database = AppDatabase.getInstance(context);
        // Both millis must be set, since unboxing null throws; converting in UTC gives back the
        // picked day. If from is after to, the day loop runs zero times.
        LocalDate from = Instant.ofEpochMilli(rangeStartMillis).atZone(ZoneOffset.UTC).toLocalDate();
        LocalDate to = Instant.ofEpochMilli(rangeEndMillis).atZone(ZoneOffset.UTC).toLocalDate();
        // Read on the main thread before the work moves off it.
        boolean onePerDay = oneLeavePerDayChip != null && oneLeavePerDayChip.isChecked();
        // The lab lock: from the LID/FAT callbacks, else the FAT lab week of the loaded projection.
        Long lock = lockDateMillis != null ? lockDateMillis
                : projection != null && projection.weekStart != null ? (Long) projection.weekStart.getTime() : null;
        subscriptions.add(Single.fromCallable(() -> {
                    List<Timetable> rows = (List<Timetable>) database.timetableDao().getAll().blockingGet();
                    // Sorting by start-time text puts each day's entries in time order, which
                    // counting only the first class of a day relies on; a null start time sorts as
                    // the text "null".
                    rows.sort((a, b) -> String.valueOf(a.startTime).compareTo(String.valueOf(b.startTime)));
                    // Course lookups are cached per slot, so each slot queries the database once
                    // per load rather than once per day.
                    HashMap<Integer, Course.AllData> courses = new HashMap<>();
                    ArrayList<TimetableSnapshot> days = new ArrayList<>();
                    for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
                        ArrayList<Timetable.AllData> entries = new ArrayList<>();
                        for (Timetable row : rows) {
                            Integer slot = slotOn(row, day.getDayOfWeek());
                            if (slot == null) continue;
                            if (!courses.containsKey(slot)) {
                                // A failed lookup yields an empty Course.AllData, so the entry
                                // gets null code, title and type instead of failing the whole
                                // load.
                                courses.put(slot, (Course.AllData) database.coursesDao().getCourseDataBySlot(slot)
                                        .onErrorReturnItem(new Course.AllData()).blockingGet());
                            }
                            Timetable.AllData entry = new Timetable.AllData();
                            entry.slotId = slot;
                            entry.startTime = row.startTime;
                            entry.endTime = row.endTime;
                            entry.courseCode = courses.get(slot).courseCode;
                            entry.courseTitle = courses.get(slot).courseTitle;
                            entry.courseType = courses.get(slot).courseType;
                            entries.add(entry);
                        }
                        long dayMillis = day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
                        days.add(new TimetableSnapshot(entries, lock != null && dayMillis >= lock));
                    }
                    // SyncResultHandler receives the day snapshots as an Object array and returns
                    // an array whose entries 0 and 1 are passed on unchanged.
                    Object[] counts = (Object[]) new SyncResultHandler(this, onePerDay).apply(days.toArray());
                    CourseData data = new SnapshotManager(context).computeState();
                    ScheduleCalculator calculator = new ScheduleCalculator(data, new ScheduleOverrideRepository(context)
                            .loadOverrides(new SnapshotManager.ScopeKey(data.account, data.semester)));
                    List<ScheduleCalculator.ScheduledClass> sessions = new ArrayList<>();
                    HashSet<LocalDate> seen = new HashSet<>();
                    // The same one-per-date filter as in loadLeaveSimulation.
                    for (ScheduleCalculator.ScheduledClass session : calculator.classesBetween(from, to, true)) {
                        if (!onePerDay || seen.add(session.date)) sessions.add(session);
                    }
                    // Result layout for Dispatcher kind 9: the two SyncResultHandler entries, the
                    // course state and the kept sessions.
                    return new Object[]{counts[0], counts[1], data, sessions};
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(result -> {
                    // Applied on the main thread before Dispatcher kind 9 runs, so the preview and
                    // a later save see the new range and sessions.
                    rangeStart = from;
                    rangeEnd = to;
                    planner = (CourseData) result[2];
                    selectedDates.clear();
                    selectedDates.addAll((List<ScheduleCalculator.ScheduledClass>) result[3]);
                })
                .subscribe(new Dispatcher(9, this, database), new AttendanceCallback(this, 5)));
    }

    /** A lab by the projection's flag for the course code, else by the course type. */
    public boolean isLabCourse(String courseCode, String courseType) {
        // An explicit flag wins, even false; without one, a course type containing "lab" in any
        // case counts, so "Embedded Lab" is a lab and a null type is not.
        Boolean lab = courseCode == null ? null : labCourseFlags.get(courseCode);
        return lab != null ? lab : courseType != null && courseType.toLowerCase(Locale.ROOT).contains("lab");
    }

    /** The slot id a timetable row holds on that day, or null. */
    public static Integer slotOn(Timetable row, DayOfWeek day) {
        // default covers SUNDAY, the only day left; a null result means the row has no class that
        // day.
        switch (day) {
            case MONDAY: return row.monday;
            case TUESDAY: return row.tuesday;
            case WEDNESDAY: return row.wednesday;
            case THURSDAY: return row.thursday;
            case FRIDAY: return row.friday;
            case SATURDAY: return row.saturday;
            default: return row.sunday;
        }
    }
}
