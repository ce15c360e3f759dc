package com.mitavan.studentcc.helpers;

import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Mark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Sums a course's mark records and decides whether a theory course's marks
 * are complete. A theory course is blended with its same-semester lab
 * course only when both belong to an ACE split pair.
 *
 * <p>When the required max weightage is not 100, FAT / final assessment
 * rows are left out of the sum before the completeness check.</p>
 */
public final class MarkAggregator {

    /**
     * Case-insensitive and bounded by \b, so "FAT", "Final Assessment" or "final exam" anywhere in
     * a title matches, but a word that merely begins with FAT, such as "FATHER", does not.
     */
    public static final Pattern FAT_PATTERN = Pattern.compile(
            "\\b(?:FAT|FINAL\\s+(?:ASSESSMENT|EXAM))\\b", Pattern.CASE_INSENSITIVE);

    public final double earnedWeightage;
    public final double maxWeightage;
    public final int validCount;
    public final int totalCount;
    public final int unreadCount;
    public final boolean allValid;

    public MarkAggregator(double earnedWeightage, double maxWeightage,
                          int validCount, int totalCount, int unreadCount,
                          boolean allValid) {
        this.earnedWeightage = earnedWeightage;
        this.maxWeightage = maxWeightage;
        this.validCount = validCount;
        this.totalCount = totalCount;
        this.unreadCount = unreadCount;
        this.allValid = allValid;
    }

    /**
     * Returns the earned weightage of a theory course, blended with its
     * paired lab course when the two form an ACE split pair (same base
     * code, same semester, distinct {@link Course.AllData#vtopClassId}s).
     * <ul>
     *   <li>Returns {@code null} for labs, projects, non-theory courses and
     *       incomplete mark sets.</li>
     *   <li>A plain theory course with no paired lab returns its own
     *       earned weightage.</li>
     *   <li>More than one matching lab, an embedded theory course without
     *       a lab, or a pair failing any ACE check returns {@code null}.</li>
     * </ul>
     * For a genuine ACE pair the result is the credit-weighted mean of both
     * courses' earned weightage.
     *
     * @param theoryFatThreshold the required max weightage of each course's
     *        mark set; 100 keeps FAT rows, any other value leaves them out.
     */
    public static Double blendedTheoryScore(Course.AllData theory,
                                            ArrayList<Course.AllData> allCourses,
                                            HashMap<Integer, List<Mark.AllData>> marksByCourseId,
                                            int theoryFatThreshold) {
        if (theory == null || theory.courseId == null) return null;
        // Type checks are substring matches, so a type containing both "lab" and "theory" is
        // treated as a lab and returns null here.
        if (isLab(theory) || isProject(theory)) return null;
        if (!courseTypeOf(theory).contains("theory")) return null;

        MarkAggregator theoryAgg = summarizeExcludingFat(
                theoryFatThreshold,
                marksByCourseId.getOrDefault(theory.courseId, Collections.emptyList()));
        // The theory marks must be complete on their own before any lab is looked for; an
        // incomplete theory returns null even when a lab exists.
        if (!isEligible(theoryAgg, theoryFatThreshold)) return null;

        Course.AllData pairedLab = null;
        for (Course.AllData candidate : allCourses) {
            // isLab is false for a null candidate, so null entries are skipped before sameSemester
            // reads their fields.
            if (!isLab(candidate)) continue;
            // Only a lab from this theory's own semester can be its partner.
            if (!sameSemester(theory, candidate)) continue;
            if (theory.courseCode == null || candidate.courseCode == null) continue;
            // Strips one trailing "(T)", "(L)" or "(P)" after upper-casing, so "cse1001(l)" and
            // "CSE1001(T)" both compare as "CSE1001".
            String tCode = theory.courseCode.trim().toUpperCase(Locale.ROOT)
                    .replaceAll("\\([TLP]\\)$", "");
            String lCode = candidate.courseCode.trim().toUpperCase(Locale.ROOT)
                    .replaceAll("\\([TLP]\\)$", "");
            if (!tCode.equals(lCode)) continue;
            // Ambiguous pairing: more than one matching lab.
            if (pairedLab != null) {
                return null;
            }
            pairedLab = candidate;
        }

        // A plain theory course without a paired lab stands on its own mark.
        boolean isEmbedded = courseTypeOf(theory).contains("embedded");
        // A non-embedded theory that does have a matching lab does not return here; it goes
        // through the ACE checks below.
        if (!isEmbedded && pairedLab == null) {
            return theoryAgg.earnedWeightage;
        }
        // An embedded theory course without a paired lab cannot be blended.
        if (pairedLab == null) return null;

        // Only an ACE pair with distinct class ids and positive, finite
        // credits on both sides is blended.
        if (pairedLab.courseId == null
                || !"ACE".equalsIgnoreCase(theory.courseSystem)
                || !"ACE".equalsIgnoreCase(pairedLab.courseSystem)
                || theory.vtopClassId == null || theory.vtopClassId.trim().isEmpty()
                || pairedLab.vtopClassId == null || pairedLab.vtopClassId.trim().isEmpty()
                || theory.vtopClassId.trim().equals(pairedLab.vtopClassId.trim())
                || !isFiniteValue(theory.credits) || theory.credits <= 0
                || !isFiniteValue(pairedLab.credits) || pairedLab.credits <= 0) {
            return null;
        }

        MarkAggregator labAgg = summarizeExcludingFat(
                theoryFatThreshold,
                marksByCourseId.getOrDefault(pairedLab.courseId, Collections.emptyList()));
        // From here the result is the credit-weighted mean. Theory with 3 credits at 80 and a lab
        // with 1 credit at 60 gives (240 + 60) / 4 = 75. The credit checks above keep the divisor
        // positive.
        if (!isEligible(labAgg, theoryFatThreshold)) return null;

        // Credit-weighted mean of the two earned weightages.
        return (theory.credits * theoryAgg.earnedWeightage
                + pairedLab.credits * labAgg.earnedWeightage)
                / (theory.credits + pairedLab.credits);
    }

