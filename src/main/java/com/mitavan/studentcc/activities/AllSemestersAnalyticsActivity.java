/*
 * Builds a dashboard of attendance and marks across semesters and starts a sync of all semesters.
 * Each refresh runs MultiSemesterRepository.buildAnalytics on a one-thread executor and posts the
 * result to the main thread. There, showAnalytics restyles the summary cards and the graph, and
 * rebuilds the per-semester card list from scratch. A sync starts from the toolbar or banner
 * button. While it runs, an inner receiver turns progress broadcasts into progress-bar animations
 * and status text, and the task's callbacks post result runnables back to the main thread.
 * onDestroy unregisters the receiver, cancels the task and the animator, and shuts down the
 * executor.
 */
package com.mitavan.studentcc.activities;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;


import app.listeners.ActivityClickListener;
import app.listeners.AnimatedTextUpdater;
import app.listeners.DispatchingClickListener;
import app.listeners.ProgressAnimationStarter;
import app.listeners.SyncResultRunnable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.mitavan.studentcc.helpers.MultiSemesterRepository;
import com.mitavan.studentcc.helpers.SemesterSyncTask;
import com.mitavan.studentcc.models.AllSemestersAnalytics;
import com.mitavan.studentcc.models.SemesterSummary;
import com.mitavan.studentcc.widgets.SemesterAnalyticsGraphView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tk.fenrenix.vtopchennai.R;

/**
 * Dashboard showing aggregated attendance and marks across all synced semesters,
 * with a per-semester breakdown, a graph and a "Sync All" action.
 */
public class AllSemestersAnalyticsActivity extends AppCompatActivity {

    /**
     * Created in onCreate and read only inside refreshDisplay's executor task, so analytics are
     * never built on the main thread.
     */
    public MultiSemesterRepository repository;

    // Toolbar state
    public ImageButton backButton;
    public MaterialButton syncButton;
    public TextView subtitleView;

    // Syncing progress Bar
    public LinearProgressIndicator syncProgress;

    // Status trackers cards
    public TextView overallAttendanceView;
    public TextView attendanceBadge;
    public TextView attendanceClassesView;
    public ProgressBar attendanceProgress;

    public TextView averageMarksView;
    public TextView marksBadge;
    public TextView semestersCountView;
    public ProgressBar marksProgress;

    // Lowest attendance semester
    public View lowestSemCard;
    public TextView highestSemInfoView;
    public TextView lowestSemNameView;
    public TextView lowestSemPercentView;

    // Best / Worst Subject Cards
    public TextView highestSubjectScoreView;
    public TextView highestSubjectNameView;
    public TextView highestSubjectCodeView;

    public TextView lowestSubjectScoreView;
    public TextView lowestSubjectNameView;
    public TextView lowestSubjectSemView;

    // Graph view renderer
    public SemesterAnalyticsGraphView graphView;

    // Semester breakdown accordion panel
    public LinearLayout semesterCardsContainer;

    // Big sync button card layout (hidden once more than one semester is synced)
    public View syncBanner;
    public MaterialButton syncAllButtonLarge;
    public TextView syncStatusView;

    /**
     * Zero, used both as the first list index and as the integer argument handed to several helper
     * listeners and runnables.
     */
    public static final int zeroValue = 0;

    // Execution Helpers
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Work from the executor and from the sync callbacks reaches the views through this handler,
     * which is bound to the main looper. The executor above has a single thread, so queued
     * refreshes build one at a time in submission order.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps the current sync so that startSync and onDestroy can cancel it; each startSync
     * replaces it.
     */
    public SemesterSyncTask syncTask;
    public ValueAnimator animator;

    /**
     * Set to true at the start of startSync so that a second call returns at once.
     */
    public boolean isSyncing = false;
    /**
     * One instance, created with the activity, so the object unregistered in onDestroy is the same
     * one registered in onCreate.
     */
    public final SyncProgressReceiver syncReceiver = new SyncProgressReceiver();

