/*
 * Totals course mark weightages and, for theory courses, derives a weighted score. summarize walks
 * a list of marks into an immutable GradeCalculator of totals and counts. summarizeExcludingFat
 * first drops final-exam marks unless the required total is 100. weightedGradePoint uses both to
 * check that a theory course, and any single same-semester lab paired with it, is fully graded,
 * then returns either the theory total or a credit-weighted blend of theory and lab totals. It
 * returns null whenever data is missing, ambiguous or incomplete.
 */
package app.core;

import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Mark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class GradeCalculator {
    public final double weightedTotal;
    public final double maxTotal;
    public final int validCount;
    public final int totalCount;
    public final int unreadCount;
    public final boolean complete;
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE, so titles such as "fat" or "Final Exam" also match, and
     * the word boundaries stop matches inside longer words.
     */
    public static final Pattern FAT_PATTERN = Pattern.compile("\\b(?:FAT|FINAL\\s+(?:ASSESSMENT|EXAM))\\b", 2);

    public GradeCalculator(double weightedTotal, double maxTotal, int validCount, int totalCount, int unreadCount, boolean complete) {
        this.weightedTotal = weightedTotal;
        this.maxTotal = maxTotal;
        this.validCount = validCount;
        this.totalCount = totalCount;
        this.unreadCount = unreadCount;
        this.complete = complete;
    }

    public static GradeCalculator summarize(List<Mark.AllData> marks) {
        double weightedTotal = 0;
        double maxTotal = 0;
        int validCount = 0;
        int unreadCount = 0;
        // An empty list is never complete, so it can never pass isWeightageComplete.
        boolean complete = !marks.isEmpty();
        for (Mark.AllData mark : marks) {
            if (Boolean.FALSE.equals(mark.isRead)) unreadCount++;
            // The maximum counts even when the scored weightage is invalid. For example, marks of
            // 9.5/10 and null/10 give maxTotal 20, weightedTotal 9.5, validCount 1 and complete
            // false.
            if (isFinite(mark.maxWeightage) && mark.maxWeightage > 0) maxTotal += mark.maxWeightage;
            // The 0.01 tolerance accepts scores a rounding step above the maximum, such as 10.005
            // out of 10.
            boolean validMark = isFinite(mark.weightage)
                    && isFinite(mark.maxWeightage)
                    && mark.maxWeightage > 0
                    && mark.weightage >= 0
                    && mark.weightage <= mark.maxWeightage + 0.01;
            if (!validMark) {
                complete = false;
            } else {
                weightedTotal += mark.weightage;
                validCount++;
            }
        }
        return new GradeCalculator(weightedTotal, maxTotal, validCount, marks.size(), unreadCount, complete);
    }

    public static boolean isWeightageComplete(GradeCalculator calculator, int requiredTotal) {
        // For example, maxTotal 59.995 with requiredTotal 60 passes, but the check fails if any
        // mark was invalid.
        return calculator.complete && Math.abs(calculator.maxTotal - requiredTotal) <= 0.01;
    }

    public static String getCourseType(Course.AllData course) {
        return course != null && course.courseType != null ? course.courseType.trim().toLowerCase(Locale.ROOT) : "";
    }

    public static boolean isLabCourse(Course.AllData course) {
        return getCourseType(course).contains("lab");
    }

    public static boolean isProjectCourse(Course.AllData course) {
        return getCourseType(course).contains("project");
    }

    public static GradeCalculator summarizeExcludingFat(int requiredTotal, List marks) {
        // With requiredTotal 60, marks of 15, 15 and 30 plus a FAT of 40 become maxTotal 60 once
        // the FAT is dropped. Marks with null titles are kept.
        if (requiredTotal == 100) return summarize(marks);
        List<Mark.AllData> filtered = new ArrayList<>();
        for (Mark.AllData mark : (List<Mark.AllData>) marks) {
            String title = mark.title != null ? mark.title : "";
            if (!FAT_PATTERN.matcher(title).find()) filtered.add(mark);
        }
        return summarize(filtered);
    }

    public static boolean sameSemester(Course.AllData a, Course.AllData b) {
        // Both ids are compared after trimming, and a blank id on a never matches anything.
        return a.semesterId != null && !a.semesterId.trim().isEmpty()
                && b.semesterId != null && a.semesterId.trim().equals(b.semesterId.trim());
    }

    public static Double weightedGradePoint(Course.AllData course, ArrayList visibleCourses, HashMap marksMap, int requiredTotal) {
        // Only theory courses qualify, and the lab and project checks run first, so a type such as
        // "theory lab" is rejected.
        if (course == null || course.courseId == null || isLabCourse(course) || isProjectCourse(course) || !getCourseType(course).contains("theory")) return null;
        List<Mark.AllData> marks = (List<Mark.AllData>) marksMap.getOrDefault(course.courseId, Collections.emptyList());
        GradeCalculator ownTheoryCalculator = summarizeExcludingFat(requiredTotal, marks);
        if (!isWeightageComplete(ownTheoryCalculator, requiredTotal)) return null;
        Course.AllData linkedLab = null;
        for (Object item : visibleCourses) {
            Course.AllData candidate = (Course.AllData) item;
            if (!isLabCourse(candidate)) continue;
            // A trailing (T), (L) or (P) is stripped after uppercasing, so "cse1001(l)" and
            // "CSE1001(T)" both become CSE1001.
            String theoryCode = course.courseCode != null ? course.courseCode.trim().toUpperCase(Locale.ROOT).replaceAll("\\([TLP]\\)$", "") : null;
            String labCode = candidate.courseCode != null ? candidate.courseCode.trim().toUpperCase(Locale.ROOT).replaceAll("\\([TLP]\\)$", "") : null;
            if (!(theoryCode != null && labCode != null && theoryCode.equals(labCode))) continue;
            if (!sameSemester(course, candidate)) continue;
            // A second matching lab makes the pairing ambiguous, so no score is given.
            if (linkedLab != null) return null;
            linkedLab = candidate;
        }
        // An embedded course with no matching lab counts as linked, so it reaches the next check
        // and returns null rather than its own total.
        boolean hasLinkedLab = getCourseType(course).contains("embedded") || linkedLab != null;
        if (!hasLinkedLab) return ownTheoryCalculator.weightedTotal;
        if (linkedLab == null || linkedLab.courseId == null || !"ACE".equalsIgnoreCase(course.courseSystem) || !"ACE".equalsIgnoreCase(linkedLab.courseSystem)) return null;
        // The two courses must have distinct, non-blank class ids.
        if (course.vtopClassId == null || course.vtopClassId.trim().isEmpty()
                || linkedLab.vtopClassId == null || linkedLab.vtopClassId.trim().isEmpty()
                || course.vtopClassId.trim().equals(linkedLab.vtopClassId.trim())) return null;
        if (!isFinite(course.credits) || course.credits <= 0 || !isFinite(linkedLab.credits) || linkedLab.credits <= 0) return null;
        GradeCalculator labCalculator = summarizeExcludingFat(requiredTotal, (List) marksMap.getOrDefault(linkedLab.courseId, Collections.emptyList()));
        if (!isWeightageComplete(labCalculator, requiredTotal)) return null;
        // For example, a 3-credit theory scoring 50 and a 1-credit lab scoring 80 give (150 + 80)
        // / 4 = 57.5.
        return ((course.credits * ownTheoryCalculator.weightedTotal) + (linkedLab.credits * labCalculator.weightedTotal)) / (course.credits + linkedLab.credits);
    }

    public static boolean isFinite(Double value) {
        // Null counts as not finite, so callers treat a missing value the same as NaN or infinity.
        return value != null && !Double.isNaN(value) && !Double.isInfinite(value);
    }
}
