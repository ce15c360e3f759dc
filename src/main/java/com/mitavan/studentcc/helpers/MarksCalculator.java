/*
 * Reconciles and totals course marks. Courses in two lists count as the same course when their
 * codes match after normalizing, their type text falls in the same lab, project or theory class,
 * and their semester and class ids do not conflict. expandToSections and filterAmbiguous use that
 * match, so a mark or total is carried over only when the match is one-to-one. mergeMarks copies
 * synchronized marks onto current courses, lets a current mark win when course and title match,
 * and fills in missing weightages. computeCumulativeMarks sums weightages per code and type class,
 * then averages them by credits or evenly.
 */
package com.mitavan.studentcc.helpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.CumulativeMark;
import com.mitavan.studentcc.models.Mark;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MarksCalculator {
    /**
     * These are the type classes returned by classifyType and used as keys in
     * computeCumulativeMarks; any type text that is neither lab nor project is THEORY.
     */
    private static final int LAB = 1;
    private static final int PROJECT = 2;
    private static final int THEORY = 3;
    /**
     * Allows for rounding when checking that a value stays within its maximum, so 10.005 out of 10
     * still passes.
     */
    private static final double EPSILON = 0.01;

    @NonNull
    public static String normalizeCode(@Nullable String code) {
        if (code == null) {
            return "";
        }
        return code.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Matching ignores case and tests for lab first, so "Lab Project" gives LAB, while null or
     * "Theory Only" gives THEORY.
     */
    public static int classifyType(@Nullable String courseType) {
        String type = courseType == null ? "" : courseType.toLowerCase(Locale.ROOT);
        if (type.contains("lab")) {
            return LAB;
        }
        return type.contains("project") ? PROJECT : THEORY;
    }

    /**
     * True only when both values are non-blank and differ after normalizing; a blank value on
     * either side never counts as a conflict, so (null, "S1") is false.
     */
    public static boolean differs(@Nullable String first, @Nullable String second) {
        return !normalizeCode(first).isEmpty() && !normalizeCode(second).isEmpty()
                && !normalizeCode(first).equals(normalizeCode(second));
    }

    /**
     * The first course needs a non-blank code, which must equal the second course's code after
     * normalizing. A blank semester or class id on either side is accepted.
     */
    public static boolean sameCourse(@NonNull Course first, @NonNull Course second) {
        return !normalizeCode(first.code).isEmpty()
                && normalizeCode(first.code).equals(normalizeCode(second.code))
                && classifyType(first.type) == classifyType(second.type)
                && !differs(first.semesterId, second.semesterId)
                && !differs(first.vtopClassId, second.vtopClassId);
    }

    /**
     * Returns new Mark objects for courses in currentCourses, each pointing at the one course in
     * sectionCourses that sameCourse matches; the input marks are not changed. A mark is dropped
     * when its course id is null or unknown, or when it matches no course or more than one. The id
     * is not copied.
     */
    public static ArrayList<Mark> expandToSections(
            @NonNull Collection<Mark> marks,
            @NonNull List<Course> currentCourses,
            @NonNull List<Course> sectionCourses
    ) {
        java.util.HashMap<Integer, Course> oldById = new java.util.HashMap<>();
        for (Course course : currentCourses) {
            oldById.put(course.id, course);
        }

        ArrayList<Mark> expanded = new ArrayList<>();
        for (Mark mark : marks) {
            Course old = mark.courseId == null ? null : oldById.get(mark.courseId);
            if (old == null) {
                continue;
            }

            // Only copy marks whose course has exactly one matching section course
            Course match = null;
            boolean duplicate = false;
            for (Course candidate : sectionCourses) {
                if (sameCourse(old, candidate)) {
                    // Once a second candidate matches, this stays true, because match is non-null
                    // for every later hit.
                    duplicate = match != null;
                    match = candidate;
                }
            }
            if (match == null || duplicate) {
                continue;
            }

            Mark sectionMark = new Mark();
            sectionMark.courseId = match.id;
            sectionMark.title = mark.title;
            sectionMark.score = mark.score;
            sectionMark.maxScore = mark.maxScore;
            sectionMark.weightage = mark.weightage;
            sectionMark.maxWeightage = mark.maxWeightage;
            sectionMark.average = mark.average;
            sectionMark.status = mark.status;
            sectionMark.isRead = mark.isRead;
            sectionMark.signature = mark.signature;
            expanded.add(sectionMark);
        }
        return expanded;
    }

    /**
     * Keeps a total only when its code maps one-to-one: at least one current course has the code,
     * both lists hold the same number of such courses, and each current course matches exactly one
     * section course. A theory and a lab course on each side pass, while two section courses
     * matching one current course fail. Totals with a null code are dropped.
     */
    public static ArrayList<CumulativeMark> filterAmbiguous(
            @NonNull List<CumulativeMark> calculated,
            @NonNull List<Course> currentCourses,
            @NonNull List<Course> sectionCourses
    ) {
        ArrayList<CumulativeMark> filtered = new ArrayList<>();
        for (CumulativeMark mark : calculated) {
            if (mark.courseCode == null) {
                continue;
            }

            ArrayList<Course> oldMatches = new ArrayList<>();
            ArrayList<Course> sectionMatches = new ArrayList<>();
            for (Course course : currentCourses) {
                if (normalizeCode(mark.courseCode).equals(normalizeCode(course.code))) {
                    oldMatches.add(course);
                }
            }
            for (Course course : sectionCourses) {
                if (normalizeCode(mark.courseCode).equals(normalizeCode(course.code))) {
                    sectionMatches.add(course);
                }
            }

            if (oldMatches.isEmpty() || oldMatches.size() != sectionMatches.size()) {
                continue;
            }

            boolean unique = true;
            for (Course old : oldMatches) {
                int count = 0;
                for (Course section : sectionMatches) {
                    if (sameCourse(old, section)) {
                        count++;
                    }
                }
                if (count != 1) {
                    unique = false;
                    break;
                }
            }
            if (unique) {
                filtered.add(mark);
            }
        }
        return filtered;
    }

    /**
     * Builds the key from the course id and the title, joined by a newline; the title is trimmed,
     * inner whitespace collapsed and upper-cased, so " Quiz  1" on course 12 gives "12\nQUIZ 1". A
     * null course id is written as "null".
     */
    public static String markKey(@NonNull Mark mark) {
        String title = mark.title == null
                ? ""
                : mark.title.trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT);
        return mark.courseId + "\n" + title;
    }

    public static ArrayList<Mark> mergeMarks(
            @NonNull Collection<Mark> currentMarks,
            @NonNull Collection<Mark> synchronizedMarks,
            @NonNull List<Course> currentCourses,
            @NonNull List<Course> sectionCourses
    ) {
        java.util.HashMap<Integer, Course> currentById = new java.util.HashMap<>();
        for (Course course : currentCourses) {
            currentById.put(course.id, course);
        }

        java.util.LinkedHashMap<String, Mark> merged = new java.util.LinkedHashMap<>();
        // The course lists go to expandToSections in swapped order, so synchronized marks are
        // looked up by section course id and copied onto the matching current course. They are
        // added first so a current mark with the same key replaces them, keeping the key's first
        // position in the LinkedHashMap.
        for (Mark mark : expandToSections(synchronizedMarks, sectionCourses, currentCourses)) {
            merged.put(markKey(mark), mark);
        }
        for (Mark mark : currentMarks) {
            if (mark.courseId != null && currentById.containsKey(mark.courseId)) {
                merged.put(markKey(mark), mark);
            }
        }

        ArrayList<Mark> result = new ArrayList<>(merged.values());
        for (Mark mark : result) {
            // A weightage is derived only when score is between 0 and maxScore plus EPSILON and
            // both maxima are finite and positive: 18 of 20 with maxWeightage 10 gives 9. Objects
            // from currentMarks are changed in place.
            if (mark.weightage == null && isFiniteValue(mark.score) && isFiniteValue(mark.maxScore)
                    && mark.maxScore > 0 && isFiniteValue(mark.maxWeightage)
                    && mark.maxWeightage > 0 && mark.score >= 0 && mark.score <= mark.maxScore + EPSILON) {
                // Derive the missing weightage from the raw score.
                mark.weightage = mark.score * mark.maxWeightage / mark.maxScore;
            }
        }
        // Every returned mark gets id 0, including the current mark objects passed in.
        for (Mark mark : result) {
            mark.id = 0;
        }
        return result;
    }

    /**
     * Returns one total per normalized code, in the order codes first appear among the marks.
     * Marks are skipped when their course is unknown, its code is blank, or maxWeightage is not
     * positive and finite.
     */
    @NonNull
    public static ArrayList<CumulativeMark> computeCumulativeMarks(
            @NonNull List<Course> courses,
            @NonNull Collection<Mark> marks
    ) {
        java.util.HashMap<Integer, Course> coursesById = new java.util.HashMap<>();
        for (Course course : courses) {
            coursesById.put(course.id, course);
        }

        Map<String, Map<Integer, MarkAccumulator>> totals = new LinkedHashMap<>();
        Map<String, String> displayCodes = new java.util.HashMap<>();

        for (Mark mark : marks) {
            Course course = mark.courseId == null ? null : coursesById.get(mark.courseId);
            if (course == null || course.code == null || course.code.trim().isEmpty()
                    || !isFiniteValue(mark.maxWeightage) || mark.maxWeightage <= 0) {
                continue;
            }

            String key = normalizeCode(course.code);
            displayCodes.put(key, course.code.trim());

            Map<Integer, MarkAccumulator> byType =
                    totals.computeIfAbsent(key, ignored -> new LinkedHashMap<>());
            MarkAccumulator total = byType.computeIfAbsent(
                    classifyType(course.type),
                    ignored -> new MarkAccumulator());
            total.totalMax += mark.maxWeightage;
            // The component keeps the credits of the last course seen for its code and type class.
            total.credits = course.credits;
            if (isFiniteValue(mark.weightage) && mark.weightage >= 0
                    && mark.weightage <= mark.maxWeightage + EPSILON) {
                // The maximum always counts; only valid weightages add to the score.
                total.totalScore += mark.weightage;
                total.hasScores = true;
            }
        }

        ArrayList<CumulativeMark> result = new ArrayList<>();
        for (Map.Entry<String, Map<Integer, MarkAccumulator>> entry : totals.entrySet()) {
            CumulativeMark cumulative = new CumulativeMark(0);
            cumulative.courseCode = displayCodes.get(entry.getKey());

            double percentageTotal = 0;
            double percentageMax = 0;
            double weighted = 0;
            double weightedMax = 0;
            double credits = 0;
            int componentCount = 0;
            boolean useCredits = true;

            for (Map.Entry<Integer, MarkAccumulator> componentEntry : entry.getValue().entrySet()) {
                MarkAccumulator component = componentEntry.getValue();
                // A component with no valid weightage is left out entirely, its maximum included.
                if (!component.hasScores) {
                    continue;
                }
                int type = componentEntry.getKey();
                if (type == LAB) {
                    cumulative.labTotal = component.totalScore;
                    cumulative.labMax = component.totalMax;
                } else if (type == PROJECT) {
                    cumulative.projectTotal = component.totalScore;
                    cumulative.projectMax = component.totalMax;
                } else {
                    cumulative.theoryTotal = component.totalScore;
                    cumulative.theoryMax = component.totalMax;
                }

                percentageTotal += component.totalScore;
                percentageMax += component.totalMax;
                componentCount++;
                // If any counted component lacks positive finite credits, the whole code falls
                // back to the plain average.
                if (isFiniteValue(component.credits) && component.credits > 0) {
                    credits += component.credits;
                    weighted += component.credits * component.totalScore;
                    weightedMax += component.credits * component.totalMax;
                } else {
                    useCredits = false;
                }
            }

            // Credit-weighted average when every component has credits, plain average otherwise
            if (componentCount > 0) {
                // Theory 60 of 75 with 3 credits and lab 40 of 50 with 1 credit give (180 + 40) /
                // 4 = 55 out of (225 + 50) / 4 = 68.75. Without credits the result is (60 + 40) /
                // 2 = 50 out of 62.5. A code with no counted component is still added, with grand
                // totals unset.
                cumulative.grandTotal = useCredits ? weighted / credits : percentageTotal / componentCount;
                cumulative.grandMax = useCredits ? weightedMax / credits : percentageMax / componentCount;
            }
            result.add(cumulative);
        }
        return result;
    }

    public static boolean isFiniteValue(@Nullable Double value) {
        return value != null && Double.isFinite(value);
    }

    /**
     * Holds the running sums for one code and type class; hasScores records whether any weightage
     * was valid.
     */
    public static final class MarkAccumulator {
        public double totalScore;
        public double totalMax;
        public Double credits;
        public boolean hasScores;
    }
}
