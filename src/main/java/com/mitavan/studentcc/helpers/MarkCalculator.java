/*
 * Turns per-assessment marks into per-course totals and reconciles marks between two course lists.
 * mergeMarks moves stored marks onto the incoming courses through remapMarks, then lets incoming
 * marks replace any stored mark with the same markKey. computeCumulative groups marks by
 * normalized course code and type category, then averages the category totals into a grand total.
 * filterUnambiguous keeps only rows whose archived and current courses pair up one to one. All
 * course matching rests on sameCourse, typeCategory and normalizeCode.
 */
package com.mitavan.studentcc.helpers;

import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.CumulativeMark;
import com.mitavan.studentcc.models.Mark;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mark merging and grand-total computation.
 */
public final class MarkCalculator {

    // Type category of a course: 1 = lab, 2 = project, 3 = everything else.
    public static int typeCategory(String type) {
        // A null type falls into category 3. "lab" is tested first, so "Lab Project" gives 1.
        String normalized = type == null ? "" : type.toLowerCase(java.util.Locale.ROOT);
        return normalized.contains("lab") ? 1
                : normalized.contains("project") ? 2
                : 3;
    }

    // Dedupe key of a mark: course id plus normalized title.
    public static String markKey(Mark mark) {
        // Whitespace runs collapse and case is ignored, so course 12 with title "  quiz   1 "
        // gives the key "12\nQUIZ 1". A null courseId becomes the text "null" in the key.
        String title = mark.title == null ? "" : mark.title
                .trim()
                .replaceAll("\\s+", " ")
                .toUpperCase(java.util.Locale.ROOT);
        return mark.courseId + "\n" + title;
    }

    /**
     * Running sums for one course code and category. max adds every accepted mark's maxWeightage,
     * while total only adds marks with a usable weightage. counted records whether any mark had
     * one, and credits holds the credits of the last course seen.
     */
    public static final class MarkTotals {
        public double total;
        public double max;
        public Double credits;
        public boolean counted;
    }

    public static ArrayList<CumulativeMark> computeCumulative(List<Course> courses, Collection<Mark> marks) {
        Map<Integer, Course> byId = new HashMap<>();
        for (Course c : courses) byId.put(c.id, c);

        // code -> category -> totals
        Map<String, Map<Integer, MarkTotals>> totalsByCode = new LinkedHashMap<>();
        Map<String, String> displayCodeByKey = new HashMap<>();

        for (Mark m : marks) {
            // Marks are skipped when their course is unknown, the course code is blank, or
            // maxWeightage is missing, non-finite or not positive.
            Course c = m.courseId == null ? null : byId.get(m.courseId);
            if (c == null) continue;
            String key = normalizeCode(c.code);
            if (c.code == null || c.code.trim().isEmpty()) continue;
            if (!isFiniteNumber(m.maxWeightage) || m.maxWeightage <= 0) continue;

            // When several courses share a normalized code, the trimmed code of the last mark's
            // course is what gets displayed.
            displayCodeByKey.put(key, c.code.trim());
            Map<Integer, MarkTotals> perType = totalsByCode.computeIfAbsent(key, k -> new LinkedHashMap<>());
            MarkTotals t = perType.computeIfAbsent(typeCategory(c.type), k -> new MarkTotals());
            // max grows before the weightage check, so an unscored mark still raises the category
            // maximum.
            t.max += m.maxWeightage;
            t.credits = c.credits;
            // The 0.01 tolerance absorbs rounding: a weightage of 10.005 against a maximum of 10
            // is still accepted.
            if (isFiniteNumber(m.weightage) && m.weightage >= 0 && m.weightage <= m.maxWeightage + 0.01) {
                t.total += m.weightage;
                t.counted = true;
            }
        }

        ArrayList<CumulativeMark> result = new ArrayList<>();
        for (Map.Entry<String, Map<Integer, MarkTotals>> e : totalsByCode.entrySet()) {
            CumulativeMark row = new CumulativeMark(0);
            row.courseCode = displayCodeByKey.get(e.getKey());

            double grandWeighted = 0, maxWeighted = 0, grandUnweighted = 0, maxUnweighted = 0, creditSum = 0;
            boolean allCredited = true;
            int counted = 0;
            for (Map.Entry<Integer, MarkTotals> te : e.getValue().entrySet()) {
                MarkTotals t = te.getValue();
                // Categories without any scored mark are left out of both the row fields and the
                // grand average.
                if (!t.counted) continue;
                int type = te.getKey();
                if (type == 1) {
                    row.labTotal = t.total;
                    row.labMax = t.max;
                } else if (type == 2) {
                    row.projectTotal = t.total;
                    row.projectMax = t.max;
                } else {
                    row.theoryTotal = t.total;
                    row.theoryMax = t.max;
                }
                grandWeighted += t.total;
                maxWeighted += t.max;
                counted++;
                // A single counted category without positive, finite credits turns off credit
                // weighting for the whole row.
                if (!isFiniteNumber(t.credits) || t.credits <= 0) {
                    allCredited = false;
                } else {
                    creditSum += t.credits;
                    grandUnweighted += t.total * t.credits;
                    maxUnweighted += t.max * t.credits;
                }
            }
            // With nothing counted, grandTotal and grandMax keep whatever the constructor set, and
            // the row is still emitted.
            if (counted > 0) {
                // Example: theory 40/50 with 3 credits and lab 20/25 with 1 credit gives
                // (120+20)/4 = 35 out of (150+25)/4 = 43.75. Without credits it gives (40+20)/2 =
                // 30 out of 37.5.
                row.grandTotal = allCredited ? grandUnweighted / creditSum : grandWeighted / counted;
                row.grandMax = allCredited ? maxUnweighted / creditSum : maxWeighted / counted;
            }
            result.add(row);
        }
        return result;
    }