    /**
     * Turns progress broadcasts into a progress-bar animation and a "Syncing current of total"
     * status line.
     */
    private class SyncProgressReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The intent filter already limits the action, but this check also drops null intents
            // and any other action handed to the receiver.
            if (intent == null || !"com.mitavan.studentcc.ALL_SEMESTERS_SYNC_PROGRESS".equals(intent.getAction())) return;
            int current = intent.getIntExtra("current", 0);
            // A missing total defaults to 1. The percentage is current * 100 / total, truncated to
            // int: 2 of 5 gives 40. A total of zero or less skips the division and uses 25.
            int total = intent.getIntExtra("total", 1);
            String semName = intent.getStringExtra("semName");

            // Calculate progress values
            int percent = total > 0 ? (int) (current * 100.0F / total) : 25;
            // Only the bar animation is posted through mainHandler, with a 300 ms duration; the
            // status text below is set directly in onReceive.
            AllSemestersAnalyticsActivity parent = AllSemestersAnalyticsActivity.this;

            // Animate the sync progress bar
            mainHandler.post(new ProgressAnimationStarter(parent, percent, 300L));

            // Update status text view
            if (parent.syncStatusView != null) {
                // Shown here as well, so the progress text appears even if setSyncingState has
                // hidden the view.
                parent.syncStatusView.setVisibility(View.VISIBLE);
                // A missing semName leaves the message ending in a colon, e.g. "Syncing 2 of 5: ".
                String statusMsg = "Syncing " + current + " of " + total + ": " + (semName != null ? semName : "");
                parent.syncStatusView.setText(statusMsg);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_all_semesters_analytics);

        // Created before refreshDisplay is queued, because the executor task reads it.
        repository = new MultiSemesterRepository(this);

        // Map toolbar layout blocks
        backButton = findViewById(R.id.btn_back_analytics);
        syncButton = findViewById(R.id.btn_toolbar_sync);
        subtitleView = findViewById(R.id.text_toolbar_subtitle);

        // Syncing progress state
        syncProgress = findViewById(R.id.progress_sync_all_semesters);

        // Status hub tiles
        overallAttendanceView = findViewById(R.id.text_overall_attendance);
        attendanceBadge = findViewById(R.id.text_overall_att_badge);
        attendanceClassesView = findViewById(R.id.text_attendance_classes);
        attendanceProgress = findViewById(R.id.progress_overall_attendance);

        averageMarksView = findViewById(R.id.text_average_marks);
        marksBadge = findViewById(R.id.text_overall_marks_badge);
        semestersCountView = findViewById(R.id.text_semesters_count);
        marksProgress = findViewById(R.id.progress_average_marks);

        // Lowest sem card
        lowestSemCard = findViewById(R.id.card_lowest_sem);
        highestSemInfoView = findViewById(R.id.text_highest_sem_info);
        lowestSemNameView = findViewById(R.id.text_lowest_sem_name);
        lowestSemPercentView = findViewById(R.id.text_lowest_sem_pct);

        // Best/Worst Subject Grids
        highestSubjectScoreView = findViewById(R.id.text_highest_subject_score);
        highestSubjectNameView = findViewById(R.id.text_highest_subject_name);
        highestSubjectCodeView = findViewById(R.id.text_highest_subject_sem);

        lowestSubjectScoreView = findViewById(R.id.text_lowest_subject_score);
        lowestSubjectNameView = findViewById(R.id.text_lowest_subject_name);
        lowestSubjectSemView = findViewById(R.id.text_lowest_subject_sem);

        // Graph renderer
        graphView = findViewById(R.id.graph_view_analytics);

        // Semester breakdown cards parent container
        semesterCardsContainer = findViewById(R.id.container_semester_cards);

