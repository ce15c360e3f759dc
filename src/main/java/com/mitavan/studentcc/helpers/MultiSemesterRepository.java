/*
 * Keeps per-semester summaries as one JSON list in private shared preferences and compiles
 * cross-semester analytics from them. buildAnalytics drives the flow: it builds the current
 * semester's summary from app preferences and the local database, saves it through saveSummary,
 * reloads every stored summary through loadSummaries, then derives totals, averages and highest
 * and lowest subjects and attendance. saveSummary reads back its own loadSummaries call and checks
 * the shared loadFailed flag straight after it, so the order of those two steps matters.
 * migrateLegacyData runs on construction and again before each read and build.
 */
package com.mitavan.studentcc.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.mitavan.studentcc.models.AllSemestersAnalytics;
import com.mitavan.studentcc.models.Attendance;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.CumulativeMark;
import com.mitavan.studentcc.models.Mark;
import com.mitavan.studentcc.models.SemesterSummary;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MultiSemesterRepository {

    /**
     * Preference key holding the JSON array of all stored summaries; the one-time migration
     * removes it.
     */
    private static final String PREF_SEMESTERS_DATA = "key_semesters_summary_data";
    /**
     * Version marker; once it holds 6 the migration leaves the stored list alone.
     */
    private static final String KEY_DATA_VERSION_V6 = "key_data_version_v6";

    /**
     * Returns the first four-digit run starting with "20" anywhere in the name, so "Winter
     * 2023-24" gives 2023; null or no match gives -1.
     */
    public static int extractYear(String semesterName) {
        if (semesterName == null) return -1;
        Pattern pattern = Pattern.compile("(20\\d{2})");
        Matcher matcher = pattern.matcher(semesterName);
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException ignored) {
                return -1;
            }
        }
        return -1;
    }

    /** Extracts the 4-digit start year from the two leading digits of a session string. */
    public static int parseSessionStartYear(String session) {
        // Strings shorter than two characters after trimming cannot hold the prefix; a session
        // starting with "21" gives 2021, while a prefix outside 15..35 or a non-digit start gives
        // -1.
        if (session == null || session.trim().length() < 2) return -1;
        session = session.trim().toUpperCase(Locale.US);
        Pattern pattern = Pattern.compile("^(\\d{2})");
        Matcher matcher = pattern.matcher(session);
        if (matcher.find()) {
            try {
                int prefix = Integer.parseInt(matcher.group(1));
                if (prefix >= 15 && prefix <= 35) {
                    return 2000 + prefix;
                }
            } catch (NumberFormatException ignored) {}
        }
        return -1;
    }

    public final Context context;
    public final SharedPreferences prefs;
    public final com.google.gson.Gson store = new com.google.gson.Gson();
    /**
     * Written by every loadSummaries call and true only when the stored JSON could not be parsed
     * or filtered; saveSummary reads it right after its own load.
     */
    private boolean loadFailed;

    /** One-time guard so duplicate history from legacy builds is discarded. */
    public final void migrateLegacyData() {
        // A missing version reads as 0; writing 6 makes every later call a no-op, so the stored
        // list is removed at most once.
        if (prefs.getInt(KEY_DATA_VERSION_V6, 0) < 6) {
            prefs.edit()
                 .remove(PREF_SEMESTERS_DATA)
                 .putInt(KEY_DATA_VERSION_V6, 6)
                 .apply();
        }
    }

    public MultiSemesterRepository(Context context) {
        // Only the application context is kept, and migration runs before any read.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("multi_semester_analytics_pref", Context.MODE_PRIVATE);
        migrateLegacyData();
    }

    /**
     * Builds the current semester's summary, saves it, then aggregates over every stored semester;
     * the database calls block, so the calling thread waits for all queries.
     */
    public final AllSemestersAnalytics buildAnalytics() {
        migrateLegacyData();

        // Stored summaries with neither classes nor subjects are dropped, and the list is written
        // back only when its size changed.
        ArrayList<SemesterSummary> existing = loadSummaries();
        ArrayList<SemesterSummary> cleaned = new ArrayList<>();
        for (SemesterSummary s : existing) {
            if (s == null) continue;
            if (s.totalClasses > 0 || (s.subjects != null && !s.subjects.isEmpty())) {
                cleaned.add(s);
            }
        }
        if (cleaned.size() != existing.size()) {
            String json = store.toJson(cleaned);
            prefs.edit().putString(PREF_SEMESTERS_DATA, json).apply();
        }

        SemesterSummary currentSemester = null;
        // Any exception while building the current semester is logged and the summary discarded,
        // so analytics then come only from stored semesters.
        try {
            SharedPreferences appPrefs = AppHelper.getAppPrefs(context);
            // Absent keys fall back to a placeholder name and id and zero attendance.
            String semName = appPrefs.getString("semester", "Current Semester");
            String semSubId = appPrefs.getString("semesterSubId", "CURRENT_SEM");
            float overallAttendance = appPrefs.getFloat("overallAttendance", 0f);
            int attended = appPrefs.getInt("attendedClasses", 0);
            int total = appPrefs.getInt("totalClasses", 0);

            currentSemester = new SemesterSummary(semSubId, semName);
            currentSemester.attendedClasses = attended;
            currentSemester.totalClasses = total;
            currentSemester.attendancePercentage = overallAttendance;

            AppDatabase db = AppDatabase.getInstance(context);
            List<Course> courses = null;
            try {
                // blockingGet waits for the query; a failure leaves the list null and the build
                // continues without it.
                courses = (List<Course>) db.coursesDao().getCourses().blockingGet();
            } catch (Exception ignored) {}

            List<Attendance> attendances = null;
            try {
                attendances = (List<Attendance>) db.attendanceDao().getAll().blockingGet();
            } catch (Exception ignored) {}

            // Keyed by course id; if two rows share an id, the later row wins.
            HashMap<Integer, Attendance> attendanceMap = new HashMap<>();
            if (attendances != null) {
                for (Attendance a : attendances) {
                    attendanceMap.put(a.courseId, a);
                }
            }

            // With no courses the summary keeps only the attendance figures read from preferences.
            if (courses != null && !courses.isEmpty()) {
                currentSemester.courseCount = courses.size();

                // Populate marksPercentage from cumulative marks on the current semester
                HashMap<String, Float> courseMarksMap = new HashMap<>();
                try {
                    List<CumulativeMark> cumMarks = (List<CumulativeMark>) db.marksDao().getCumulativeMarks().blockingGet();
                    if (cumMarks != null) {
                        for (CumulativeMark cm : cumMarks) {
                            if (cm.courseCode != null && cm.grandTotal != null && cm.grandMax != null && cm.grandMax > 0) {
                                float pct = (float) (cm.grandTotal / cm.grandMax * 100.0);
                                courseMarksMap.put(cm.courseCode.toUpperCase().trim(), pct);
                            }
                        }
                    }
                } catch (Exception ignored) {}

                double totalMarksSum = 0;
                int subjectsWithMarks = 0;
                // Sentinels -1 and 9999 make the first positive percentage both the highest and
                // the lowest.
                double highestSubScore = -1;
                double lowestSubScore = 9999;

                for (Course c : courses) {
                    Attendance a = attendanceMap.get(c.id);
                    // A course without an attendance row gets zero percentage, attended and total.
                    float percentage = (a != null && a.percentage != null) ? a.percentage : 0f;
                    int attendedCount = (a != null && a.attended != null) ? a.attended : 0;
                    int totalCount = (a != null && a.total != null) ? a.total : 0;

                    String courseCode = c.code != null ? c.code.trim() : "";
                    // A missing title falls back to the trimmed code.
                    String courseTitle = c.title != null ? c.title.trim() : courseCode;
                    
                    // courseCode is already trimmed, so upper-casing it matches the map's key
                    // form.
                    float marksPercentage = courseMarksMap.containsKey(courseCode.toUpperCase()) ? courseMarksMap.get(courseCode.toUpperCase()) : 0f;
                    // With no positive cumulative figure, raw mark rows are summed, each using its
                    // weightage pair or else its score pair; e.g. weightage 8 of 10 plus score 30
                    // of 50 gives 38 of 60, about 63.3.
                    if (marksPercentage <= 0) {
                        try {
                            List<Mark.AllData> marks = (List<Mark.AllData>) db.marksDao().getMarksByCourse(c.id).blockingGet();
                            if (marks != null && !marks.isEmpty()) {
                                double totalObt = 0, totalMax = 0;
                                for (Mark.AllData m : marks) {
                                    if (m.weightage != null && m.maxWeightage != null && m.maxWeightage > 0) {
                                        totalObt += m.weightage;
                                        totalMax += m.maxWeightage;
                                    } else if (m.score != null && m.maxScore != null && m.maxScore > 0) {
                                        totalObt += m.score;
                                        totalMax += m.maxScore;
                                    }
                                }
                                if (totalMax > 0) {
                                    marksPercentage = (float) (totalObt / totalMax * 100.0);
                                }
                            }
                        } catch (Exception ignored) {}
                    }

                    SemesterSummary.SubjectStat stat = new SemesterSummary.SubjectStat(courseCode, courseTitle, percentage, marksPercentage);
                    stat.attended = attendedCount;
                    stat.total = totalCount;

                    currentSemester.subjects.add(stat);

                    // Only positive percentages feed the average and the extremes; strict
                    // comparisons keep the earlier course on ties.
                    if (marksPercentage > 0.0f) {
                        totalMarksSum += marksPercentage;
                        subjectsWithMarks++;
                        if (marksPercentage > highestSubScore) {
                            highestSubScore = marksPercentage;
                            currentSemester.highestSubjectCode = courseCode;
                            currentSemester.highestSubjectName = courseTitle;
                            currentSemester.highestSubjectScore = marksPercentage;
                        }
                        if (marksPercentage < lowestSubScore) {
                            lowestSubScore = marksPercentage;
                            currentSemester.lowestSubjectCode = courseCode;
                            currentSemester.lowestSubjectName = courseTitle;
                            currentSemester.lowestSubjectScore = marksPercentage;
                        }
                    }
                }

                if (subjectsWithMarks > 0) {
                    // Averages over courses with marks only, so 80, 60 and a course at 0 give 70.
                    currentSemester.averageMarksPercentage = (float) (totalMarksSum / subjectsWithMarks);
                }
            }
        } catch (Exception e) {
            Log.e("MultiSemRepo", "Error building current semester: " + e.getMessage());
            currentSemester = null;
        }

        // A summary with no classes and no courses is never saved; saveSummary merges it by id or
        // name.
        if (currentSemester != null && (currentSemester.totalClasses > 0 || currentSemester.courseCount > 0)) {
            saveSummary(currentSemester);
        }

        // Filter out stale empty summaries from active analytics compilation
        ArrayList<SemesterSummary> allSaved = loadSummaries();
        ArrayList<SemesterSummary> validSemesters = new ArrayList<>();
        for (SemesterSummary s : allSaved) {
            if (s == null) continue;
            if (s.totalClasses > 0 || (s.subjects != null && !s.subjects.isEmpty())) {
                validSemesters.add(s);
            }
        }

        // validSemesters holds the reloaded list, so the current summary just saved is included
        // along with the year filter.
        AllSemestersAnalytics analytics = new AllSemestersAnalytics();
        analytics.semesterSummaries = new ArrayList<>(validSemesters);

        int totalAttended = 0;
        int totalConducted = 0;
        double totalMarksPoints = 0;
        int semestersWithMarks = 0;

        float lowestAtt = 101.0f;
        String lowestAttSemName = "";
        float highestAtt = -1.0f;
        String highestAttSemName = "";

        double highestSubScore = -1;
        String highestSubName = "";
        String highestSubCode = "";
        String highestSubSem = "";

        double lowestSubScore = 9999;
        String lowestSubName = "";
        String lowestSubCode = "";
        String lowestSubSem = "";

        for (SemesterSummary s : validSemesters) {
            // Semesters without classes add nothing to attendance totals or attendance extremes.
            if (s.totalClasses > 0) {
                totalAttended += s.attendedClasses;
                totalConducted += s.totalClasses;
            }

            // The overall average is a plain mean of semester averages, not weighted by course
            // count.
            if (s.averageMarksPercentage > 0) {
                totalMarksPoints += s.averageMarksPercentage;
                semestersWithMarks++;
            }

            // A zero attendance percentage never counts as lowest, but it can count as highest
            // because highestAtt starts at -1.
            if (s.totalClasses > 0 && s.attendancePercentage > 0 && s.attendancePercentage < lowestAtt) {
                lowestAtt = s.attendancePercentage;
                lowestAttSemName = s.semesterName;
            }

            if (s.totalClasses > 0 && s.attendancePercentage > highestAtt) {
                highestAtt = s.attendancePercentage;
                highestAttSemName = s.semesterName;
            }

            if (s.subjects != null) {
                // Subject extremes scan every stored subject across semesters; the name falls back
                // to the code when the title is empty.
                for (SemesterSummary.SubjectStat subStat : s.subjects) {
                    if (subStat.marksPercentage > 0) {
                        if (subStat.marksPercentage > highestSubScore) {
                            highestSubScore = subStat.marksPercentage;
                            highestSubName = subStat.courseTitle != null && !subStat.courseTitle.isEmpty() ? subStat.courseTitle : subStat.courseCode;
                            highestSubCode = subStat.courseCode;
                            highestSubSem = s.semesterName;
                        }
                        if (subStat.marksPercentage < lowestSubScore) {
                            lowestSubScore = subStat.marksPercentage;
                            lowestSubName = subStat.courseTitle != null && !subStat.courseTitle.isEmpty() ? subStat.courseTitle : subStat.courseCode;
                            lowestSubCode = subStat.courseCode;
                            lowestSubSem = s.semesterName;
                        }
                    }
                }
            }
        }

        analytics.totalAttendedClasses = totalAttended;
        analytics.totalConductedClasses = totalConducted;
        // Rounds to two decimals: 2 of 3 classes gives 6666.67, rounded to 6667, then 66.67.
        analytics.overallAttendancePercentage = totalConducted > 0 ? Math.round((double) totalAttended * 10000.0 / totalConducted) / 100.0f : 0f;
        analytics.overallAverageMarks = semestersWithMarks > 0 ? (float) (Math.round(totalMarksPoints / semestersWithMarks * 100.0) / 100.0) : 0f;

        // Hide high marks if no logical mark was recorded (0.0)
        analytics.highestSubjectName = highestSubScore > 0.0 ? highestSubName : "";
        analytics.highestSubjectCode = highestSubScore > 0.0 ? highestSubCode : "";
        // Rounds to one decimal: 87.46 becomes 874.6, then 875, then 87.5.
        analytics.highestSubjectScore = highestSubScore > 0.0 ? Math.round(highestSubScore * 10.0) / 10.0 : 0.0;
        // The semester name is set only together with a positive score, so it stays empty when no
        // subject had marks.
        analytics.highestSubjectSemester = highestSubSem;

        // Hide low marks if no logical mark was recorded (9999.0 sentinel or 0.0)
        analytics.lowestSubjectName = lowestSubScore < 9999.0 && lowestSubScore > 0.0 ? lowestSubName : "";
        analytics.lowestSubjectCode = lowestSubScore < 9999.0 && lowestSubScore > 0.0 ? lowestSubCode : "";
        analytics.lowestSubjectScore = lowestSubScore < 9999.0 && lowestSubScore > 0.0 ? Math.round(lowestSubScore * 10.0) / 10.0 : 0.0;
        analytics.lowestSubjectSemester = lowestSubSem;

        // Hide the low attendance tile if there is only one semester or fallback to no logical data
        if (validSemesters.size() > 1 && lowestAtt <= 100.0f && !lowestAttSemName.isEmpty()) {
            // The lowest-attendance tile needs more than one valid semester and a semester with a
            // positive percentage.
            analytics.lowestAttendanceSemesterName = lowestAttSemName;
            analytics.lowestAttendancePercentage = Math.round(lowestAtt * 10.0) / 10.0f;
        } else {
            analytics.lowestAttendanceSemesterName = "";
            analytics.lowestAttendancePercentage = 0.0f;
        }

        // highestAtt reaches 0 or more once any semester with classes is seen, even when there is
        // only one.
        if (highestAtt >= 0.0f && !highestAttSemName.isEmpty()) {
            analytics.highestAttendanceSemesterName = highestAttSemName;
            analytics.highestAttendancePercentage = Math.round(highestAtt * 10.0) / 10.0f;
        } else {
            analytics.highestAttendanceSemesterName = "";
            analytics.highestAttendancePercentage = 0.0f;
        }

        return analytics;
    }

    /**
     * A missing or blank string gives an empty list without setting loadFailed, so saveSummary may
     * then write a fresh list.
     */
    public final ArrayList<SemesterSummary> loadSummaries() {
        migrateLegacyData();
        loadFailed = false;
        String json = prefs.getString(PREF_SEMESTERS_DATA, null);
        if (json == null || json.trim().isEmpty()) {
            return new ArrayList<>();
        }
        // Any read failure yields an empty list. saveSummary then leaves storage untouched.
        try {
            Type type = new TypeToken<ArrayList<SemesterSummary>>(){}.getType();
            // Gson throws on malformed JSON, which the catch turns into an empty list with
            // loadFailed set.
            List<SemesterSummary> summaries = (List<SemesterSummary>) store.fromJson(json, TypeToken.get(type));
            if (summaries == null) return new ArrayList<>();

            String vitSession = AppHelper.getVerifiedUsername(context);
            SharedPreferences appPrefs = AppHelper.getAppPrefs(context);
            String activeSemName = appPrefs.getString("semester", "");
            // An unknown session yields -1 and disables the year filter.
            int sessionStartYear = parseSessionStartYear(vitSession);

            ArrayList<SemesterSummary> filtered = new ArrayList<>();
            for (SemesterSummary s : summaries) {
                if (s == null) continue;

                // Skip semesters from before the enrollment start year
                if (sessionStartYear > 0) {
                    int semYear = extractYear(s.semesterName);
                    // Names without a year are kept; with a session from 2021, a summary named for
                    // 2019 is skipped, and it is lost from storage on the next saveSummary since
                    // that writes this filtered list back.
                    if (semYear > 0 && semYear < sessionStartYear) continue;
                }

                if (s.totalClasses > 0 || (s.subjects != null && !s.subjects.isEmpty())) {
                    filtered.add(s);
                }
            }
            return filtered;
        } catch (Exception e) {
            loadFailed = true;
            return new ArrayList<>();
        }
    }

    /**
     * Replaces the first stored summary matching by case-insensitive id or name, or appends, then
     * writes the whole list back.
     */
    public final void saveSummary(SemesterSummary summary) {
        if (summary.semesterId == null) return;
        ArrayList<SemesterSummary> summaries = loadSummaries();
        // After a parse failure nothing is written, so the unreadable stored JSON is not replaced
        // by a list holding only this summary.
        if (loadFailed) return;
        boolean replaced = false;
        for (int i = 0; i < summaries.size(); i++) {
            SemesterSummary s = summaries.get(i);
            // A stored entry with a null id simply fails the id match, since equalsIgnoreCase
            // returns false for null.
            boolean sameId = summary.semesterId.equalsIgnoreCase(s.semesterId);
            boolean sameName = summary.semesterName != null && summary.semesterName.equalsIgnoreCase(s.semesterName);

            if (sameId || sameName) {
                boolean summaryHasTelemetry = summary.totalClasses != 0 || (summary.subjects != null && !summary.subjects.isEmpty());
                // An incoming summary with no classes and no subjects never overwrites a matching
                // one that has data; the method returns without writing.
                if (!summaryHasTelemetry) {
                    boolean existingHasTelemetry = s.totalClasses > 0 || (s.subjects != null && !s.subjects.isEmpty());
                    if (existingHasTelemetry) {
                        return;
                    }
                }
                summaries.set(i, summary);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            summaries.add(summary);
        }
        String json = store.toJson(summaries);
        prefs.edit().putString(PREF_SEMESTERS_DATA, json).apply();
    }
}