    public static String normalizeCode(String code) {
        return code == null ? "" : code.trim().toUpperCase(java.util.Locale.ROOT);
    }

    /**
     * A blank value on either side counts as "not different", so "" against "X" is false and only
     * "X" against "Y" is true.
     */
    public static boolean areDifferent(String a, String b) {
        return !normalizeCode(a).isEmpty() && !normalizeCode(b).isEmpty()
                && !normalizeCode(a).equals(normalizeCode(b));
    }

    /**
     * Merges incoming marks with stored marks remapped onto the incoming courses.
     * Marks with the same course id and title are replaced by the incoming one.
     * A missing weightage is derived from score/maxScore when those are valid.
     */
    public static ArrayList<Mark> mergeMarks(Collection<Mark> incoming, Collection<Mark> stored,
                                             List<Course> incomingCourses, List<Course> storedCourses) {
        Map<Integer, Course> incomingById = new HashMap<>();
        for (Course c : incomingCourses) incomingById.put(c.id, c);
        LinkedHashMap<String, Mark> byKey = new LinkedHashMap<>();
        // Stored marks go in first so that incoming marks with the same key overwrite them. A
        // replaced key keeps its original position in the LinkedHashMap.
        for (Mark m : remapMarks(stored, storedCourses, incomingCourses)) {
            byKey.put(markKey(m), m);
        }
        for (Mark m : incoming) {
            // Incoming marks whose course is not in incomingCourses are dropped.
            Course c = m.courseId == null ? null : incomingById.get(m.courseId);
            if (c == null) continue;
            byKey.put(markKey(m), m);
        }
        ArrayList<Mark> result = new ArrayList<>(byKey.values());
        // Incoming marks are the caller's own objects, so the weightage fill and the id reset
        // below change them in place. Stored ones are fresh copies made by remapMarks.
        for (Mark m : result) {
            if (m.weightage == null && isFiniteNumber(m.score) && isFiniteNumber(m.maxScore)
                    && m.maxScore > 0 && isFiniteNumber(m.maxWeightage) && m.maxWeightage > 0
                    && m.score >= 0 && m.score <= m.maxScore + 0.01) {
                // Example: a score of 15 out of 20 with maxWeightage 10 gives 15 * 10 / 20 = 7.5.
                m.weightage = m.score * m.maxWeightage / m.maxScore;
            }
            // Reset ids so the merged marks do not keep stored primary keys.
            m.id = 0;
        }
        return result;
    }

