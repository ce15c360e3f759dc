/*
 * Static helpers for spotting final-assessment names, computing a bounded percentage and comparing
 * strings while ignoring surrounding whitespace.
 */
package com.mitavan.studentcc.helpers;

import androidx.annotation.Nullable;

import java.util.regex.Pattern;

/**
 * A collection of helper functions
 */
@SuppressWarnings({"unused"})
public final class GradeUtils {

    // Matches FAT, FINAL ASSESSMENT or FINAL EXAM in any case as whole words, with any run of
    // whitespace allowed between the two words.
    public static final Pattern ASSESSMENT_PATTERN = Pattern.compile(
            "\\b(?:FAT|FINAL\\s+(?:ASSESSMENT|EXAM))\\b",
            Pattern.CASE_INSENSITIVE
    );

    @Nullable
    public static Double percentage(@Nullable Double mark, @Nullable Double maxMark) {
        // Returns null rather than any value outside 0 to 100: for example 45 of 60 gives 75.0,
        // while 70 of 60, a negative mark, a zero maximum or NaN all give null.
        if (mark == null || maxMark == null
                || !Double.isFinite(mark) || !Double.isFinite(maxMark)
                || maxMark <= 0 || mark < 0 || mark > maxMark)
            return null;

        return (mark / maxMark) * 100.0;
    }

    // A null or blank left side is always false, so two blank strings do not count as equal; " A "
    // and "A" are equal.
    public static boolean equalsTrimmed(@Nullable String left, @Nullable String right) {
        return left != null && !left.trim().isEmpty()
                && right != null && left.trim().equals(right.trim());
    }
}
