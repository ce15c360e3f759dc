/*
 * Pulls grades, attendance and marks from a web portal by posting form requests with the browser's
 * session cookies, then turns the returned HTML into SemesterSummary data. getSessionCookies reads
 * cookies from the Android WebView cookie store. fetchPage sends each request through one lazily
 * created shared client and throws SessionExpiredException for 401/403 statuses or login-looking
 * pages. fetchGradeSummary chains fetchPage, unescapeJsonText and parseGradeViewIntoSummary. The
 * attendance and marks parsers take HTML that has already been fetched and merge per-course
 * figures into an existing summary, matching subjects by course code, so the order in which they
 * run decides which fields are kept.
 */
package com.mitavan.studentcc.helpers;

import android.util.Log;
import android.webkit.CookieManager;

import com.mitavan.studentcc.models.Attendance;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.SemesterSummary;
import com.mitavan.studentcc.planning.CourseData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.sync.VtopHtmlParser;

/**
 * All members are static; the only state shared between calls is the httpClient field that
 * fetchPage fills in.
 */
public final class FastScraper
{
    /**
     * Checked exception that fetchPage throws for a 401 or 403 status or for a body that
     * isSessionExpiredPage flags. It is separate from the plain Exception thrown for other
     * failures, so callers such as fetchGradeSummary can tell an expired login apart.
     */
    public static final class SessionExpiredException extends Exception
    {
        public SessionExpiredException(String message) {super(message);}
    }

    /**
     * Client built by fetchPage the first time it is null, inside a lock on FastScraper.class, and
     * reused by every later request. Because the field is public, assigning it from outside
     * changes the client that every later fetchPage call uses.
     */
    public static j5.t_2 httpClient;

    public static String unescapeJsonText(String text)
    {
        if (text == null) return "";
        return text.replace("\\u003C", "<")
                .replace("\\u003E", ">")
                .replace("\\u003c", "<")
                .replace("\\u003e", ">")
                .replace("\\\"", "\"")
                .replace("\\\\", "\\")
                .replace("\\r", "")
                .replace("\\n", "");
    }