    /**
     * Returns copies of the marks with courseId rewritten from oldCourses to
     * newCourses by course identity (code + type + term + class). A mark whose
     * course has no unique match is dropped.
     */
    public static ArrayList<Mark> remapMarks(Collection<Mark> marks, List<Course> oldCourses,
                                              List<Course> newCourses) {
        Map<Integer, Course> oldById = new HashMap<>();
        for (Course c : oldCourses) oldById.put(c.id, c);
        ArrayList<Mark> result = new ArrayList<>();
        for (Mark m : marks) {
            Course old = m.courseId == null ? null : oldById.get(m.courseId);
            // A mark whose course is not in oldCourses is dropped.
            if (old == null) continue;
            Course match = null;
            boolean ambiguous = false;
            // The scan goes on after the first match so that a second match can mark the mapping
            // as ambiguous.
            for (Course c : newCourses) {
                if (!sameCourse(old, c)) continue;
                if (match == null) match = c;
                else ambiguous = true;
            }
            if (match != null && !ambiguous) {
                // Every field except id is copied, so the copy carries no stored key.
                Mark copy = new Mark();
                copy.courseId = match.id;
                copy.title = m.title;
                copy.score = m.score;
                copy.maxScore = m.maxScore;
                copy.weightage = m.weightage;
                copy.maxWeightage = m.maxWeightage;
                copy.average = m.average;
                copy.status = m.status;
                copy.isRead = m.isRead;
                copy.signature = m.signature;
                result.add(copy);
            }
        }
        return result;
    }

    /**
     * Keeps only cumulative rows whose course code has as many archived courses
     * as current ones, with every archived course matching exactly one current
     * course. Rows without a code or without archived courses are dropped.
     */
    public static ArrayList<CumulativeMark> filterUnambiguous(List<CumulativeMark> cumulative,
                                                               List<Course> archived, List<Course> current) {
        ArrayList<CumulativeMark> result = new ArrayList<>();
        for (CumulativeMark row : cumulative) {
            if (row.courseCode == null) continue;
            ArrayList<Course> oldMatches = new ArrayList<>();
            ArrayList<Course> newMatches = new ArrayList<>();
            for (Course c : archived) {
                if (normalizeCode(row.courseCode).equals(normalizeCode(c.code))) oldMatches.add(c);
            }
            for (Course c : current) {
                if (normalizeCode(row.courseCode).equals(normalizeCode(c.code))) newMatches.add(c);
            }
            // The code must occur equally often in both lists, and at least once. Example: two
            // archived and one current course with the code drops the row.
            if (oldMatches.isEmpty() || oldMatches.size() != newMatches.size()) continue;
            boolean ambiguous = false;
            for (Course old : oldMatches) {
                int matches = 0;
                // A row with an empty code can match blank-code courses by count, but sameCourse
                // rejects empty codes, so matches stays 0 and the row is dropped.
                for (Course n : newMatches) if (sameCourse(old, n)) matches++;
                if (matches != 1) { ambiguous = true; break; }
            }
            if (!ambiguous) result.add(row);
        }
        return result;
    }

    // Course identity: same non-empty code and type category, and no conflicting
    // semester or class id.
    public static boolean sameCourse(Course a, Course b) {
        // A blank semester or class id on either side never blocks a match; only two non-empty
        // differing values do.
        return !normalizeCode(a.code).isEmpty()
                && normalizeCode(a.code).equals(normalizeCode(b.code))
                && typeCategory(a.type) == typeCategory(b.type)
                && !areDifferent(a.semesterId, b.semesterId)
                && !areDifferent(a.vtopClassId, b.vtopClassId);
    }

    /**
     * Null, NaN and both infinities all return false.
     */
    public static boolean isFiniteNumber(Double value) {
        return value != null && Double.isFinite(value);
    }
}
