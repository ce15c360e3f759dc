/*
 * Binds one expandable card per course on a marks screen. The header shows the title, the
 * component type, the weighted total with a progress bar, assessment and unread counts, and any
 * combined total or grade looked up by course code. The adapter owns shared lists and maps that
 * callers fill before notifying it, and the holder reads them when a card is expanded. Binding
 * resets the two statistics panels, fills the header text and then calls bind. When the card is
 * expanded, bind works out a pass or fail status and a predicted grade for each panel before
 * starting their loads.
 */
package app.marks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.CumulativeMark;
import com.mitavan.studentcc.models.Mark;

import android.view.LayoutInflater;
import app.core.GradeCalculator;
import app.analytics.ClickActionListener;
import app.grades.OwnerProvider;
import consent.SharingManager;
import app.statistics.CyrerioStatsCard;
import ui.attendance.StatisticsCard;
import ui.attendance.StatisticsResultConsumer;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import com.mitavan.studentcc.helpers.GradeCalculator.Grade;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import tk.fenrenix.vtopchennai.R;

/**
 * The public collections are filled from outside and read during binding, so any change to them
 * must be followed by the usual RecyclerView notify calls before it shows on screen.
 */
public final class CourseMarksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One entry per visible row. Its position here is the adapter position, and its course id is
     * the stable item id.
     */
    public final ArrayList<CourseItem> items = new ArrayList<>();
    /**
     * Every known course, not only the ones shown. Lab-sibling lookups and weightedGradePoint
     * search this list.
     */
    public final ArrayList<Course.AllData> courses = new ArrayList<>();
    /**
     * Marks keyed by course id. Linked labs are looked up here, so a missing key counts as having
     * no marks.
     */
    public final HashMap<Integer, List<Mark.AllData>> marksByCourse = new HashMap<>();
    /**
     * Each holder is added when it is created, and nothing in this class removes it.
     */
    public final HashSet<CourseViewHolder> holders = new HashSet<>();
    /**
     * Keyed by course code, not by id. A course with a null or different code gets no combined
     * line.
     */
    public final HashMap<String, CumulativeMark> cumulativeMarks = new HashMap<>();
    public CourseListener listener;

    public CourseMarksAdapter() {
        // Stable ids let RecyclerView keep holders matched to courses across updates. This needs
        // every course id in items to be non-null and distinct.
        setHasStableIds(true);
    }

    /**
     * Row model. The expanded flag is read by bind to choose between the collapsed and expanded
     * layout, and marks feeds both the summary and the nested list.
     */
    public static final class CourseItem {
        public Course.AllData course;
        public boolean expanded;
        public final ArrayList<Mark.AllData> marks = new ArrayList<>();
    }

    public interface CourseListener {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Throws if an item's course or its courseId is null. A courseId beyond int range is
        // truncated by intValue.
        return items.get(position).course.courseId.intValue();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the accordion layout without attaching it, because RecyclerView attaches the
        // view itself.
        CourseViewHolder holder = new CourseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_marks_course_accordion, parent, false));
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CourseViewHolder courseHolder = (CourseViewHolder) holder;
        CourseItem item = items.get(position);
        // Holders are reused across courses, so both panels are cleared before anything else.
        // Otherwise a previous course's statistics could stay visible.
        courseHolder.insightsPanel.reset();
        courseHolder.statisticsPanel.reset();
        Course.AllData course = item.course;
        // Falls back to the code when the title is null. An empty but non-null title is shown as
        // empty.
        String title = course.courseTitle == null ? course.courseCode : course.courseTitle;
        courseHolder.titleView.setText(title);
        // Lab is checked before project, so a course that matches both is labelled lab.
        int type = GradeCalculator.isLabCourse(course) ? R.string.marks_component_lab : GradeCalculator.isProjectCourse(course) ? R.string.marks_component_project : R.string.marks_component_theory;
        courseHolder.codeView.setText((course.courseCode == null ? "" : course.courseCode) + " · " + courseHolder.itemView.getContext().getString(type));
        GradeCalculator summary = GradeCalculator.summarize(item.marks);
        double maxTotal = summary.maxTotal;
        double total = summary.weightedTotal;
        int validCount = summary.validCount;
        String weighted = "—";
        // The total is shown only when there is a positive maximum and at least one valid mark.
        // Otherwise the dash stays, for example when no marks have been published yet.
        if (maxTotal > 0 && validCount > 0) weighted = new DecimalFormat("0.##").format(total) + " / " + new DecimalFormat("0.##").format(maxTotal);
        courseHolder.weightedView.setText(weighted);
        courseHolder.progressBar.setVisibility(maxTotal > 0 && validCount > 0 ? View.VISIBLE : View.GONE);
        courseHolder.progressBar.setMax(1000);
        // Progress is on a 0 to 1000 scale and clamped. For example, 36 of 60 gives 36/60×1000 =
        // 600, and an over-full total such as 65 of 60 is capped at 1000.
        courseHolder.progressBar.setProgress(maxTotal > 0 ? (int) Math.max(0, Math.min(1000, (total / maxTotal) * 1000.0)) : 0);
        courseHolder.assessmentsView.setText(courseHolder.itemView.getContext().getString(R.string.marks_assessment_count, validCount, summary.totalCount));
        int unread = summary.unreadCount;
        courseHolder.unreadView.setText(courseHolder.itemView.getContext().getString(R.string.marks_new_assessments, unread));
        courseHolder.unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        courseHolder.updatedDot.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        CumulativeMark cumulative = cumulativeMarks.get(course.courseCode);
        // Hidden first so a reused holder never keeps the previous course's text. It is shown
        // again only when something below fills it.
        courseHolder.combinedView.setVisibility(View.GONE);
        if (cumulative != null) {
            String combined = "";
            if (cumulative.grandTotal != null && cumulative.grandMax != null) {
                combined = courseHolder.itemView.getContext().getString(R.string.marks_course_combined, new DecimalFormat("0.##").format(cumulative.grandTotal), new DecimalFormat("0.##").format(cumulative.grandMax));
            }
            if (cumulative.grade != null && !cumulative.grade.trim().isEmpty()) {
                // The grade goes on a second line only when a total line is already there.
                // Otherwise it stands alone.
                combined = combined + (combined.isEmpty() ? "" : "\n") + courseHolder.itemView.getContext().getString(R.string.marks_course_grade, cumulative.grade);
            }
            if (!combined.isEmpty()) {
                courseHolder.combinedView.setText(combined);
                courseHolder.combinedView.setVisibility(View.VISIBLE);
            }
        }
        // Clearing the nested adapter forces bind to build a fresh one for this item's marks,
        // because bind only sets an adapter when none is present.
        courseHolder.marksList.setAdapter(null);
        // Must come after the header text is set, because bind reads those views to build the
        // accessibility description.
        courseHolder.bind(item);
        courseHolder.headerView.setOnClickListener(new ClickActionListener(courseHolder, item, course, 1));
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Clearing the panels when a row leaves the screen stops work for the old course from
        // writing into a holder that may be reused.
        CourseViewHolder courseHolder = (CourseViewHolder) holder;
        courseHolder.insightsPanel.reset();
        courseHolder.statisticsPanel.reset();
        super.onViewRecycled(holder);
    }

    public final class CourseViewHolder extends RecyclerView.ViewHolder {
        public final View headerView;
        public final TextView titleView;
        public final TextView codeView;
        public final TextView weightedView;
        public final TextView assessmentsView;
        public final TextView unreadView;
        public final View updatedDot;
        public final TextView combinedView;
        public final ImageView expandIcon;
        public final LinearLayout marksContainer;
        public final LinearProgressIndicator progressBar;
        public final RecyclerView marksList;
        public final CyrerioStatsCard insightsPanel;
        public final StatisticsCard statisticsPanel;

        public CourseViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text_course_title);
            codeView = itemView.findViewById(R.id.text_course_code);
            weightedView = itemView.findViewById(R.id.text_course_weighted);
            assessmentsView = itemView.findViewById(R.id.text_course_assessments);
            unreadView = itemView.findViewById(R.id.text_course_unread);
            updatedDot = itemView.findViewById(R.id.dot_course_updated);
            combinedView = itemView.findViewById(R.id.text_course_combined);
            expandIcon = itemView.findViewById(R.id.icon_expand);
            marksContainer = itemView.findViewById(R.id.marks_container);
            progressBar = itemView.findViewById(R.id.progress_course_weighted);
            headerView = itemView.findViewById(R.id.course_header);
            marksList = itemView.findViewById(R.id.recycler_course_marks);
            // The nested list sits inside the outer scrolling list. Turning off nested scrolling
            // and item animation lets it lay out fully inside the card without scroll conflicts or
            // change animations.
            marksList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            marksList.setNestedScrollingEnabled(false);
            marksList.setItemAnimator(null);
            // Each panel wraps its own sub-view found inside this item's layout, so panel state
            // belongs to this holder.
            insightsPanel = new CyrerioStatsCard(itemView.findViewById(R.id.cyrerio_insights_panel));
            statisticsPanel = new StatisticsCard(itemView.findViewById(R.id.studentcc_statistics_panel));
        }

        public void bind(CourseItem item) {
            marksContainer.setVisibility(item.expanded ? View.VISIBLE : View.GONE);
            // The chevron is rotated 90 degrees when the card is open and 0 when it is closed.
            expandIcon.setRotation(item.expanded ? 90f : 0f);
            // Built from the header views' current text, so it reflects whatever onBindViewHolder
            // set just before this call. The unread part is added only when that view is visible.
            String content = itemView.getContext().getString(item.expanded ? R.string.marks_collapse_course : R.string.marks_expand_course, titleView.getText()) + ". " + codeView.getText() + ". " + itemView.getContext().getString(R.string.marks_weighted) + ": " + weightedView.getText() + ". " + assessmentsView.getText() + (unreadView.getVisibility() == View.VISIBLE ? ". " + unreadView.getText() : "");
            headerView.setContentDescription(content);
            // Collapsed cards stop here with cleared panels, so no statistics are loaded for
            // courses the user has not opened.
            if (!item.expanded) {
                insightsPanel.reset();
                statisticsPanel.reset();
                return;
            }
            if (marksList.getAdapter() == null) marksList.setAdapter(new app.ui.CourseMarksAdapter.MarksListAdapter(item.marks));

            Course.AllData currentCourse = item.course;
            ArrayList<Course.AllData> allCourses = courses;
            boolean hasDuplicate = false;
            if (currentCourse != null) {
                // Embedded course types count as having a lab part without searching for a sibling
                // course.
                if (GradeCalculator.getCourseType(currentCourse).contains("embedded")) {
                    hasDuplicate = true;
                } else {
                    for (Course.AllData c : allCourses) {
                        // course codes are compared without their (T)/(L)/(P) suffix
                        if (GradeCalculator.isLabCourse(c) && currentCourse.courseCode != null && c.courseCode != null
                                && currentCourse.courseCode.trim().toUpperCase(Locale.ROOT).replaceAll("\\([TLP]\\)$", "").equals(c.courseCode.trim().toUpperCase(Locale.ROOT).replaceAll("\\([TLP]\\)$", ""))
                                && GradeCalculator.sameSemester(currentCourse, c)) {
                            // For example, a theory course CSE1001(T) and a lab cse1001(l) in the
                            // same semester both reduce to CSE1001, so the course is marked as
                            // having a lab sibling.
                            hasDuplicate = true;
                            break;
                        }
                    }
                }
            }

            // Status code: 1 means undecided, 2 means passed and 3 means failed, as mapped to
            // Grade values further down.
            int state = 1;
            Course.AllData unicCourse = item.course;
            ArrayList<Course.AllData> unicCourses = courses;
            HashMap<Integer, List<Mark.AllData>> unicMarks = marksByCourse;
            if (unicCourses != null && unicMarks != null && unicCourse != null && unicCourse.courseId != null) {
                // Grade point computed with 60 as the scale argument. A null result leaves the
                // state at 1.
                Double currentGrade = GradeCalculator.weightedGradePoint(unicCourse, unicCourses, unicMarks, 60);
                if (currentGrade != null) {
                    GradeCalculator currentSummary = unicMarks.get(unicCourse.courseId) != null ? GradeCalculator.summarizeExcludingFat(60, unicMarks.get(unicCourse.courseId)) : null;
                    // The internal percentage is used only when the weightage is complete for 60.
                    // Partial internals leave the state undecided.
                    Double currentPercent = currentSummary != null && GradeCalculator.isWeightageComplete(currentSummary, 60) ? currentSummary.weightedTotal : null;
                    if (currentPercent != null) {
                        // Below 24 the course is marked failed, whatever the lab result.
                        if (currentPercent < 24.0) {
                            state = 3;
                        } else {
                            Course.AllData linkedLab = null;
                            boolean severalLabs = false;
                            for (Course.AllData candidate : unicCourses) {
                                if (candidate != null && GradeCalculator.isLabCourse(candidate) && unicCourse.courseCode != null && candidate.courseCode != null
                                        && unicCourse.courseCode.trim().toUpperCase(Locale.ROOT).replaceAll("\\([TLP]\\)$", "").equals(candidate.courseCode.trim().toUpperCase(Locale.ROOT).replaceAll("\\([TLP]\\)$", ""))
                                        && GradeCalculator.sameSemester(unicCourse, candidate)) {
                                    if (linkedLab != null) {
                                        severalLabs = true;
                                        break;
                                    }
                                    linkedLab = candidate;
                                }
                            }
                            // several matching labs keep the default state
                            if (!severalLabs) {
                                if (linkedLab == null) {
                                    // With no lab sibling, reaching 24 or more internally is
                                    // enough to mark the course passed.
                                    state = 2;
                                } else {
                                    GradeCalculator labSummary = unicMarks.get(linkedLab.courseId) != null ? GradeCalculator.summarizeExcludingFat(60, unicMarks.get(linkedLab.courseId)) : null;
                                    Double labPercent = labSummary != null && GradeCalculator.isWeightageComplete(labSummary, 60) ? labSummary.weightedTotal : null;
                                    if (labPercent != null) {
                                        // Example with a lab at 30 or more: a currentGrade of 27
                                        // gives 27×100/60 = 45, ceil 45 < 50, so failed. A value
                                        // of 29.5 gives 49.17, which rounds up to 50 but stays
                                        // below 50, so undecided (1). A value of 30 gives 50, so
                                        // passed (2).
                                        if (labPercent < 30.0 || Math.ceil(currentGrade * 100.0 / 60.0) < 50.0) state = 3;
                                        else state = currentGrade * 100.0 / 60.0 < 50.0 ? 1 : 2;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Course.AllData vtopCourse = item.course;
            Double vtopGrade = GradeCalculator.weightedGradePoint(vtopCourse, courses, marksByCourse, 60);
            // The predicted grade for the insights panel is rounded up. For example, 27.2 becomes
            // 28.0, and null stays null.
            Double targetGrade = vtopGrade == null ? null : Double.valueOf(Math.ceil(vtopGrade));
            insightsPanel.reset();
            insightsPanel.classData = vtopCourse;
            insightsPanel.sampleMean = targetGrade;
            insightsPanel.hasLabSibling = hasDuplicate;
            // Maps the internal status code onto the panel's Grade value. Any code other than 2 or
            // 3 becomes UNKNOWN.
            insightsPanel.gradeStatus = state == 3 ? Grade.FAILED : state == 2 ? Grade.PASSED : Grade.UNKNOWN;
            // The panel starts in a loading state with its results hidden. A message or loadStats
            // then replaces that.
            insightsPanel.gradePredictionCard.hide();
            insightsPanel.metricsView.setVisibility(View.GONE);
            insightsPanel.sampleText.setVisibility(View.GONE);
            insightsPanel.loadingView.setVisibility(View.VISIBLE);
            // Lab and project components get an explanatory message instead of statistics. A
            // theory course needs both a class id and a semester id before loadStats runs.
            if (GradeCalculator.isLabCourse(vtopCourse)) insightsPanel.showMessage(R.string.cyrerio_lab_component, false);
            else if (GradeCalculator.isProjectCourse(vtopCourse)) insightsPanel.showMessage(R.string.cyrerio_project_component, false);
            else if (vtopCourse.vtopClassId == null || vtopCourse.vtopClassId.trim().isEmpty() || vtopCourse.semesterId == null || vtopCourse.semesterId.trim().isEmpty()) insightsPanel.showMessage(R.string.cyrerio_missing_class, false);
            else insightsPanel.loadStats(false);

            Course.AllData currentStatsCourse = item.course;
            Double externalScore = GradeCalculator.weightedGradePoint(currentStatsCourse, courses, marksByCourse, 100);
            // A result at scale 100 means a final score exists. The panel then uses 100 as its
            // pass mark and that score as its mean. Otherwise it falls back to the 60-scale
            // internal value.
            int passMark = externalScore != null ? 100 : 60;
            Double statsMean = externalScore != null ? externalScore : GradeCalculator.weightedGradePoint(currentStatsCourse, courses, marksByCourse, 60);
            // without a final score the internal state carries over
            int mode = externalScore != null ? 1 : state;
            if (externalScore != null && currentStatsCourse != null && courses != null && marksByCourse != null && currentStatsCourse.courseId != null) {
                Double externalTotal = GradeCalculator.weightedGradePoint(currentStatsCourse, courses, marksByCourse, 100);
                if (externalTotal != null) {
                    List<Mark.AllData> marks = marksByCourse.getOrDefault(currentStatsCourse.courseId, Collections.emptyList());
                    Mark.AllData examMark = null;
                    boolean severalExams = false;
                    for (Mark.AllData mark : marks) {
                        // Only marks whose title matches FAT_PATTERN count as the exam. A null
                        // title is matched as an empty string.
                        if (mark == null || !GradeCalculator.FAT_PATTERN.matcher(mark.title == null ? "" : mark.title).find()) continue;
                        if (examMark != null) {
                            severalExams = true;
                            break;
                        }
                        examMark = mark;
                    }
                    Double examPercent = null;
                    // Exactly one exam mark is required, because more than one leaves the exam
                    // percentage null and mode unchanged.
                    if (!severalExams && examMark != null) {
                        Double score = examMark.score;
                        Double max;
                        // Uses the raw score over its maximum, or the weightage pair when there is
                        // no score. For example, 38 of 100 gives 38 percent.
                        if (score != null) {
                            max = examMark.maxScore;
                        } else {
                            score = examMark.weightage;
                            max = examMark.maxWeightage;
                        }
                        // Rejects non-finite values, a zero or negative maximum, a negative score
                        // and a score above the maximum, so that percentages stay within 0 to 100.
                        examPercent = score == null || max == null || !Double.isFinite(score) || !Double.isFinite(max) || max <= 0 || score < 0 || score > max ? null : score / max * 100;
                    }
                    if (examPercent != null) {
                        // An exam below 40 percent sets the failed mode, whatever the totals.
                        if (examPercent < 40.0) mode = 3;
                        else {
                            Course.AllData pairedLab = null;
                            boolean severalLabs = false;
                            for (Course.AllData candidate : courses) {
                                if (candidate != null && GradeCalculator.isLabCourse(candidate) && currentStatsCourse.courseCode != null && candidate.courseCode != null
                                        && currentStatsCourse.courseCode.trim().toUpperCase(Locale.ROOT).replaceAll("\\([TLP]\\)$", "").equals(candidate.courseCode.trim().toUpperCase(Locale.ROOT).replaceAll("\\([TLP]\\)$", ""))
                                        && GradeCalculator.sameSemester(currentStatsCourse, candidate)) {
                                    if (pairedLab != null) {
                                        severalLabs = true;
                                        break;
                                    }
                                    pairedLab = candidate;
                                }
                            }
                            if (!severalLabs) {
                                // With no lab sibling, an exam of 40 or more sets the passed mode.
                                if (pairedLab == null) mode = 2;
                                else {
                                    Double labTotal = GradeCalculator.summarize(marksByCourse.getOrDefault(pairedLab.courseId, Collections.emptyList())).weightedTotal;
                                    // Example with a lab total of 50 or more: an externalTotal of
                                    // 49.4 rounds up to 50, which is not below 50, but 49.4 is
                                    // below 50, so mode 1. A total of 52 gives 2 and a total of
                                    // 48.6 gives 3.
                                    mode = labTotal < 50.0 || Math.ceil(externalTotal) < 50.0 ? 3 : externalTotal < 50.0 ? 1 : 2;
                                }
                            }
                        }
                    }
                }
            }
            // Fields are set only after reset, so the values for this course are what
            // loadStatistics reads.
            statisticsPanel.reset();
            statisticsPanel.allData = currentStatsCourse;
            statisticsPanel.mean = statsMean;
            statisticsPanel.passMark = passMark;
            statisticsPanel.predictionMode = mode;
            statisticsPanel.showAssumptions = hasDuplicate;
            statisticsPanel.gradePrediction.hide();
            ((TextView) statisticsPanel.root.findViewById(R.id.text_studentcc_statistics_basis)).setText(statisticsPanel.root.getContext().getString(statisticsPanel.passMark == 100 ? R.string.studentcc_statistics_final_basis : R.string.studentcc_statistics_internal_basis));
            ((TextView) statisticsPanel.root.findViewById(R.id.text_studentcc_statistics_mean_label)).setText(statisticsPanel.passMark == 100 ? R.string.studentcc_statistics_final_mean_label : R.string.cyrerio_mean_label);
            // The results are hidden until the load or message below decides what to show.
            statisticsPanel.metricsLayout.setVisibility(View.GONE);
            statisticsPanel.ninePlusText.setVisibility(View.GONE);
            statisticsPanel.sampleText.setVisibility(View.GONE);
            statisticsPanel.updatedText.setVisibility(View.GONE);
            // The same checks as for the insights panel, in the same order: lab, then project,
            // then a missing class or semester id.
            if (GradeCalculator.isLabCourse(currentStatsCourse)) statisticsPanel.showMessage(R.string.cyrerio_lab_component, false);
            else if (GradeCalculator.isProjectCourse(currentStatsCourse)) statisticsPanel.showMessage(R.string.cyrerio_project_component, false);
            else if (currentStatsCourse.vtopClassId == null || currentStatsCourse.vtopClassId.trim().isEmpty() || currentStatsCourse.semesterId == null || currentStatsCourse.semesterId.trim().isEmpty()) statisticsPanel.showMessage(R.string.cyrerio_missing_class, false);
            else {
                statisticsPanel.loadStatistics(false);
                SharingManager repository = statisticsPanel.statisticsRepository;
                // Seeds the panel with the repository's current state before subscribing, so it
                // has data before the first emission arrives.
                statisticsPanel.lastData = repository.currentState();
                OwnerProvider provider = new OwnerProvider(repository);
                // defer runs the provider for each subscriber, and results are delivered on the
                // main thread because the consumer updates views.
                Observable request = Observable.defer(provider).observeOn(AndroidSchedulers.mainThread());
                // The state subject never fails, so errors need no handling.
                Disposable observer = request.subscribe(new StatisticsResultConsumer(statisticsPanel, 0), error -> { });
                // The disposable is kept on the panel, so later code can find it through
                // predictionSubscription.
                statisticsPanel.predictionSubscription = observer;
            }
        }
    }
}