    public static SemesterSummary fetchGradeSummary(String csrf, String regNo, String semId, String semName, String cookies, String ua)
    {
        // The summary starts out marked completed with zeroed attendance, because a grade view
        // carries no attendance; parseGradeViewIntoSummary sets the same values again after
        // parsing.
        SemesterSummary summary = new SemesterSummary(semId, semName);
        summary.isCompleted = true;
        summary.totalClasses = 0;
        summary.attendedClasses = 0;
        summary.attendancePercentage = 0f;

        try
        {
            // Each form value is URL-encoded as UTF-8, so an '&', '=' or space in the semester id,
            // registration number or CSRF token cannot split the body into extra fields.
            String gradeBody = "semesterSubId=" + URLEncoder.encode(semId, "UTF-8")
                    + "&authorizedID=" + URLEncoder.encode(regNo, "UTF-8")
                    + "&_csrf=" + URLEncoder.encode(csrf, "UTF-8");
            // A SessionExpiredException from fetchPage goes to the first catch and any other
            // failure to the generic one; both return null.
            String gradeHtml = fetchPage("examinations/examGradeView/doStudentGradeView", gradeBody, cookies, ua);
            // The response is unescaped before the phrase check and before parsing, so markup that
            // arrives as escaped JSON text is matched as real tags.
            gradeHtml = unescapeJsonText(gradeHtml);

            // Any of these phrases, in any case, means no grade data came back for this semester,
            // and this is reported as null like every other failure.
            if (gradeHtml.toLowerCase(Locale.US).contains("no records") ||
                    gradeHtml.toLowerCase(Locale.US).contains("not authorized") ||
                    gradeHtml.toLowerCase(Locale.US).contains("unauthorised"))
            {
                return null;
            }

            parseGradeViewIntoSummary(gradeHtml, summary);
            // A page that yields no graded course rows is treated like a missing page, so callers
            // get either null or a summary with at least one subject.
            if (summary.subjects.isEmpty()) return null;
            return summary;
        }
        catch (SessionExpiredException e)
        {
            Log.w("FastScraper", "Session expired fetching grades for " + semName + ": " + e.getMessage());
            return null;
        }
        catch (Exception e)
        {
            Log.e("FastScraper", "Error fetching grades for " + semName + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns cookies in order of preference. Path-scoped cookies come first if they contain a
     * JSESSIONID or SERVERID marker, then the host-level cookies, then the path-scoped cookies
     * even without a marker, and finally "". For example, path cookies "foo=1" with host cookies
     * "SERVERID=x" return "SERVERID=x"; "foo=1" with no host cookies returns "foo=1". An exception
     * from the cookie store also gives "", which fetchPage treats as no Cookie header.
     */
    public static String getSessionCookies()
    {
        try
        {
            CookieManager manager = CookieManager.getInstance();
            String vtopCookies = manager.getCookie("https://vtopcc.vit.ac.in/vtop");
            String vtopBaseCookies = manager.getCookie("https://vtopcc.vit.ac.in");

            // Check if vtop cookies seem valid (containing JSESSIONID or SERVERID)
            boolean vtopValid = vtopCookies != null && !vtopCookies.isEmpty();
            // The markers are plain substring checks on the whole cookie string, not parsed cookie
            // names.
            if (vtopValid && (vtopCookies.contains("JSESSIONID") || vtopCookies.contains("SERVERID")))
            {
                return vtopCookies;
            }

            if (vtopBaseCookies != null && !vtopBaseCookies.isEmpty())
            {
                return vtopBaseCookies;
            }

            // Reached only when the host cookies are null or empty; non-empty path cookies without
            // a marker are still preferred over an empty result.
            return vtopValid ? vtopCookies : "";
        }
        catch (Exception e)
        {
            Log.e("FastScraper", "Error obtaining cookies: " + e.getMessage());
            return "";
        }
    }

    /**
     * Flags login or timeout pages by case-insensitive phrases and login-form attributes anywhere
     * in the body. Null or whitespace-only input returns false, so an empty response is never
     * treated as expired. fetchPage runs this check on every response that passes its status
     * checks.
     */
    public static boolean isSessionExpiredPage(String html)
    {
        if (html == null || html.trim().isEmpty()) return false;
        String lower = html.toLowerCase(Locale.US);
        return lower.contains("not authorized")
                || lower.contains("session timed out")
                || lower.contains("session expired")
                || lower.contains("login to your account")
                || lower.contains("form id=\"vtoploginform\"")
                || lower.contains("action=\"dologin\"");
    }

    /**
     * Merges attendance into summary.subjects, updating a matching stat or appending a new one,
     * and then overwrites the summary-level attendance totals. The VtopHtmlParser slot-level path
     * runs first; a header-driven table scan runs only if that path produces no attendance rows.
     * html must be non-null because isEmpty is called before the try. Any exception inside the try
     * is logged, and values already written stay in place.
     */
    public static void parseAttendanceIntoSummary(String html, SemesterSummary summary)
    {
        if (html.isEmpty()) return;

        try
        {
            // Try the slot-level parser first
            G5.i_2 doc = D5.d_2.b(html);
            ArrayList<VtopHtmlParser.CourseEntry> entries = VtopHtmlParser.parseCourses(html);
            // The slot path is tried when parseCourses returned entries or when
            // doc.H("AttendanceDetailDataTable") is non-null; otherwise control goes straight to
            // the table fallback.
            if (!entries.isEmpty() || doc.H("AttendanceDetailDataTable") != null)
            {
                // Build a minimal courses list for subject matching
                ArrayList<Course> regCourses = new ArrayList<>();
                for (VtopHtmlParser.CourseEntry e : entries)
                {
                    Course c = new Course();
                    // Ids are 1-based positions in regCourses, which matches the
                    // regCourses.get(a.courseId - 1) lookup below; reordering or filtering this
                    // list would break that pairing.
                    c.id = regCourses.size() + 1;
                    c.code = e.courseCode;
                    c.title = e.courseTitle;
                    c.type = e.courseType;
                    regCourses.add(c);
                }
                VtopHtmlParser.AttendanceResult ar = VtopHtmlParser.parseAttendance(
                        regCourses, Collections.emptyList(), html);
                List<Attendance> slotRows = ar.attendances;
                if (!slotRows.isEmpty())
                {
                    for (Attendance a : slotRows)
                    {
                        Course c = regCourses.get(a.courseId - 1);
                        // isLab gets "" as its second argument both here and for existing stats,
                        // so theory and lab are told apart by course type alone.
                        boolean isLab = CourseData.isLab(c.type, "");

                        // Match by course code and lab/theory kind so a theory and a lab
                        // component with the same code map to their own SubjectStat.
                        SemesterSummary.SubjectStat stat = null;
                        for (SemesterSummary.SubjectStat s : summary.subjects)
                        {
                            boolean statIsLab = CourseData.isLab(s.courseType, "");
                            if (c.code.equalsIgnoreCase(s.courseCode) && isLab == statIsLab)
                            {
                                stat = s;
                                break;
                            }
                        }
                        if (stat == null)
                        {
                            stat = new SemesterSummary.SubjectStat();
                            stat.courseCode = c.code;
                            stat.courseTitle = c.title;
                            stat.courseType = c.type;
                            summary.subjects.add(stat);
                        }
                        stat.attended = a.attended;
                        stat.total = a.total;
                        // Rounds to two decimals through hundredths. For 7 attended of 9: 7 *
                        // 10000 / 9 = 7777.8, rounded to 7778, stored as 77.78. A zero total gives
                        // 0 instead of dividing by zero.
                        stat.attendancePercentage = a.total == 0 ? 0f
                                : Math.round(a.attended * 10000.0 / a.total) / 100.0f;
                    }
                    // These totals come from the parser's overall figures, not from summing the
                    // stats, so subjects added to the list by other parses do not change them.
                    summary.attendedClasses = ar.attendedTotal;
                    summary.totalClasses = ar.totalClasses;
                    summary.attendancePercentage = ar.overallPercentage;
                    summary.courseCount = summary.subjects.size();
                    // Returning here skips the table fallback entirely.
                    return;
                }
            }

            // Fallback: plain HTML table parser
            G5.i_2 table = doc.H("studentDetailsList");
            if (table == null)
            {
                G5.i_2 fr = doc.H("getStudentDetails");
                if (fr != null)
                {
                    table = fr.N("table");
                    if (table == null && "table".equalsIgnoreCase(fr.d.a)) table = fr;
                }
            }
            if (table == null) table = doc.N("table");
            // When no candidate is found, a warning is logged and the summary is left unchanged.
            if (table == null)
            {
                Log.w("FastScraper", "No attendance table found in HTML response");
                return;
            }

            I5.c_2 headers = table.M("th");
            int cCodeIdx = -1, cTitleIdx = -1, cTypeIdx = -1, cAttIdx = -1, cTotIdx = -1, cPerIdx = -1;
            // Each header's P() string is lower-cased and tested in this order, so it is assigned
            // to the first keyword it matches. "Course Code" becomes the code column before
            // "title" is checked, "attended" wins over "total", and slot headers are consumed so
            // they match nothing later. When two headers match the same keyword, the later index
            // wins.
            for (int i = 0; i < headers.size(); i++)
            {
                String t = headers.get(i).P().toLowerCase(Locale.US);
                if (t.contains("course") && t.contains("code")) cCodeIdx = i;
                else if (t.contains("title")) cTitleIdx = i;
                else if (t.contains("course") && t.contains("type")) cTypeIdx = i;
                else if (t.contains("slot")) { /* slot column — ignored */ }
                else if (t.contains("attended")) cAttIdx = i;
                else if (t.contains("total")) cTotIdx = i;
                else if (t.contains("percentage") || t.contains("%")) cPerIdx = i;
            }

            // Any column whose header was not recognised falls back to a fixed position: 1, 2, 3,
            // 6, 7 and 8 for code, title, type, attended, total and percentage.
            if (cCodeIdx < 0) cCodeIdx = 1;
            if (cTitleIdx < 0) cTitleIdx = 2;
            if (cTypeIdx < 0) cTypeIdx = 3;
            if (cAttIdx < 0) cAttIdx = 6;
            if (cTotIdx < 0) cTotIdx = 7;
            if (cPerIdx < 0) cPerIdx = 8;

            I5.c_2 rows = table.M("tbody > tr");
            if (rows.isEmpty()) rows = table.M("tr");
            int totalAtt = 0, totalCls = 0;

            for (G5.i_2 row : rows)
            {
                I5.c_2 cells = row.M("td");
                // Rows with fewer than five td cells are skipped before any column index is read.
                if (cells.size() < 5) continue;

                String code = cells.size() > cCodeIdx ? cells.get(cCodeIdx).P().trim() : "";
                // A code is three or four letters, three or four digits and an optional letter,
                // e.g. CSE1001 or BCSE202L. If the code column holds something else, the first
                // matching cell in the row is used. If no cell matches, the column's non-empty
                // text is kept as the code; only an empty code skips the row.
                if (!code.matches("^[A-Za-z]{3,4}\\d{3,4}[A-Za-z]?$"))
                {
                    for (G5.i_2 c : cells)
                    {
                        String t = c.P().trim();
                        if (t.matches("^[A-Za-z]{3,4}\\d{3,4}[A-Za-z]?$")) { code = t; break; }
                    }
                }
                if (code.isEmpty()) continue;

                // A missing title cell falls back to the code and a missing type cell to ""; when
                // the stat is written, an empty title is again replaced by the code.
                String title = cells.size() > cTitleIdx ? cells.get(cTitleIdx).P().trim() : code;
                String type = cells.size() > cTypeIdx ? cells.get(cTypeIdx).P().trim() : "";
                int att = 0, tot = 0;
                float pct = 0f;
                try
                {
                    // Non-digits are stripped before parsing, so "18*" reads as 18, and an empty
                    // result throws. Attended and total share one catch, so a failure on attended
                    // leaves total at 0 as well. The percentage has its own inner catch, so a bad
                    // percentage cell does not undo the counts.
                    att = cells.size() > cAttIdx ? Integer.parseInt(cells.get(cAttIdx).P().replaceAll("[^0-9]", "").trim()) : 0;
                    tot = cells.size() > cTotIdx ? Integer.parseInt(cells.get(cTotIdx).P().replaceAll("[^0-9]", "").trim()) : 0;
                    try { if (cells.size() > cPerIdx) { String p = cells.get(cPerIdx).P().replaceAll("[^0-9.]", "").trim(); if (!p.isEmpty()) pct = Float.parseFloat(p); } } catch (Exception e) {}
                }
                catch (Exception e) {}

                // No usable total column: look for an adjacent (attended <= total) pair of numbers
                int a = 0, t = 0;
                boolean foundA = false;
                // If the total column gave a positive number, the parsed pair is kept. Otherwise
                // adjacent cells from index 3 onward are scanned for the first pair with first <=
                // second and 0 < second < 200; for cells "18", "20", "90", the pair 18 and 20 is
                // taken.
                if (tot > 0) { a = att; t = tot; foundA = true; }
                else
                {
                    for (int i = 3; i < cells.size() - 1; i++)
                    {
                        String v1 = cells.get(i).P().replaceAll("[^0-9]", "").trim();
                        String v2 = cells.get(i + 1).P().replaceAll("[^0-9]", "").trim();
                        if (!v1.isEmpty() && !v2.isEmpty())
                        {
                            try { int p1 = Integer.parseInt(v1); int p2 = Integer.parseInt(v2); if (p2 > 0 && p1 <= p2 && p2 < 200) { a = p1; t = p2; foundA = true; break; } } catch (Exception e) {}
                        }
                    }
                }
                if (foundA) { att = a; tot = t; }

                // A percentage read from the table is kept as is. Otherwise it is derived with the
                // same two-decimal rounding, e.g. 18 of 20 gives 90.0.
                if (pct <= 0f && tot > 0) pct = Math.round(att * 10000.0 / tot) / 100.0f;

                // Rows without a positive total count toward neither the summary totals nor the
                // subject list.
                if (tot > 0)
                {
                    totalAtt += att;
                    totalCls += tot;

                    SemesterSummary.SubjectStat stat = null;
                    // Here matching uses the course code alone, unlike the slot path, so the first
                    // stat with that code receives the counts.
                    for (SemesterSummary.SubjectStat s : summary.subjects)
                    {
                        if (s.courseCode != null
                                && s.courseCode.equalsIgnoreCase(code)) { stat = s; break; }
                    }
                    if (stat != null)
                    {
                        stat.attended = att; stat.total = tot; stat.attendancePercentage = pct;
                        // An existing title is replaced only when it is blank or equal to the
                        // code, and an existing type only when it is blank, so values from an
                        // earlier parse survive.
                        if (stat.courseTitle == null || stat.courseTitle.isEmpty() || stat.courseTitle.equalsIgnoreCase(code)) stat.courseTitle = title.isEmpty() ? code : title;
                        if (stat.courseType == null || stat.courseType.isEmpty()) stat.courseType = type;
                    }
                    else
                    {
                        SemesterSummary.SubjectStat ns = new SemesterSummary.SubjectStat();
                        ns.courseCode = code; ns.courseTitle = title.isEmpty() ? code : title; ns.courseType = type;
                        ns.attended = att; ns.total = tot; ns.attendancePercentage = pct;
                        summary.subjects.add(ns);
                    }
                }
            }

            // The totals are sums over the accepted rows of this table: 45 of 50 plus 30 of 40
            // gives 75 of 90, which is 8333.3 hundredths, rounded to 83.33. Zero classes gives 0.
            summary.attendedClasses = totalAtt;
            summary.totalClasses = totalCls;
            summary.courseCount = summary.subjects.size();
            summary.attendancePercentage = totalCls > 0 ? Math.round(totalAtt * 10000.0 / totalCls) / 100.0f : 0f;
        }
        catch (Exception e) { Log.e("FastScraper", "parseAttendanceIntoSummary error: " + e.getMessage()); }
    }

    /**
     * Builds one SubjectStat for each graded course row in the table from doc.N("table"),
     * estimates a marks percentage from the letter grade, and records the GPA and the best, worst
     * and average graded subjects. Stats are appended without checking for existing codes, so
     * calling this twice on one summary lists each course twice. Attendance fields are reset to
     * zero and the summary is marked completed. html must be non-null; errors inside the try are
     * logged, and values already set stay in place.
     */
    public static void parseGradeViewIntoSummary(String html, SemesterSummary summary)
    {
        if (html.trim().isEmpty()) return;

        try
        {
            G5.i_2 doc = D5.d_2.b(html);
            G5.i_2 table = doc.N("table");
            if (table == null) return;

            I5.c_2 rows = table.M("tbody > tr");
            if (rows.isEmpty()) rows = table.M("tr");
            if (rows.isEmpty()) return;

            I5.c_2 headers = table.M("th");
            int cCodeIdx = -1, cTitleIdx = -1, cCreIdx = -1, cGrdIdx = -1;
            // Keywords are tested in this order, so any header containing "code" becomes the code
            // column even if it also names a title or grade. These indexes only back up the
            // per-cell scans below.
            for (int i = 0; i < headers.size(); i++)
            {
                String t = headers.get(i).P().toLowerCase(Locale.US);
                if (t.contains("code")) cCodeIdx = i;
                else if (t.contains("title")) cTitleIdx = i;
                else if (t.contains("credit")) cCreIdx = i;
                else if (t.contains("grade")) cGrdIdx = i;
            }

            double totalMarks = 0;
            int markedCount = 0;
            // The sentinels -1 and 9999 make the first graded course both best and worst; every
            // mapped percentage lies between 45 and 95.
            double bestScoreVal = -1.0;
            double worstScoreVal = 9999.0;

            for (G5.i_2 row : rows)
            {
                String rowText = row.P().trim();
                String lower = rowText.toLowerCase(Locale.US);
                // A row whose P() string contains "gpa" and a colon is read as the GPA line and
                // never as a course. The text after the first colon is trimmed and its first
                // space-separated word kept, so "GPA: 8.45 Credits: 20" yields "8.45". A later
                // non-empty match overwrites an earlier one.
                if (lower.contains("gpa") && rowText.contains(":"))
                {
                    try
                    {
                        String[] parts = rowText.split(":");
                        if (parts.length >= 2)
                        {
                            String gpaVal = parts[1].trim().split(" ")[0].trim();
                            if (!gpaVal.isEmpty()) summary.gpa = gpaVal;
                        }
                    }
                    catch (Exception ignored) {}
                    continue;
                }

                I5.c_2 cells = row.M("td");
                if (cells.size() < 3) continue;

                String courseCode = "";
                // The first code-shaped cell wins over the header-located column. The column value
                // is only a fallback and must pass the same shape test, so rows without a
                // code-shaped value are dropped.
                for (G5.i_2 c : cells)
                {
                    String t = c.P().trim();
                    if (t.matches("^[A-Za-z]{3,4}\\d{3,4}[A-Za-z]?$")) { courseCode = t; break; }
                }
                if (courseCode.isEmpty() && cCodeIdx >= 0 && cells.size() > cCodeIdx)
                {
                    courseCode = cells.get(cCodeIdx).P().trim();
                }

                if (courseCode.isEmpty() || !courseCode.matches("^[A-Za-z]{3,4}\\d{3,4}[A-Za-z]?$")) continue;

                String courseTitle = cTitleIdx >= 0 && cells.size() > cTitleIdx ? cells.get(cTitleIdx).P().trim() : "";
                // When the title column is absent, empty or just repeats the code, the first cell
                // longer than five characters that is neither the code nor made only of digits and
                // dots is used. If there is none, the code itself becomes the title.
                if (courseTitle.isEmpty() || courseTitle.equalsIgnoreCase(courseCode))
                {
                    for (G5.i_2 c : cells)
                    {
                        String t = c.P().trim();
                        if (t.length() > 5 && !t.equalsIgnoreCase(courseCode) && !t.matches("^[0-9.]+$"))
                        {
                            courseTitle = t;
                            break;
                        }
                    }
                }
                if (courseTitle.isEmpty()) courseTitle = courseCode;

                int cre = 0;
                if (cCreIdx >= 0 && cells.size() > cCreIdx)
                {
                    // Non-digits are stripped before parsing; an empty or unparsable value leaves
                    // credits at 0.
                    try { cre = Integer.parseInt(cells.get(cCreIdx).P().replaceAll("[^0-9]", "").trim()); } catch (Exception e) {}
                }

                String grd = "";
                // The first cell that is exactly one of S, A, B, C, D, E or F after upper-casing
                // is taken as the grade. The grade column is checked only when no cell matched.
                for (G5.i_2 c : cells)
                {
                    String t = c.P().trim().toUpperCase(Locale.US);
                    if (t.matches("^[SABCDEF]$")) { grd = t; break; }
                }
                if (grd.isEmpty() && cGrdIdx >= 0 && cells.size() > cGrdIdx)
                {
                    String gt = cells.get(cGrdIdx).P().trim().toUpperCase(Locale.US);
                    if (gt.matches("^[SABCDEF]$")) grd = gt;
                }

                // Grades map to fixed estimates, from 95 for S down to 45 for E in steps of ten. F
                // and an empty grade keep 0, so they are left out of the average and the best and
                // worst picks.
                float pct = 0f;
                if ("S".equalsIgnoreCase(grd)) pct = 95f;
                else if ("A".equalsIgnoreCase(grd)) pct = 85f;
                else if ("B".equalsIgnoreCase(grd)) pct = 75f;
                else if ("C".equalsIgnoreCase(grd)) pct = 65f;
                else if ("D".equalsIgnoreCase(grd)) pct = 55f;
                else if ("E".equalsIgnoreCase(grd)) pct = 45f;

                SemesterSummary.SubjectStat stat = new SemesterSummary.SubjectStat();
                stat.courseCode = courseCode;
                stat.courseTitle = courseTitle;
                stat.grade = grd;
                stat.credits = cre;
                stat.marksPercentage = pct;
                stat.attended = 0;
                stat.total = 0;
                stat.attendancePercentage = 0f;

                summary.subjects.add(stat);

                // Comparisons are strict, so on a tie the earlier course keeps the highest or
                // lowest slot.
                if (pct > 0)
                {
                    totalMarks += pct;
                    markedCount++;

                    if (pct > bestScoreVal)
                    {
                        bestScoreVal = pct;
                        summary.highestSubjectCode = courseCode;
                        summary.highestSubjectName = courseTitle;
                        summary.highestSubjectScore = pct;
                    }

                    if (pct < worstScoreVal)
                    {
                        worstScoreVal = pct;
                        summary.lowestSubjectCode = courseCode;
                        summary.lowestSubjectName = courseTitle;
                        summary.lowestSubjectScore = pct;
                    }
                }
            }

            // courseCount counts every stat in the list, including any that were present before
            // this call.
            summary.courseCount = summary.subjects.size();
            summary.totalClasses = 0;
            summary.attendedClasses = 0;
            summary.attendancePercentage = 0f;
            summary.isCompleted = true;

            if (markedCount > 0)
            {
                // The mean is rounded to one decimal: grades S, A and C give (95 + 85 + 65) / 3 =
                // 81.67, stored as 81.7.
                summary.averageMarksPercentage = Math.round(totalMarks / markedCount * 10.0) / 10.0f;
            }

            // When summary.gpa is still null or empty, the whole P() string of the table is
            // searched, case-insensitively, for "gpa" followed by ':', '=' or '-' and a number.
            if (summary.gpa == null || summary.gpa.isEmpty())
            {
                Pattern gpaPattern = Pattern.compile("(?i)gpa\\s*[:=-]\\s*([0-9.]+)");
                Matcher matcher = gpaPattern.matcher(table.P());
                if (matcher.find())
                {
                    summary.gpa = matcher.group(1).trim();
                }
            }
        }
        catch (Exception e)
        {
            Log.e("FastScraper", "parseGradeViewIntoSummary error: " + e.getMessage());
        }
    }

    /**
     * Reads per-course marks from a nested layout. Each outer row with a course code is paired
     * with an inner table, found either in that row or in the next one, and the inner rows are
     * summed into scored and maximum totals. The resulting percentage goes onto the stat with that
     * code, or onto a new appended stat. The summary's average, highest and lowest subjects are
     * replaced only when at least one course had marks. html must be non-null.
     */
    public static void parseMarksIntoSummary(String html, SemesterSummary summary)
    {
        if (html.isEmpty()) return;
        try
        {
            G5.i_2 doc = D5.d_2.b(html);
            // Lookup order: doc.H("fixedTableContainer"), narrowed to its N("table") when that is
            // non-null, and otherwise doc.N("table"); if nothing is found, the summary is left
            // untouched.
            G5.i_2 taskTable = doc.H("fixedTableContainer");
            if (taskTable != null)
            {
                G5.i_2 inner = taskTable.N("table");
                if (inner != null) taskTable = inner;
            }
            if (taskTable == null) taskTable = doc.N("table");
            if (taskTable == null) return;

            // The three row queries are tried in turn until one returns rows. At least two rows
            // are needed, because the loop below skips row 0.
            I5.c_2 allRows = taskTable.M("> tbody > tr");
            if (allRows.isEmpty()) allRows = taskTable.M("> tr");
            if (allRows.isEmpty()) allRows = taskTable.M("tr");
            if (allRows.size() < 2) return;

            double totalPct = 0;
            int countPct = 0;
            double bestPct = -1.0;
            double worstPct = 9999.0;
            String bestCode = "", worstCode = "", bestName = "", worstName = "";

            for (int i = 1; i < allRows.size(); i++)
            {
                G5.i_2 row = allRows.get(i);
                I5.c_2 tds = row.M("> td, > th");
                if (tds.isEmpty()) continue;

                String code = "", title = "";
                // The last code-shaped cell becomes the code, while the title is the first other
                // cell longer than five characters that is not all digits.
                for (G5.i_2 c : tds)
                {
                    String t = c.P().trim();
                    if (t.matches("^[A-Za-z]{3,4}\\d{3,4}[A-Za-z]?$")) code = t;
                    else if (t.length() > 5 && !t.matches("^[0-9]+$") && title.isEmpty()) title = t;
                }
                if (code.isEmpty()) continue;

                G5.i_2 inner = row.N("table");
                // When the row holds no nested table, the next row is checked. If that row has
                // one, i is advanced so the row is consumed here and not read again as a course
                // row.
                if (inner == null && i + 1 < allRows.size())
                {
                    G5.i_2 peek = allRows.get(i + 1).N("table");
                    if (peek != null) { inner = peek; i++; }
                }
                if (inner == null) continue;

                I5.c_2 dataRows = inner.M("tr");
                if (dataRows.size() < 2) continue;

                // The first inner row supplies the headers, and the test order settles overlaps.
                // "weightage" with "scored" or "mark" is the weighted score, "weightage" with
                // "max" or "total" is the weighted maximum, then plain "scored" is the raw score
                // and "max" the raw maximum.
                I5.c_2 hCells = dataRows.get(0).M("th, td");
                int sIdx = -1, mIdx = -1, swIdx = -1, mwIdx = -1;

                for (int h = 0; h < hCells.size(); h++)
                {
                    String t = hCells.get(h).P().toLowerCase(Locale.US);
                    if (t.contains("weightage") && (t.contains("scored") || t.contains("mark")))
                        sIdx = h;
                    else if (t.contains("weightage") && (t.contains("max") || t.contains("total")))
                        mwIdx = h;
                    else if (t.contains("scored") || t.contains("mark scored"))
                        swIdx = h;
                    else if (t.contains("max") || t.contains("maximum"))
                        mIdx = h;
                }

                double totalA = 0, totalM = 0;

                for (int r = 1; r < dataRows.size(); r++)
                {
                    I5.c_2 dc = dataRows.get(r).M("td");
                    if (dc.size() < 2) continue;

                    double s = 0, m = 0;
                    try
                    {
                        // Both weighted columns are used when they were found and exist in this
                        // row, then the raw pair, and otherwise the last two cells of rows with
                        // three or more cells, read as score and maximum. Any parse failure, such
                        // as a cell that is empty after stripping, drops only that row. Rows with
                        // a maximum of 0 add nothing.
                        if (sIdx >= 0 && mwIdx >= 0 && sIdx < dc.size() && mwIdx < dc.size())
                        {
                            s = Double.parseDouble(dc.get(sIdx).P().replaceAll("[^0-9.]", ""));
                            m = Double.parseDouble(dc.get(mwIdx).P().replaceAll("[^0-9.]", ""));
                        }
                        else if (swIdx >= 0 && mIdx >= 0 && swIdx < dc.size() && mIdx < dc.size())
                        {
                            s = Double.parseDouble(dc.get(swIdx).P().replaceAll("[^0-9.]", ""));
                            m = Double.parseDouble(dc.get(mIdx).P().replaceAll("[^0-9.]", ""));
                        }
                        else if (dc.size() >= 3)
                        {
                            s = Double.parseDouble(dc.get(dc.size() - 2).P().replaceAll("[^0-9.]", ""));
                            m = Double.parseDouble(dc.get(dc.size() - 1).P().replaceAll("[^0-9.]", ""));
                        }
                        if (m > 0) { totalA += s; totalM += m; }
                    }
                    catch (Exception ignored) {}
                }

                if (totalM <= 0) continue;
                // Courses whose rows gave no positive maximum were skipped just above. The
                // percentage is rounded to one decimal: 41 of 60 gives 68.33, stored as 68.3.
                double pct = Math.round(100.0 * totalA / totalM * 10.0) / 10.0;
                totalPct += pct;
                countPct++;

                if (pct > bestPct)
                {
                    bestPct = pct;
                    bestCode = code;
                    bestName = title.isEmpty() ? code : title;
                }
                if (pct < worstPct)
                {
                    worstPct = pct;
                    worstCode = code;
                    worstName = title.isEmpty() ? code : title;
                }

                // Matching is by code alone; a matched stat keeps its grade and attendance, and
                // only its marks fields are replaced.
                SemesterSummary.SubjectStat match = null;
                for (SemesterSummary.SubjectStat st : summary.subjects)
                {
                    if (st.courseCode != null && st.courseCode.equalsIgnoreCase(code))
                    {
                        match = st;
                        break;
                    }
                }
                if (match != null)
                {
                    match.marksScore = totalA;
                    match.marksMax = totalM;
                    match.marksPercentage = (float) pct;
                }
                else
                {
                    // A new stat gets the title (or the code when no title was found), 0f and the
                    // percentage through the constructor, followed by the raw totals.
                    SemesterSummary.SubjectStat ns = new SemesterSummary.SubjectStat(code,
                            title.isEmpty() ? code : title, 0f, (float) pct);
                    ns.marksScore = totalA;
                    ns.marksMax = totalM;
                    summary.subjects.add(ns);
                }
            }

            if (countPct > 0)
                summary.averageMarksPercentage = (float) (Math.round((totalPct / countPct) * 10.0) / 10.0);
            // When no course had marks, bestPct and worstPct stay at their sentinels, so earlier
            // highest and lowest values, such as those from the grade view, are kept.
            if (bestPct >= 0)
            {
                summary.highestSubjectScore = bestPct;
                summary.highestSubjectName = bestName;
                summary.highestSubjectCode = bestCode;
            }
            if (worstPct < 9000)
            {
                summary.lowestSubjectScore = worstPct;
                summary.lowestSubjectName = worstName;
                summary.lowestSubjectCode = worstCode;
            }
        }
        catch (Exception e) { Log.e("FastScraper", "parseMarksIntoSummary error: " + e.getMessage()); }
    }

    /**
     * Posts a form-encoded body and returns the response text. path is resolved against the portal
     * base unless it starts with "http", and a leading slash is allowed, so "examinations/x" and
     * "/examinations/x" give the same URL. A 401 or 403 status, or a body flagged by
     * isSessionExpiredPage, throws SessionExpiredException. When result.f() is false, a plain
     * Exception with the status is thrown. cookies must be non-null because it is trimmed; ua may
     * be null or empty.
     */
    public static String fetchPage(String path, String body, String cookies, String ua) throws Exception
    {
        String baseUrl = "https://vtopcc.vit.ac.in/vtop";
        String url = path.startsWith("http") ? path : (path.startsWith("/") ? baseUrl + path : baseUrl + "/" + path);

        // A null body is sent as an empty one; the UTF-8 form content type matches the URL-encoded
        // fields that callers build.
        j5.x_2 requestBody = B0.i_2.e(
                j5.s_2.b("application/x-www-form-urlencoded; charset=UTF-8"),
                body != null ? body : ""
        );

        // A fixed desktop browser user agent is used when none is passed.
        String Ua = (ua == null || ua.isEmpty()) ? "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.0.0 Safari/537.36" : ua;

        j5.w_2.a_2 builder = new j5.w_2.a_2();
        builder.e(url);
        builder.b("POST", requestBody);
        builder.c.c("User-Agent", Ua);
        // These headers make the request look like an in-page XMLHttpRequest from the portal's
        // content page.
        builder.c.c("Referer", "https://vtopcc.vit.ac.in/vtop/content");
        builder.c.c("Origin", "https://vtopcc.vit.ac.in");
        builder.c.c("X-Requested-With", "XMLHttpRequest");
        builder.c.c("Accept", "*/*");

        // The extra key header is added only for URLs containing one of the two markers tested
        // here.
        if (url.contains("vtopcc5.vit.ac.in") || url.contains("/login/vitian/"))
        {
            builder.c.c("S-API-KEY", "YOUR_S_API_KEY");
        }

        // A blank cookie string means the request is sent with no Cookie header at all.
        if (!cookies.trim().isEmpty())
        {
            builder.c.c("Cookie", cookies);
        }

        j5.t_2 client;
        // The lock means the client is created once even when several threads fetch at the same
        // time. The client is then copied to a local, so the request itself runs outside the lock.
        // The settings below take effect only when httpClient is null.
        synchronized (FastScraper.class)
        {
            if (httpClient == null)
            {
                j5.t_2.b_2 clientBuilder = new j5.t_2.b_2();
                clientBuilder.t = k5.c_2.b(15_000L, TimeUnit.MILLISECONDS);
                clientBuilder.u = k5.c_2.b(25_000L, TimeUnit.MILLISECONDS);
                clientBuilder.q = true;
                clientBuilder.p = true;
                httpClient = new j5.t_2(clientBuilder);
            }
            client = httpClient;
        }

        // try-with-resources closes the response on every path, including the throws below.
        try (j5.y_2 result = j5.v_2.d(client, builder.a(), false).b())
        {
            int status = result.c;

            // 401 and 403 are checked before the general success test, so they surface as
            // SessionExpiredException rather than a plain failure.
            if (status == 401 || status == 403)
            {
                throw new SessionExpiredException("HTTP " + status + " session expired");
            }

            if (!result.f())
            {
                throw new Exception("HTTP request failed with code: " + result.c);
            }

            // A null result.k yields "", which isSessionExpiredPage does not flag, so an empty
            // body is returned as "".
            String responseStr = result.k != null ? result.k.n() : "";

            // This check runs even after a successful status, so a body that reads like a login or
            // timeout page still throws SessionExpiredException.
            if (isSessionExpiredPage(responseStr))
            {
                throw new SessionExpiredException("VTOP session has expired or login required");
            }

            return responseStr;
        }
    }
}
