package com.mitavan.studentcc.helpers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * VIT grade prediction for one course total: the pass status of a course (theory internals and
 * its paired lab), the grade cutoffs (absolute, or relative to the class mean and spread) and the
 * grade a total falls into. A total out of 60 (internals only) gives a projected grade; a total
 * out of 100 gives the final one.
 */
public final class GradeCalculator {

    private GradeCalculator() {
    }

    /** Pass status of a course as far as the synced marks tell it. */
    public enum Grade {
        UNKNOWN,
        FAILED,
        PASSED
    }

    /** Whether a grade can be worked out from a total. */
    public enum GradeStatus {
        AVAILABLE,
        MISSING_TOTAL,
        INVALID_DATA,
        INSUFFICIENT_SAMPLE
    }

    /**
     * A grade with the percentage it was read from and the cutoffs (grade letter to lowest
     * percentage, from S down to E) it was read against.
     */
    public static final class GradeResult {
        public final GradeStatus status;
        public final String grade;
        /** The total is out of 60, so the grade is projected from the internals. */
        public final boolean projected;
        /** The rounded-up percentage of the total. */
        public final double value;
        public final Map<String, Integer> ranges;
        /** The pass status of the course is unknown (for example, its lab pairing). */
        public final boolean passUnknown;
        /** The cutoffs are relative to the class figures, not the absolute ones. */
        public final boolean relative;
        /** The grade is F. */
        public final boolean failRisk;

        public GradeResult(GradeStatus status, String grade, boolean projected, double value,
                Map<String, Integer> ranges, boolean passUnknown, boolean relative) {
            this.status = status;
            this.grade = grade;
            this.projected = projected;
            this.value = value;
            this.ranges = ranges;
            this.passUnknown = passUnknown;
            this.relative = relative;
            this.failRisk = status == GradeStatus.AVAILABLE && "F".equals(grade);
        }
    }

    /**
     * MISSING_TOTAL without a total; INVALID_DATA unless the basis is 60 or 100 and the total is
     * a finite number from 0 to the basis.
     */
    public static GradeStatus checkData(int maxMarks, Double total) {
        if (total == null) {
            return GradeStatus.MISSING_TOTAL;
        }
        if ((maxMarks != 60 && maxMarks != 100) || !Double.isFinite(total) || total < 0.0 || total > maxMarks) {
            return GradeStatus.INVALID_DATA;
        }
        return GradeStatus.AVAILABLE;
    }

    public static GradeResult unavailableResult(GradeStatus status, int maxMarks) {
        return new GradeResult(status, null, maxMarks == 60, Double.NaN, Collections.emptyMap(), false, false);
    }

    public static GradeResult buildResult(String grade, int maxMarks, double percent, Map<String, Integer> ranges,
            boolean passUnknown, boolean relative) {
        return new GradeResult(GradeStatus.AVAILABLE, grade, maxMarks == 60, percent,
                Collections.unmodifiableMap(new LinkedHashMap<>(ranges)), passUnknown, relative);
    }

    /**
     * The first grade, in the map's order, whose cutoff the percentage reaches; F below every
     * cutoff.
     */
    public static String gradeFor(double percent, Map<String, Integer> cutoffs) {
        for (Map.Entry<String, Integer> entry : cutoffs.entrySet()) {
            if (percent >= entry.getValue()) {
                return entry.getKey();
            }
        }
        return "F";
    }

    /** A percentage rounded up to a whole cutoff from 0 to 100. */
    public static int toCutoff(double percent) {
        if (!Double.isFinite(percent)) {
            return percent > 0 ? 100 : 0;
        }
        return (int) Math.max(0.0, Math.min(100.0, Math.ceil(percent)));
    }
}