        // Sync banner and its controls
        syncBanner = findViewById(R.id.card_sync_banner);
        syncAllButtonLarge = findViewById(R.id.btn_sync_all_semesters);
        syncStatusView = findViewById(R.id.text_sync_status);

        // Wire up click listeners
        backButton.setOnClickListener(new ActivityClickListener(this, zeroValue));
        syncButton.setOnClickListener(new ActivityClickListener(this, 1));
        // The banner button is null-checked because it may be absent from the layout; the back and
        // toolbar buttons are not checked. The three listeners get the distinct integers 0, 1 and
        // 2.
        if (syncAllButtonLarge != null) {
            syncAllButtonLarge.setOnClickListener(new ActivityClickListener(this, 2));
        }

        // Chip Group on graph toggler
        com.google.android.material.chip.ChipGroup chipGroup = findViewById(R.id.chip_group_graph_mode);
        if (chipGroup != null) {
            // The attendance chip maps to mode 1 and the marks chip to mode 2. Any other
            // selection, including none, maps to 0. If both chips were checked, attendance would
            // win because it is tested first.
            chipGroup.setOnCheckedStateChangeListener((group, checkedIds) -> graphView.setMode(checkedIds.contains(R.id.chip_mode_att) ? 1 : checkedIds.contains(R.id.chip_mode_marks) ? 2 : 0));
        }

        // onResume queues another refresh right after this one, so the first launch builds
        // analytics twice. That is harmless because showAnalytics clears the card container before
        // rebuilding it.
        refreshDisplay();