    /**
     * Sums weightage across every given mark record. {@code allValid} is
     * false when the list is empty or any record has a missing, non-finite
     * or out-of-range weightage.
     */
    public static MarkAggregator summarize(List<Mark.AllData> marks) {
        // An empty list is never valid, so a course with no mark rows always fails isEligible.
        boolean allValid = !marks.isEmpty();
        double earned = 0;
        double max = 0;
        int validCount = 0;
        int unreadCount = 0;
        for (Mark.AllData mark : marks) {
            // Only an explicit false counts as unread; a null isRead is not counted.
            if (Boolean.FALSE.equals(mark.isRead)) unreadCount++;
            // Max includes every row with a positive finite max, even when its weightage is
            // rejected below, so max reflects the full set while earned holds only accepted rows.
            if (isFiniteValue(mark.maxWeightage) && mark.maxWeightage > 0) {
                max += mark.maxWeightage;
            }
            // The 0.01 slack absorbs rounding: a weightage of 10.005 on a max of 10 is accepted.
            if (isFiniteValue(mark.weightage)
                    && isFiniteValue(mark.maxWeightage) && mark.maxWeightage > 0
                    && mark.weightage >= 0 && mark.weightage <= mark.maxWeightage + 0.01) {
                earned += mark.weightage;
                validCount++;
            } else {
                allValid = false;
            }
        }
        return new MarkAggregator(earned, max, validCount, marks.size(), unreadCount, allValid);
    }

    public static boolean isEligible(MarkAggregator aggregator, int requiredMaxWeightage) {
        // A summed max of 99.995 still satisfies a required 100.
        return aggregator.allValid
                && Math.abs(aggregator.maxWeightage - requiredMaxWeightage) <= 0.01;
    }

    public static boolean isLab(Course.AllData course) {
        return courseTypeOf(course).contains("lab");
    }

    public static boolean isProject(Course.AllData course) {
        return courseTypeOf(course).contains("project");
    }

    /**
     * With a required max of 100 every mark counts; otherwise FAT / final
     * assessment rows are left out before summing.
     */
    public static MarkAggregator summarizeExcludingFat(int requiredMaxWeightage,
                                                       List<Mark.AllData> marks) {
        if (requiredMaxWeightage == 100) return summarize(marks);
        ArrayList<Mark.AllData> visibleRows = new ArrayList<>();
        for (Mark.AllData mark : marks) {
            // A row with a null title never matches the pattern, so it is always kept.
            String title = mark.title == null ? "" : mark.title;
            if (!FAT_PATTERN.matcher(title).find()) visibleRows.add(mark);
        }
        return summarize(visibleRows);
    }

    public static boolean sameSemester(Course.AllData a, Course.AllData b) {
        String aSemester = a.semesterId;
        // Both ids are trimmed and compared case-sensitively. A blank or null id on either side
        // never matches.
        return aSemester != null && !aSemester.trim().isEmpty()
                && b.semesterId != null
                && aSemester.trim().equals(b.semesterId.trim());
    }

    /** Trimmed, lower-cased course type, or an empty string. */
    public static String courseTypeOf(Course.AllData course) {
        return course == null || course.courseType == null
                ? ""
                : course.courseType.trim().toLowerCase(Locale.ROOT);
    }

    /** True when the value is non-null and finite. */
    public static boolean isFiniteValue(Double value) {
        return value != null && !Double.isNaN(value) && !Double.isInfinite(value);
    }
}
