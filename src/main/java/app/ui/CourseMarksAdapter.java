/*
 * Shows the courses of one load as expandable accordion rows: a header with the course's weighted
 * marks, its assessment and unread counts, and an optional combined total and grade; when
 * expanded, a nested list of its assessments and two statistics panels. setData rebuilds the rows
 * and the lookup maps that every bind reads. onBindViewHolder fills the header texts and then
 * calls CourseViewHolder.bind, which reads those texts back for accessibility. For expanded rows,
 * bind derives pass or fail statuses from the course's marks and the marks of one lab with the
 * same normalized code and semester. Both panels are reset on every bind and on recycle before
 * being filled for the current row.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import android.view.LayoutInflater;

import app.grades.OwnerProvider;
import app.listeners.DispatchingClickListener;
import app.statistics.GradePredictionCard;
import app.statistics.CyrerioStatsCard;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.mitavan.studentcc.helpers.GradeCalculator;
import com.mitavan.studentcc.helpers.GradeUtils;
import com.mitavan.studentcc.helpers.MarkAggregator;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.CumulativeMark;
import com.mitavan.studentcc.models.Mark;
import consent.SharingManager;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import ui.attendance.StatisticsCard;
import ui.attendance.StatisticsResultConsumer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import tk.fenrenix.vtopchennai.R;

/**
 * Every row uses CourseViewHolder, and the casts in onBindViewHolder and onViewRecycled depend on
 * onCreateViewHolder returning only that type.
 */
public final class CourseMarksAdapter extends RecyclerView.Adapter {
    /**
     * Holds CourseCmpRow objects in display order, so an index here is an adapter position;
     * setData replaces the whole list.
     */
    public final ArrayList items = new ArrayList();
    /**
     * Every course of the latest load, labs and projects included, searched when a theory course
     * is paired with its lab.
     */
    public final ArrayList allCourses = new ArrayList();
    /**
     * Maps a course id to that course's marks in input order; the status helpers read any course's
     * marks from here, including a paired lab's, not only the bound row's list.
     */
    public final HashMap marksByCourseId = new HashMap();
    /**
     * Gets every CourseViewHolder this adapter inflates, added in onCreateViewHolder.
     */
    public final HashSet boundHolders = new HashSet();
    public CourseListener listener;
    /**
     * Keyed by the raw course code, unlike the lab pairing, which compares normalized codes, so
     * "CSE1001 " and "CSE1001" are different keys here.
     */
    public final HashMap cumulativeMarks = new HashMap();

    public interface CourseListener {

    }

    /**
     * Replaces the rows with one load's courses, each with its marks (matched by course id) and
     * its cumulative mark (matched by course code). A course keeps its expanded state across
     * loads.
     */
    public final void setData(List<Course.AllData> courses, List<Mark.AllData> marks, List<CumulativeMark> cumulative) {
        // The expanded ids must be collected before items is cleared; a row whose course has no id
        // can't be carried over.
        HashSet<Integer> expandedIds = new HashSet<>();
        for (Object item : items) {
            CourseCmpRow row = (CourseCmpRow) item;
            if (row.expanded && row.course.courseId != null) {
                expandedIds.add(row.course.courseId);
            }
        }
        items.clear();
        allCourses.clear();
        marksByCourseId.clear();
        cumulativeMarks.clear();
        // Marks are grouped by courseId and keep their input order within each group.
        for (Mark.AllData mark : marks) {
            ((List) marksByCourseId.computeIfAbsent(mark.courseId, k -> new ArrayList())).add(mark);
        }
        for (CumulativeMark mark : cumulative) {
            // When two cumulative marks share a course code, the later one replaces the earlier.
            cumulativeMarks.put(mark.courseCode, mark);
        }
        for (Course.AllData course : courses) {
            allCourses.add(course);
            CourseCmpRow row = new CourseCmpRow();
            row.course = course;
            // A course expanded in the previous load opens again; new courses and courses with a
            // null id start collapsed, because null is never added to expandedIds.
            row.expanded = expandedIds.contains(course.courseId);
            List courseMarks = (List) marksByCourseId.get(course.courseId);
            if (courseMarks != null) {
                // row.marks is a new list filled from the group, so the row has its own list of
                // the same mark objects.
                row.marks.addAll(courseMarks);
            }
            items.add(row);
        }
        // Any number of rows may have changed, so the whole list is redrawn; with stable ids
        // RecyclerView can match holders to rows by course id.
        notifyDataSetChanged();
    }