        IntentFilter filter = new IntentFilter("com.mitavan.studentcc.ALL_SEMESTERS_SYNC_PROGRESS");
        // Registered after all view lookups, so onReceive always finds syncStatusView already
        // assigned.
        ContextCompat.registerReceiver(this, syncReceiver, filter, 4);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; the exception is swallowed
        // so the cleanup below still runs.
        try {
            unregisterReceiver(syncReceiver);
        } catch (Exception ignored) {}
        if (animator != null) {
            animator.cancel();
        }
        // Cancelling is wrapped so that a failing cancel cannot stop the executor shutdown after
        // it.
        if (syncTask != null) {
            try {
                syncTask.cancel();
            } catch (Exception ignored) {}
        }
        // shutdown refuses new tasks but lets an already queued analytics build finish.
        executor.shutdown();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebuilds on every return to the screen, so data changed while the activity was in the
        // background is shown.
        refreshDisplay();
    }

    /**
     * Queries repository metrics and completely re-styles the interactive cards.
     */
    public final void refreshDisplay() {
        // Analytics are built on the executor, off the main thread, because they read the
        // database; the cards are styled back on the main thread.
        executor.execute(() -> {
            AllSemestersAnalytics analytics = repository.buildAnalytics();
            // The views may only be touched on the main thread, so the finished analytics are
            // handed back through mainHandler.
            mainHandler.post(() -> showAnalytics(analytics));
        });
    }

    /**
     * Runs on the main thread. It expects a non-null analytics object whose semesterSummaries list
     * is non-null, since size() is called on it without a check.
     */
    public final void showAnalytics(AllSemestersAnalytics analytics) {

        // 1. Attendance Tracker
        float attPercent = analytics.overallAttendancePercentage;
        if (overallAttendanceView != null) {
            // Counts the attendance text up from 0 to the real value as a float over 700 ms; the
            // updater is given mode 0.
            ValueAnimator attAnimator = ValueAnimator.ofFloat(0f, attPercent);
            attAnimator.setDuration(700);
            attAnimator.addUpdateListener(new AnimatedTextUpdater(overallAttendanceView, zeroValue));
            attAnimator.start();
        }
        attendanceClassesView.setText(analytics.totalAttendedClasses + " of " + analytics.totalConductedClasses + " classes attended");
        // Rounds and clamps to 0..100 for the bar: 80.4 becomes 80, and 102.6 rounds to 103 and is
        // clamped to 100.
        int clampedAtt = Math.min(100, Math.max(0, Math.round(attPercent)));
        attendanceProgress.setProgress(clampedAtt);
        // Uses the unrounded percentage: 85 and above gives "Safe Criteria", 75 up to 85 gives
        // "Eligible", and below 75 gives "Short Attendance". For example, 80.4 is "Eligible".
        if (attPercent >= 85f) {
            attendanceBadge.setText("Safe Criteria");
            attendanceBadge.setTextColor(0xFF10B981);
        } else if (attPercent >= 75f) {
            attendanceBadge.setText("Eligible");
            attendanceBadge.setTextColor(0xFF38BDF8);
        } else {
            attendanceBadge.setText("Short Attendance");
            attendanceBadge.setTextColor(0xFFF43F5E);
        }

        // 2. Average Marks Tracker
        float avgMarks = analytics.overallAverageMarks;
        // An average of zero or less means no marks are available, so the else branch shows
        // placeholders instead of a 0% score.
        if (avgMarks > 0) {
            // The badge thresholds use the rounded value, so an average of 84.6 rounds to 85 and
            // is labelled "Distinction".
            int avgRounded = Math.round(avgMarks);
            if (averageMarksView != null) {
                ValueAnimator marksAnimator = ValueAnimator.ofInt(0, avgRounded);
                marksAnimator.setDuration(700);
                marksAnimator.addUpdateListener(new AnimatedTextUpdater(averageMarksView, 1));
                marksAnimator.start();
            }
            // Unlike attendance, the rounded marks value goes to the bar without clamping.
            marksProgress.setProgress(avgRounded);
            if (avgRounded >= 85) {
                marksBadge.setText("Distinction");
                marksBadge.setTextColor(0xFFA855F7);
            } else if (avgRounded >= 75) {
                marksBadge.setText("Strong");
                marksBadge.setTextColor(0xFF38BDF8);
            } else {
                marksBadge.setText("Graded");
                marksBadge.setTextColor(0xFFF59E0B);
            }
        } else {
            averageMarksView.setText("--");
            marksProgress.setProgress(0);
            marksBadge.setText("Pending");
            marksBadge.setTextColor(0xFF94a3b8);
        }

        // 3. Count Analyzed Semesters & Progress subtitle
        int totalSems = analytics.semesterSummaries.size();
        // One semester shows its name (or "1 Semester" if the name is empty) and keeps the sync
        // banner visible. Two or more show a count and hide the banner. Zero shows "Ready to Sync"
        // with the banner visible.
        if (totalSems == 1) {
            String semName = analytics.semesterSummaries.get(zeroValue).semesterName;
            semestersCountView.setText(semName != null && !semName.isEmpty() ? semName : "1 Semester");
            subtitleView.setText("1 Semester Analyzed");
            if (syncBanner != null) syncBanner.setVisibility(View.VISIBLE);
        } else if (totalSems > 1) {
            semestersCountView.setText(totalSems + " Semesters Analyzed");
            subtitleView.setText(totalSems + " Semesters Analyzed");
            if (syncBanner != null) syncBanner.setVisibility(View.GONE);
        } else {
            semestersCountView.setText("No Semesters Synced");
            subtitleView.setText("Ready to Sync");
            if (syncBanner != null) syncBanner.setVisibility(View.VISIBLE);
        }

        // Lowest Attendance Sem UI update
        if (totalSems > 1 && analytics.lowestAttendancePercentage > 0) {
            if (lowestSemCard != null) lowestSemCard.setVisibility(View.VISIBLE);
            lowestSemNameView.setText(analytics.lowestAttendanceSemesterName);
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, so
            // 72.5 prints as "(72.50%)".
            lowestSemPercentView.setText("(" + String.format(java.util.Locale.ENGLISH, "%.2f%%", analytics.lowestAttendancePercentage) + ")");
            highestSemInfoView.setText(analytics.highestAttendanceSemesterName + " (" + String.format(java.util.Locale.ENGLISH, "%.2f%%", analytics.highestAttendancePercentage) + ")");
        } else {
            if (lowestSemCard != null) lowestSemCard.setVisibility(View.GONE);
        }

        // 4. Best Subject across all semesters
        if (analytics.highestSubjectScore > 0) {
            highestSubjectScoreView.setText(Math.round(analytics.highestSubjectScore) + "%");
            String subLabel = analytics.highestSubjectCode;
            // The name is appended only when it is non-empty and differs from the code ignoring
            // case. Code "CSE1001" with name "cse1001" shows just "CSE1001"; with a real title it
            // shows "CSE1001 - Title".
            if (!analytics.highestSubjectName.isEmpty() && !analytics.highestSubjectName.equalsIgnoreCase(analytics.highestSubjectCode)) {
                subLabel += " - " + analytics.highestSubjectName;
            }
            highestSubjectNameView.setText(subLabel);
            highestSubjectCodeView.setText(analytics.highestSubjectSemester);
        } else {
            highestSubjectScoreView.setText("--");
            highestSubjectNameView.setText("Evaluations in progress");
            highestSubjectCodeView.setText("");
        }

        // 5. Lowest Subject across all semesters
        if (analytics.lowestSubjectScore > 0 && analytics.lowestSubjectScore < 9000) {
            lowestSubjectScoreView.setText(Math.round(analytics.lowestSubjectScore) + "%");
            String lowSubLabel = analytics.lowestSubjectCode;
            if (!analytics.lowestSubjectName.isEmpty() && !analytics.lowestSubjectName.equalsIgnoreCase(analytics.lowestSubjectCode)) {
                lowSubLabel += " - " + analytics.lowestSubjectName;
            }
            lowestSubjectNameView.setText(lowSubLabel);
            lowestSubjectSemView.setText(analytics.lowestSubjectSemester);
        } else {
            lowestSubjectScoreView.setText("--");
            lowestSubjectNameView.setText("All subjects evaluated");
            lowestSubjectSemView.setText("");
        }

        // 6. Pass data to the graph view
        graphView.setData(analytics.semesterSummaries);

        // 7. Populate dynamic Semester Breakdown Accordions!
        List<SemesterSummary> summaries = analytics.semesterSummaries;
        // Cleared first so that repeated refreshes replace the cards instead of adding a second
        // copy.
        semesterCardsContainer.removeAllViews();
        if (summaries != null && !summaries.isEmpty()) {
            android.view.LayoutInflater inflater = LayoutInflater.from(this);
            for (SemesterSummary summary : summaries) {
                // Inflated with the container as parent so the row gets its layout parameters, but
                // not attached; it is added explicitly at the end of the loop.
                android.view.View itemView = inflater.inflate(R.layout.item_semester_breakdown, semesterCardsContainer, false);

                TextView nameView = itemView.findViewById(R.id.text_sem_breakdown_name);
                TextView badgeView = itemView.findViewById(R.id.text_sem_breakdown_badge);
                TextView classesView = itemView.findViewById(R.id.text_sem_breakdown_classes);
                TextView marksView = itemView.findViewById(R.id.text_sem_breakdown_marks);
                TextView topSubView = itemView.findViewById(R.id.text_sem_breakdown_top_sub);
                TextView btnToggle = itemView.findViewById(R.id.btn_toggle_expand);
                LinearLayout subContainer = itemView.findViewById(R.id.container_sub_list);

                // Binding values
                nameView.setText(summary.semesterName != null ? summary.semesterName : "Semester");

                // With class data, the badge shows the percentage to two decimals using the same
                // 85/75 colour thresholds as the overall badge. Without class data it falls back
                // to GPA text.
                if (summary.totalClasses > 0) {
                    badgeView.setText(String.format(java.util.Locale.ENGLISH, "%.2f%%", summary.attendancePercentage));
                    if (summary.attendancePercentage >= 85f) {
                        badgeView.setTextColor(0xFF10B981);
                    } else if (summary.attendancePercentage >= 75f) {
                        badgeView.setTextColor(0xFF38BDF8);
                    } else {
                        badgeView.setTextColor(0xFFF43F5E);
                    }
                    classesView.setText(summary.attendedClasses + " / " + summary.totalClasses + " classes");
                } else {
                    // No attendance data: fall back to GPA / course count
                    badgeView.setText(summary.gpa != null && !summary.gpa.isEmpty() ? summary.gpa + " GPA" : "Done");
                    badgeView.setTextColor(0xFF10B981);
                    // Tries the GPA first, then the course count, then the word "Completed". For
                    // example, an empty GPA with 6 courses gives "6 courses completed".
                    classesView.setText(summary.gpa != null && !summary.gpa.isEmpty() ? "Semester GPA: " + summary.gpa : (summary.courseCount > 0 ? summary.courseCount + " courses completed" : "Completed"));
                }

                // Marks column
                String marksValue = summary.averageMarksPercentage > 0 ? (Math.round(summary.averageMarksPercentage) + "%") : (summary.gpa != null ? ("GPA " + summary.gpa) : "In Progress");
                // A positive average shows as a rounded percent. Otherwise any non-null gpa gives
                // "GPA " plus its value, and a null gpa gives "In Progress".
                marksView.setText(marksValue);

                // Shows the best subject as a rounded score plus its code, e.g. 91.4 becomes "91%
                // (code)". A score of zero or less shows "--".
                topSubView.setText(summary.highestSubjectScore > 0 ? (Math.round(summary.highestSubjectScore) + "% (" + summary.highestSubjectCode + ")") : "--");

                // Build Subject row cards inside list
                if (summary.subjects != null && !summary.subjects.isEmpty()) {
                    // Empties the freshly inflated course list so it holds only the subject rows
                    // added below.
                    subContainer.removeAllViews();
                    for (SemesterSummary.SubjectStat stat : summary.subjects) {
                        android.view.View subView = inflater.inflate(R.layout.item_semester_subject_row, subContainer, false);

                        TextView codeTv = subView.findViewById(R.id.text_subject_code);
                        TextView titleTv = subView.findViewById(R.id.text_subject_title);
                        TextView attBadgeTv = subView.findViewById(R.id.text_subject_att_badge);
                        TextView classesTv = subView.findViewById(R.id.text_subject_classes);
                        TextView marksBadgeTv = subView.findViewById(R.id.text_subject_marks_badge);

                        codeTv.setText(stat.courseCode != null && !stat.courseCode.isEmpty() ? stat.courseCode : "COURSE");
                        // The title falls back to the code view's final text, so a course with
                        // neither code nor title shows "COURSE" twice.
                        titleTv.setText(stat.courseTitle != null && !stat.courseTitle.isEmpty() ? stat.courseTitle : codeTv.getText().toString());

                        // Attendance is shown if either count is positive, so 0 of 0 falls through
                        // to the grade or credits fallback.
                        if (stat.total > 0 || stat.attended > 0) {
                            attBadgeTv.setText(String.format(java.util.Locale.ENGLISH, "%.2f%%", stat.attendancePercentage));
                            if (stat.attendancePercentage >= 85f) {
                                attBadgeTv.setTextColor(0xFF10B981);
                            } else if (stat.attendancePercentage >= 75f) {
                                attBadgeTv.setTextColor(0xFF38BDF8);
                            } else {
                                attBadgeTv.setTextColor(0xFFF43F5E);
                            }
                            classesTv.setText("Attended " + stat.attended + " of " + stat.total + " classes");
                        } else {
                            // With no attendance, the grade is shown if present, otherwise
                            // "Passed"; both use the same colour.
                            attBadgeTv.setText(stat.grade != null && !stat.grade.isEmpty() ? ("Grade " + stat.grade) : "Passed");
                            attBadgeTv.setTextColor(0xFF10B981);
                            classesTv.setText(stat.credits > 0 ? ("Credits: " + stat.credits) : "Completed Course");
                        }

                        // The marks badge is hidden entirely when the subject has no positive
                        // marks percentage.
                        if (stat.marksPercentage > 0) {
                            marksBadgeTv.setText("Marks: " + Math.round(stat.marksPercentage) + "%");
                            marksBadgeTv.setVisibility(View.VISIBLE);
                        } else {
                            marksBadgeTv.setVisibility(View.GONE);
                        }

                        subContainer.addView(subView);
                    }
                    
                    // Show expand/collapse toggle
                    btnToggle.setVisibility(View.VISIBLE);
                    // The label carries the number of courses, e.g. "View Courses (6) ▼" for six
                    // subjects.
                    btnToggle.setText("View Courses (" + summary.subjects.size() + ") ▼");
                    // The listener receives the course list, the toggle itself and the summary, so
                    // it can work on this one card.
                    btnToggle.setOnClickListener(new DispatchingClickListener(subContainer, btnToggle, summary, zeroValue));
                } else {
                    btnToggle.setVisibility(View.GONE);
                }

                // Each card is added only after all its rows are bound, so the cards appear in the
                // same order as the summaries.
                semesterCardsContainer.addView(itemView);
            }
        }
    }

    /**
     * Enables or disables the sync controls and shows the sync progress and status text.
     */
    public final void setSyncingState(String message, boolean active) {
        // Both sync buttons are disabled while a sync is active, so it cannot be started again
        // from the UI.
        syncButton.setEnabled(!active);
        if (syncAllButtonLarge != null) {
            syncAllButtonLarge.setEnabled(!active);
        }
        if (active) {
            syncProgress.setVisibility(View.VISIBLE);
            if (syncStatusView != null) {
                syncStatusView.setVisibility(View.VISIBLE);
                // A null message keeps whatever status text was already shown.
                if (message != null) {
                    syncStatusView.setText(message);
                }
            }
            syncButton.setText("Syncing...");
        } else {
            syncProgress.setVisibility(View.GONE);
            if (syncStatusView != null) {
                syncStatusView.setVisibility(View.GONE);
            }
            // Hides the progress bar and the status line, and restores the toolbar label.
            syncButton.setText("Sync All");
        }
    }

    /**
     * Starts syncing all semesters unless a sync is already running.
     */
    public final void startSync() {
        // The guard and the flag are set before any other work, so a second tap during a sync does
        // nothing.
        if (isSyncing) return;
        isSyncing = true;
        setSyncingState("Connecting to VTOP and syncing all semesters...", true);

        // Starts the bar at 25 with a slower 800 ms animation before any progress broadcast
        // arrives.
        mainHandler.post(new ProgressAnimationStarter(this, 25, 800L));

        // Any earlier task is cancelled before it is replaced, and failures while cancelling are
        // ignored.
        if (syncTask != null) {
            try {
                syncTask.cancel();
            } catch (Exception ignored) {}
        }

        // The callbacks post SyncResultRunnable with 0 on error and 1 on completion. Both go
        // through mainHandler, so the result runs on the main thread whichever thread calls back.
        syncTask = new SemesterSyncTask(this, new SemesterSyncTask.SessionCallback() {
            @Override
            public final void onError() {
                mainHandler.post(new SyncResultRunnable(AllSemestersAnalyticsActivity.this, zeroValue));
            }

            // Captcha results are ignored on this screen.
            @Override
            public final void onCaptchaResult(boolean isCaptchaError) {
            }

            @Override
            public final void onComplete() {
                mainHandler.post(new SyncResultRunnable(AllSemestersAnalyticsActivity.this, 1));
            }
        });
        // configure is called before start, with both flags set to true.
        syncTask.configure(true, true);
        syncTask.start();
    }
}