    /**
     * One accordion row; expanded is read by bind, and marks is the list a MarksListAdapter shows
     * directly, without copying.
     */
    public static final class CourseCmpRow {
        public Course.AllData course;
        public boolean expanded;
        public final ArrayList marks = new ArrayList();
    }

    // Course code without surrounding spaces, in upper case and without a trailing (T), (L) or (P)
    private static String normalizeCode(String code) {
        // For example "  cse1001(l) " becomes "CSE1001". The regex is anchored at the end, so
        // "CSE(T)1001" stays as it is, and other letters such as "(X)" are kept. The code must be
        // non-null; both callers check for this first.
        return code.trim().toUpperCase(Locale.ROOT).replaceAll("\\([TLP]\\)$", "");
    }

    /**
     * Returns null for a course without marks. Otherwise the marks are summarized on a basis of
     * 60, excluding what summarizeExcludingFat leaves out, and the earned weightage is returned
     * only if isEligible accepts that summary. A null result makes the callers report UNKNOWN.
     */
    private static Double internalWeightage(List marks) {
        if (marks == null) {
            return null;
        }
        MarkAggregator summary = MarkAggregator.summarizeExcludingFat(60, marks);
        return MarkAggregator.isEligible(summary, 60) ? summary.earnedWeightage : null;
    }

    /**
     * As an inner class, the holder reads the adapter's allCourses and marksByCourseId directly,
     * so its statuses follow the latest setData.
     */
    public final class CourseViewHolder extends RecyclerView.ViewHolder {
        public static final int defaultPosition = 0;
        public final CourseMarksAdapter adapter = CourseMarksAdapter.this;
        public final TextView combinedView;
        public final TextView assessmentsView;
        public final View headerView;
        public final ImageView expandIcon;
        public final RecyclerView marksRecycler;
        public final TextView unreadView;
        public final View updatedDot;
        public final TextView weightedView;
        public final CyrerioStatsCard insightsPanel;
        public final StatisticsCard statisticsPanel;
        public final LinearLayout marksContainer;
        public final LinearProgressIndicator weightedProgress;

        public CourseViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.text_course_title);
            this.codeView = (TextView) view.findViewById(R.id.text_course_code);
            this.weightedView = (TextView) view.findViewById(R.id.text_course_weighted);
            this.assessmentsView = (TextView) view.findViewById(R.id.text_course_assessments);
            this.unreadView = (TextView) view.findViewById(R.id.text_course_unread);
            this.updatedDot = view.findViewById(R.id.dot_course_updated);
            this.combinedView = (TextView) view.findViewById(R.id.text_course_combined);
            this.expandIcon = (ImageView) view.findViewById(R.id.icon_expand);
            this.marksContainer = (LinearLayout) view.findViewById(R.id.marks_container);
            this.weightedProgress = (LinearProgressIndicator) view.findViewById(R.id.progress_course_weighted);
            this.headerView = view.findViewById(R.id.course_header);
            RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler_course_marks);
            this.marksRecycler = recycler;
            recycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
            // With nested scrolling off, drag gestures on the marks list scroll the outer course
            // list.
            recycler.setNestedScrollingEnabled(false);
            // Disable item animations for the nested marks list
            recycler.setItemAnimator(null);
            // Both panels wrap views from this row's layout and live as long as the holder; every
            // bind and recycle resets them before they are refilled.
            this.insightsPanel = new CyrerioStatsCard(view.findViewById(R.id.cyrerio_insights_panel));
            this.statisticsPanel = new StatisticsCard(view.findViewById(R.id.studentcc_statistics_panel));
        }
        public final TextView titleView;
        public final TextView codeView;

        /**
         * Must run after onBindViewHolder has set the header texts, because the content
         * description below reads them back; called any earlier, it would describe the holder's
         * previous course.
         */
        public void bind(CourseCmpRow courseRow) {
            marksContainer.setVisibility(
                    courseRow.expanded ? android.view.View.VISIBLE : android.view.View.GONE);
            // The expand icon is turned 90 degrees while the row is open and left at 0 while it is
            // closed.
            expandIcon.setRotation(courseRow.expanded ? 90f : 0f);

            String state = itemView.getContext().getString(
                    courseRow.expanded ? R.string.marks_collapse_course : R.string.marks_expand_course,
                    titleView.getText());
            // The unread text is added only while unreadView is visible, which onBindViewHolder
            // allows only when the unread count is above zero.
            headerView.setContentDescription(state + ". "
                    + codeView.getText() + ". "
                    + itemView.getContext().getString(R.string.marks_weighted) + ": "
                    + weightedView.getText() + ". "
                    + assessmentsView.getText()
                    + (unreadView.getVisibility() == android.view.View.VISIBLE ? ". " + unreadView.getText() : ""));

            if (courseRow.expanded) {
                // onBindViewHolder sets the adapter to null just before calling bind, so on that
                // path each bind of an open row attaches a new MarksListAdapter over the current
                // row's marks.
                if (marksRecycler.getAdapter() == null) {
                    marksRecycler.setAdapter(new MarksListAdapter(courseRow.marks));
                }
                // The lab check and the internal status are computed once and shared by both
                // panels.
                boolean hasLabSibling = hasLabSibling(courseRow.course);
                GradeCalculator.Grade internalStatus = getInternalCyrerioStatus(courseRow.course);
                bindCyrerioPanel(courseRow, hasLabSibling, internalStatus);
                bindStatisticsPanel(courseRow, hasLabSibling, internalStatus);
            } else {
                // A collapsed row has nothing in either panel.
                insightsPanel.reset();
                statisticsPanel.reset();
            }
        }

        /**
         * True when the course type contains "embedded", or when some lab in allCourses has the
         * same normalized code and MarkAggregator.sameSemester holds for the pair. A null code on
         * either side never matches.
         */
        private boolean hasLabSibling(Course.AllData course) {
            if (course == null) {
                return false;
            }
            if (MarkAggregator.courseTypeOf(course).contains("embedded")) {
                return true;
            }
            for (Course.AllData other : (ArrayList<Course.AllData>) allCourses) {
                if (MarkAggregator.isLab(other)) {
                    String courseCode = course.courseCode;
                    String otherCode = other.courseCode;
                    if (courseCode != null && otherCode != null
                            && normalizeCode(courseCode).equals(normalizeCode(otherCode))
                            && MarkAggregator.sameSemester(course, other)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Uses the same code match as hasLabSibling, but compares the semesters with
         * GradeUtils.equalsTrimmed; used to find the single lab whose marks decide the status.
         */
        private boolean isLabCounterpart(Course.AllData course, Course.AllData other) {
            if (other == null || !MarkAggregator.isLab(other)) {
                return false;
            }
            String courseCode = course.courseCode;
            String otherCode = other.courseCode;
            return courseCode != null && otherCode != null
                    && normalizeCode(courseCode).equals(normalizeCode(otherCode))
                    && GradeUtils.equalsTrimmed(course.semesterId, other.semesterId);
        }

        /**
         * Decides a status on a basis of 60 in a fixed order. A missing score or internal
         * weightage gives UNKNOWN. A theory internal below 24 gives FAILED. More than one matching
         * lab gives UNKNOWN, and no lab gives PASSED. Only with exactly one lab do its internal
         * weightage and the theory percentage decide.
         */
        private GradeCalculator.Grade getInternalCyrerioStatus(Course.AllData course) {
            if (allCourses == null || marksByCourseId == null || course == null || course.courseId == null) {
                return GradeCalculator.Grade.UNKNOWN;
            }
            Double theoryScore = MarkAggregator.blendedTheoryScore(course, allCourses, marksByCourseId, 60);
            if (theoryScore == null) {
                return GradeCalculator.Grade.UNKNOWN;
            }
            Double theoryInternal = internalWeightage((List) marksByCourseId.get(course.courseId));
            if (theoryInternal == null) {
                return GradeCalculator.Grade.UNKNOWN;
            }
            // This check comes before the lab search, so a low theory internal fails even when the
            // lab pairing would be ambiguous.
            if (theoryInternal < 24.0) {
                return GradeCalculator.Grade.FAILED;
            }
            Course.AllData lab = null;
            for (Course.AllData other : (ArrayList<Course.AllData>) allCourses) {
                if (isLabCounterpart(course, other)) {
                    // More than one matching lab makes the pairing ambiguous
                    if (lab != null) {
                        return GradeCalculator.Grade.UNKNOWN;
                    }
                    lab = other;
                }
            }
            if (lab == null) {
                return GradeCalculator.Grade.PASSED;
            }
            Double labInternal = internalWeightage((List) marksByCourseId.get(lab.courseId));
            if (labInternal == null) {
                return GradeCalculator.Grade.UNKNOWN;
            }
            // The theory score is scaled to a percentage and rounded up. A score of 29.4 gives
            // 49.0, which stays 49 after rounding, so the result is FAILED. A score of 29.7 gives
            // 49.5, which rounds up to 50 and does not fail here.
            if (labInternal < 30.0 || Math.ceil(theoryScore * 100.0 / 60.0) < 50.0) {
                return GradeCalculator.Grade.FAILED;
            }
            // Only an unrounded percentage of at least 50 passes. A score of 30 gives 50.0 and
            // PASSED, while 29.7 gives 49.5 and falls through to UNKNOWN; any percentage strictly
            // between 49 and 50 ends here.
            if (!(theoryScore * 100.0 / 60.0 < 50.0)) {
                return GradeCalculator.Grade.PASSED;
            }
            return GradeCalculator.Grade.UNKNOWN;
        }

        /**
         * Same pattern as the internal status, but on a basis of 100. The course needs exactly one
         * mark whose title the assessment pattern finds, and that mark must reach 40 percent. If
         * there is exactly one paired lab, its summarized weightage and the final score decide the
         * result.
         */
        private GradeCalculator.Grade getFinalCyrerioStatus(Course.AllData course) {
            if (allCourses == null || marksByCourseId == null || course == null || course.courseId == null) {
                return GradeCalculator.Grade.UNKNOWN;
            }
            Double finalScore = MarkAggregator.blendedTheoryScore(course, allCourses, marksByCourseId, 100);
            if (finalScore == null) {
                return GradeCalculator.Grade.UNKNOWN;
            }
            Mark.AllData finalMark = null;
            // Null marks are skipped, and a null title is searched as an empty string.
            for (Mark.AllData mark : (List<Mark.AllData>) marksByCourseId.getOrDefault(course.courseId,
                    Collections.emptyList())) {
                if (mark == null) {
                    continue;
                }
                String title = mark.title;
                if (title == null) {
                    title = "";
                }
                if (!GradeUtils.ASSESSMENT_PATTERN.matcher(title).find()) {
                    continue;
                }
                // More than one matching assessment makes the result ambiguous
                if (finalMark != null) {
                    return GradeCalculator.Grade.UNKNOWN;
                }
                finalMark = mark;
            }
            if (finalMark == null) {
                return GradeCalculator.Grade.UNKNOWN;
            }
            Double score = finalMark.score;
            Double maxScore;
            // Uses the raw score and its maximum when a score is present; otherwise falls back to
            // the weightage pair.
            if (score != null) {
                maxScore = finalMark.maxScore;
            } else {
                score = finalMark.weightage;
                maxScore = finalMark.maxWeightage;
            }
            Double finalPercentage = GradeUtils.percentage(score, maxScore);
            if (finalPercentage == null) {
                return GradeCalculator.Grade.UNKNOWN;
            }
            // Under 40 percent fails before any lab is looked at.
            if (finalPercentage < 40.0) {
                return GradeCalculator.Grade.FAILED;
            }
            Course.AllData lab = null;
            for (Course.AllData other : (ArrayList<Course.AllData>) allCourses) {
                if (isLabCounterpart(course, other)) {
                    if (lab != null) {
                        return GradeCalculator.Grade.UNKNOWN;
                    }
                    lab = other;
                }
            }
            if (lab == null) {
                return GradeCalculator.Grade.PASSED;
            }
            // Here the lab's marks go through summarize, not internalWeightage, and finalScore is
            // already on a basis of 100. For example, with lab weightage 52: a finalScore of 49.2
            // rounds up to 50 and gives UNKNOWN, 48.6 rounds up to 49 and gives FAILED, and 50
            // gives PASSED. A lab weightage of 49.9 gives FAILED whatever the score.
            if (!(MarkAggregator.summarize((List) marksByCourseId.getOrDefault(lab.courseId,
                    Collections.emptyList())).earnedWeightage < 50.0) && !(Math.ceil(finalScore) < 50.0)) {
                return finalScore < 50.0 ? GradeCalculator.Grade.UNKNOWN : GradeCalculator.Grade.PASSED;
            }
            return GradeCalculator.Grade.FAILED;
        }

        /**
         * Fills the insights panel from the score on a basis of 60 and the shared lab flag and
         * status; the panel's own loadStats or showMessage then fills the visible content.
         */
        private void bindCyrerioPanel(CourseCmpRow courseRow, boolean hasLabSibling, GradeCalculator.Grade gradeStatus) {
            Course.AllData course = courseRow.course;
            Double score = MarkAggregator.blendedTheoryScore(course, allCourses, marksByCourseId, 60);
            // The score is rounded up, so 37.2 becomes 38.0; a missing score stays null.
            Double roundedScore = score == null ? null : Double.valueOf(Math.ceil(score.doubleValue()));
            insightsPanel.reset();
            insightsPanel.classData = course;
            insightsPanel.sampleMean = roundedScore;
            insightsPanel.hasLabSibling = hasLabSibling;
            insightsPanel.gradeStatus = gradeStatus;
            GradePredictionCard predictionCard = insightsPanel.gradePredictionCard;
            // Starts from a state where only the message text is visible, so nothing from an
            // earlier row shows through before the request or the message fills the panel.
            predictionCard.hide();
            insightsPanel.metricsView.setVisibility(android.view.View.GONE);
            insightsPanel.sampleText.setVisibility(android.view.View.GONE);
            insightsPanel.updatedText.setVisibility(android.view.View.GONE);
            insightsPanel.messageText.setVisibility(android.view.View.VISIBLE);
            // Labs are checked before projects. Neither sends a request; only a course with
            // non-blank class and semester ids asks for statistics.
            if (MarkAggregator.isLab(course)) {
                insightsPanel.showMessage(R.string.cyrerio_lab_component, false);
            } else if (MarkAggregator.isProject(course)) {
                insightsPanel.showMessage(R.string.cyrerio_project_component, false);
            } else {
                String vtopClassId = course.vtopClassId;
                String semesterId = course.semesterId;
                if (vtopClassId != null && !vtopClassId.trim().isEmpty()
                        && semesterId != null && !semesterId.trim().isEmpty()) {
                    // The pending request is stored on the panel, so the same panel that reset()
                    // clears is the one that holds it.
                    insightsPanel.loadStats(false);
                } else {
                    insightsPanel.showMessage(R.string.cyrerio_missing_class, false);
                }
            }
        }

        /**
         * Prefers the score on a basis of 100 and uses the score on a basis of 60 only when the
         * first is missing. The basis chosen sets the mean, passMark, the two labels and which
         * status drives predictionMode.
         */
        private void bindStatisticsPanel(CourseCmpRow courseRow, boolean hasLabSibling,
                GradeCalculator.Grade internalStatus) {
            Double finalScore = MarkAggregator.blendedTheoryScore(courseRow.course, allCourses, marksByCourseId, 100);
            Course.AllData course = courseRow.course;
            Double sampleMean = finalScore == null
                    ? MarkAggregator.blendedTheoryScore(course, allCourses, marksByCourseId, 60)
                    : finalScore;
            int meanBasis = finalScore != null ? 100 : 60;
            // With a final score, the status is recomputed on a basis of 100. Without one, the
            // internal status passed in is used, so a PASSED internal status with no final score
            // gives mean = score on a basis of 60, passMark 60 and predictionMode 2.
            GradeCalculator.Grade gradeStatus = finalScore != null ? getFinalCyrerioStatus(course) : internalStatus;
            statisticsPanel.reset();
            statisticsPanel.allData = course;
            statisticsPanel.mean = sampleMean;
            statisticsPanel.passMark = meanBasis;
            // FAILED maps to 3, PASSED to 2, and UNKNOWN or any other value to 1.
            statisticsPanel.predictionMode = gradeStatus == GradeCalculator.Grade.FAILED ? 3
                    : gradeStatus == GradeCalculator.Grade.PASSED ? 2 : 1;
            statisticsPanel.showAssumptions = hasLabSibling;
            View rootView = statisticsPanel.root;
            ((TextView) rootView.findViewById(R.id.text_studentcc_statistics_basis))
                    .setText(rootView.getContext().getString(meanBasis == 100
                            ? R.string.studentcc_statistics_final_basis
                            : R.string.studentcc_statistics_internal_basis));
            ((TextView) rootView.findViewById(R.id.text_studentcc_statistics_mean_label))
                    .setText(meanBasis == 100 ? R.string.studentcc_statistics_final_mean_label : R.string.cyrerio_mean_label);
            // Hides the result views so only what loadStatistics or showMessage fills will appear.
            statisticsPanel.metricsLayout.setVisibility(android.view.View.GONE);
            statisticsPanel.ninePlusText.setVisibility(android.view.View.GONE);
            statisticsPanel.sampleText.setVisibility(android.view.View.GONE);
            statisticsPanel.updatedText.setVisibility(android.view.View.GONE);
            if (MarkAggregator.isLab(course)) {
                statisticsPanel.showMessage(R.string.cyrerio_lab_component, false);
            } else if (MarkAggregator.isProject(course)) {
                statisticsPanel.showMessage(R.string.cyrerio_project_component, false);
            } else {
                String vtopClassId = course.vtopClassId;
                String semesterId = course.semesterId;
                if (vtopClassId != null && !vtopClassId.trim().isEmpty()
                        && semesterId != null && !semesterId.trim().isEmpty()) {
                    statisticsPanel.loadStatistics(false);
                    SharingManager repository = statisticsPanel.statisticsRepository;
                    // The repository's current state is stored as lastData before subscribing, so
                    // the panel holds a value before the first emission arrives.
                    statisticsPanel.lastData = repository.currentState();
                    OwnerProvider provider = new OwnerProvider(repository);
                    // defer calls the provider only when subscribed, and observeOn delivers each
                    // result to StatisticsResultConsumer on the main thread, where the panel's
                    // views may be touched.
                    Observable request = Observable.defer(provider).observeOn(AndroidSchedulers.mainThread());
                    // The state subject never fails, so errors need no handling.
                    Disposable observer = request.subscribe(new StatisticsResultConsumer(statisticsPanel, 0), error -> { });
                    // The subscription is kept on the panel, the object that bind and recycle
                    // reset, rather than on the holder.
                    statisticsPanel.predictionSubscription = observer;
                } else {
                    statisticsPanel.showMessage(R.string.cyrerio_missing_class, false);
                }
            }
        }

    }

    /**
     * The nested list of one expanded course: one two-line row per assessment (title; score,
     * weightage and class average), in bold while unread.
     */
    public static final class MarksListAdapter extends RecyclerView.Adapter<MarksListAdapter.MarkViewHolder> {
        public final List<Mark.AllData> marks;

        public MarksListAdapter(List<Mark.AllData> marks) {
            this.marks = marks;
        }

        public static final class MarkViewHolder extends RecyclerView.ViewHolder {
            public final TextView textView;

            public MarkViewHolder(TextView textView) {
                super(textView);
                this.textView = textView;
            }
        }

        /**
         * Null shows an em dash; other values get up to two decimals, so 7.0 prints "7", 12.5
         * prints "12.5" and 3.456 prints "3.46".
         */
        private static String format(Double value) {
            return value == null ? "\u2014" : new DecimalFormat("0.##").format(value);
        }

        @Override
        public MarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            // 8 dp turned into whole pixels; at density 2.625 that is 21, and the cast drops any
            // fraction.
            int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new MarkViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(MarkViewHolder holder, int position) {
            Mark.AllData mark = marks.get(position);
            // For example: "Quiz 1" on the first line, then "7 / 10 · 3.5 / 5 · avg 6.2 ·
            // Present". A missing value appears as an em dash, and a null title leaves the first
            // line empty.
            StringBuilder text = new StringBuilder(mark.title == null ? "" : mark.title).append('\n')
                    .append(format(mark.score)).append(" / ").append(format(mark.maxScore))
                    .append(" \u00b7 ").append(format(mark.weightage)).append(" / ").append(format(mark.maxWeightage));
            if (mark.average != null) {
                text.append(" \u00b7 avg ").append(format(mark.average));
            }
            // The status is added only when it isn't blank, and it is trimmed first.
            if (mark.status != null && !mark.status.trim().isEmpty()) {
                text.append(" \u00b7 ").append(mark.status.trim());
            }
            holder.textView.setText(text.toString());
            // Bold only when isRead is Boolean.FALSE; a null isRead is drawn in the normal style.
            holder.textView.setTypeface(null, Boolean.FALSE.equals(mark.isRead) ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        }

        @Override
        public int getItemCount() {
            return marks.size();
        }
    }

    /**
     * Stable ids keep a course's holder matched to it across setData calls.
     */
    public CourseMarksAdapter() {
        setHasStableIds(true);
    }

    /**
     * Needs a non-null courseId on every row, since intValue is called on it; ids should also
     * differ between rows for stable ids to mean anything.
     */
    @Override
    public long getItemId(int position) {
        return ((CourseCmpRow) items.get(position)).course.courseId.intValue();
    }

    /**
     * Inflates the accordion layout and records each new holder in boundHolders.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        CourseViewHolder courseViewHolder = new CourseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_marks_course_accordion, parent, false));
        boundHolders.add(courseViewHolder);
        return courseViewHolder;
    }

    /**
     * Resets both panels before the holder goes back to the pool, so a pooled holder keeps no
     * panel state from its last course.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        CourseViewHolder viewHolder = (CourseViewHolder) holder;
        viewHolder.insightsPanel.reset();
        viewHolder.statisticsPanel.reset();
        super.onViewRecycled(viewHolder);
    }

    /**
     * Writes the header texts first and only then calls bind, which reads them for the content
     * description; bind then handles the expanded state, the nested list and the panels.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CourseViewHolder viewHolder = (CourseViewHolder) holder;
        CourseCmpRow row = (CourseCmpRow) items.get(position);
        // Clears anything the holder showed for a previous row before this row's data is written.
        viewHolder.insightsPanel.reset();
        viewHolder.statisticsPanel.reset();

        String courseTitle = row.course.courseTitle;
        // A course with no title shows its code instead; if both are null the title is null.
        if (courseTitle == null) {
            courseTitle = row.course.courseCode;
        }
        viewHolder.titleView.setText(courseTitle);

        // Lab is checked before project, and anything else is labelled theory.
        int componentLabel = MarkAggregator.isLab(row.course) ? R.string.marks_component_lab
                : MarkAggregator.isProject(row.course) ? R.string.marks_component_project
                : R.string.marks_component_theory;
        // The line is the course code, a middle dot and the component label; a null code leaves
        // only the dot and the label.
        viewHolder.codeView.setText((row.course.courseCode == null ? "" : row.course.courseCode) + " \u00b7 " + viewHolder.itemView.getContext().getString(componentLabel));

        MarkAggregator aggregator = MarkAggregator.summarize(row.marks);
        // Weighted text and the progress bar appear only when some weightage is possible and at
        // least one mark counted; otherwise the text is an em dash.
        boolean hasWeighted = aggregator.maxWeightage > 0 && aggregator.validCount > 0;
        String weightedText = "\u2014";
        if (hasWeighted) {
            weightedText = new DecimalFormat("0.##").format(aggregator.earnedWeightage) + " / " + new DecimalFormat("0.##").format(aggregator.maxWeightage);
        }
        viewHolder.weightedView.setText(weightedText);
        viewHolder.weightedProgress.setVisibility(hasWeighted ? View.VISIBLE : View.GONE);
        viewHolder.weightedProgress.setMax(1000);
        // Progress is earned over maximum on a scale of 0 to 1000 and clamped to that range; 18.5
        // of 25 gives 740. It is set even while the bar is hidden.
        viewHolder.weightedProgress.setProgress(
                aggregator.maxWeightage > 0 ? (int) Math.max(0, Math.min(1000, aggregator.earnedWeightage / aggregator.maxWeightage * 1000)) : 0);
        viewHolder.assessmentsView.setText(viewHolder.itemView.getContext().getString(
                R.string.marks_assessment_count,
                aggregator.validCount,
                aggregator.totalCount));
        String unreadText = viewHolder.itemView.getContext().getString(
                R.string.marks_new_assessments,
                aggregator.unreadCount);
        viewHolder.unreadView.setText(unreadText);
        // The unread text and the updated dot show only when at least one mark is unread.
        viewHolder.unreadView.setVisibility(aggregator.unreadCount > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        viewHolder.updatedDot.setVisibility(aggregator.unreadCount > 0 ? android.view.View.VISIBLE : android.view.View.GONE);

        CumulativeMark cm = (CumulativeMark) cumulativeMarks.get(row.course.courseCode);
        // Hidden first, so a reused holder never keeps an earlier course's combined text; it is
        // shown again only if some text results below.
        viewHolder.combinedView.setVisibility(android.view.View.GONE);
        if (cm != null) {
            String cmText = "";
            // The combined line needs both the total and the maximum; if either is missing, only a
            // grade line can appear.
            if (cm.grandTotal != null && cm.grandMax != null) {
                cmText = viewHolder.itemView.getContext().getString(
                        R.string.marks_course_combined,
                        new DecimalFormat("0.##").format(cm.grandTotal),
                        new DecimalFormat("0.##").format(cm.grandMax));
            }

            String gradeText = cm.grade;
            boolean hasGrade = gradeText != null && !gradeText.trim().isEmpty();
            if (hasGrade) {
                // The grade goes on a second line when a combined line exists, and on its own line
                // otherwise.
                cmText = new StringBuilder(cmText)
                        .append(cmText.isEmpty() ? "" : "\n")
                        .append(viewHolder.itemView.getContext().getString(R.string.marks_course_grade, cm.grade))
                        .toString();
            }

            if (!cmText.isEmpty()) {
                viewHolder.combinedView.setText(cmText);
                viewHolder.combinedView.setVisibility(android.view.View.VISIBLE);
            }
        }

        // Clearing the adapter makes bind attach a new MarksListAdapter over this row's marks,
        // instead of keeping the list of whichever course the holder last showed.
        viewHolder.marksRecycler.setAdapter(null);
        viewHolder.bind(row);
        // Header click listener; bind() also sets the header's content description for accessibility
        viewHolder.headerView.setOnClickListener(new DispatchingClickListener(viewHolder, row, row.course, 1));
    }

    /**
     * One row per course from the last setData.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }
}
