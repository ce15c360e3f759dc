/*
 * Fetches one semester's grade page over plain HTTP and turns the portal's HTML tables into a
 * SemesterSummary, reusing the login cookies held by the Android WebView. fetchSemesterAll builds
 * the form payload and sends it through postRequest, which uses a lazily created shared OkHttp
 * client and raises SessionExpiredException for rejected or login-page responses.
 * unescapeJsonString then turns the escaped body back into markup, and parseGradeViewIntoSummary
 * appends one subject per course row. The attendance and marks parsers instead merge into subjects
 * that share a course code, so they can add to a summary that is already filled. Each parser
 * catches its own exceptions and logs them.
 */
package app.core;

import android.util.Log;
import android.webkit.CookieManager;

import com.mitavan.studentcc.models.SemesterSummary;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Scrapes VTOP semester data with direct HTTP requests that reuse the WebView session.
 */
public final class FastScraper {

    /**
     * Shared HTTP client, built on the first postRequest call under the class lock and reused by
     * every later call; because it is public and static, a client assigned here before that first
     * call is used instead of a newly built one.
     */
    public static OkHttpClient BACKGROUND_CLIENT;

    /**
     * Synchronous grade fetch for a single semester.
     *
     * @param csrfToken _csrf token captured from the VTOP page.
     * @param authToken authorizedID sent with the request.
     * @param semesterSubId ID of the semester.
     * @param semesterName Displayable term name.
     * @param cookies Session cookie header.
     * @param userAgent User-agent string; a default is used when empty.
     * @return SemesterSummary built from the grade view, or null when nothing could be parsed.
     */
    public static SemesterSummary fetchSemesterAll(
            String csrfToken,
            String authToken,
            String semesterSubId,
            String semesterName,
            String cookies,
            String userAgent
    ) {
        // The summary starts as a completed term with zero attendance; the grade page carries no
        // attendance figures, and parseGradeViewIntoSummary resets these fields to zero again
        // anyway.
        SemesterSummary summary = new SemesterSummary(semesterSubId, semesterName);
        summary.isCompleted = true;
        summary.totalClasses = 0;
        summary.attendedClasses = 0;
        summary.attendancePercentage = 0f;
        try {
            String url = "examinations/examGradeView/doStudentGradeView";
            // Each form value is URL-encoded as UTF-8; a null token makes URLEncoder.encode throw
            // NullPointerException, which lands in the generic catch below and gives null.
            String payload = "semesterSubId=" + URLEncoder.encode(semesterSubId, "UTF-8") +
                    "&authorizedID=" + URLEncoder.encode(authToken, "UTF-8") +
                    "&_csrf=" + URLEncoder.encode(csrfToken, "UTF-8");
            // The response can arrive with JSON-style escapes, so it is unescaped before any
            // marker search or HTML parsing.
            String html = unescapeJsonString(postRequest(url, payload, cookies, userAgent));
            String lowerHtml = html.toLowerCase(Locale.US);
            // Lower-casing lets "No Records" match; postRequest has already thrown for the session
            // markers it checks on the raw body, so this mainly catches empty-term and
            // "unauthorised" pages.
            if (lowerHtml.contains("no records") || lowerHtml.contains("not authorized") || lowerHtml.contains("unauthorised")) {
                return null;
            }
            parseGradeViewIntoSummary(html, summary);

            // A page that parsed but yielded no valid course row is treated the same as a page
            // with no data.
            if (summary.subjects.isEmpty()) {
                return null;
            }

            return summary;

        } catch (SessionExpiredException e) {
            Log.w("FastScraper", "Session expired fetching grades for " + semesterName + ": " + e.getMessage());
            return null;
        } catch (Exception e) {
            Log.e("FastScraper", "Error fetching grades for " + semesterName + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Merges an attendance table into the summary: each row with a course code and a positive
     * total updates the subject with that code (ignoring case) or appends a new one, then the
     * semester totals are rebuilt from the rows accepted in this call. html must not be null,
     * since isEmpty is called before the try; an empty string leaves the summary unchanged.
     */
    public static void parseAttendanceIntoSummary(String html, SemesterSummary summary) {
        if (html.isEmpty()) return;
        try {
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(html);
            // The table is looked up in this order: the element with this id, the first table
            // inside the container id, the container itself if it is a table, and finally the
            // first table on the page.
            org.jsoup.nodes.Element table = doc.getElementById("studentDetailsList");
            if (table == null) {
                org.jsoup.nodes.Element container = doc.getElementById("getStudentDetails");
                if (container != null) {
                    table = container.selectFirst("table");
                    if (table == null && "table".equalsIgnoreCase(container.tagName())) {
                        table = container;
                    }
                }
            }
            if (table == null) {
                table = doc.selectFirst("table");
            }
            if (table == null) {
                Log.w("FastScraper", "No attendance table found in HTML response");
                return;
            }

            // Map dynamic column indices from headers to handle layout changes robustly
            org.jsoup.select.Elements ths = table.select("th");
            int colCode = -1;
            int colTitle = -1;
            int colType = -1;
            int colAttended = -1;
            int colTotal = -1;
            int colPercent = -1;

            // Each header is assigned by the first matching branch of the chain, so "Course Code"
            // becomes the code column rather than the type, and "Course Title" falls through to
            // title. Indices are positions among all th elements and are assumed to line up with
            // td positions in the data rows.
            for (int i = 0; i < ths.size(); i++) {
                String h = ths.get(i).text().toLowerCase(Locale.US);
                if (h.contains("course") && h.contains("code")) colCode = i;
                else if (h.contains("title")) colTitle = i;
                else if (h.contains("course") && h.contains("type")) colType = i;
                else if (h.contains("slot")) { /* skip slot */ }
                else if (h.contains("attended")) colAttended = i;
                else if (h.contains("total")) colTotal = i;
                else if (h.contains("percentage") || h.contains("%")) colPercent = i;
            }

            // Default column positions when headers are missing
            if (colCode < 0) colCode = 1;
            // Each column falls back to its fixed position on its own whenever no header matched
            // it.
            if (colTitle < 0) colTitle = 2;
            if (colType < 0) colType = 3;
            if (colAttended < 0) colAttended = 6;
            if (colTotal < 0) colTotal = 7;
            if (colPercent < 0) colPercent = 8;

            int tAttended = 0;
            int tTotal = 0;

            // Body rows are preferred; in the fallback over all rows, header rows have no td cells
            // and drop out at the size check below.
            org.jsoup.select.Elements rows = table.select("tbody > tr");
            if (rows.isEmpty()) rows = table.select("tr");

            for (org.jsoup.nodes.Element row : rows) {
                org.jsoup.select.Elements cells = row.select("td");
                // Rows with fewer than five cells, such as headers or spacer rows, are skipped.
                if (cells.size() < 5) continue;

                String code = "";
                // Safeguard matching to pick out columns properly even if headers shift
                if (cells.size() > colCode) {
                    code = cells.get(colCode).text().trim();
                } else {
                    code = "";
                }

                // Alternate matching logic: if colCode is empty or doesn't match course code pattern, scan all cells for course code
                if (code.matches("^[A-Za-z]{3,4}\\d{3,4}[A-Za-z]?$")) {
                    // Course code match is good
                } else {
                    // Scan row for course code pattern like SWE1003
                    for (org.jsoup.nodes.Element td : cells) {
                        String text = td.text().trim();
                        // The pattern accepts three or four letters, three or four digits and an
                        // optional letter, such as "SWE1003" or "CSE3002L"; the first cell in row
                        // order that matches wins.
                        if (text.matches("^[A-Za-z]{3,4}\\d{3,4}[A-Za-z]?$")) {
                            code = text;
                            break;
                        }
                    }
                }

                // A row with no code-like cell anywhere is not a course row and is skipped.
                if (code.isEmpty()) continue;

                // When the title column is past the end of the row, the code stands in as the
                // title.
                String title = (cells.size() > colTitle) ? cells.get(colTitle).text().trim() : code;
                String type = (cells.size() > colType) ? cells.get(colType).text().trim() : "";
                int attended = 0;
                int total = 0;
                float percent = 0f;

                try {
                    // Only digits are kept, so "17*" gives 17; an empty result throws
                    // NumberFormatException, and because all three parses share one try, a failure
                    // on attended leaves total and percent at zero, which sends the row to the
                    // pair scan below.
                    if (cells.size() > colAttended) attended = Integer.parseInt(cells.get(colAttended).text().replaceAll("[^0-9]", "").trim());
                    if (cells.size() > colTotal) total = Integer.parseInt(cells.get(colTotal).text().replaceAll("[^0-9]", "").trim());
                    if (cells.size() > colPercent) {
                        // Digits and dots are kept, so "85.00%" gives 85.0; an empty result leaves
                        // percent at 0.
                        String pText = cells.get(colPercent).text().replaceAll("[^0-9.]", "").trim();
                        if (!pText.isEmpty()) percent = Float.parseFloat(pText);
                    }
                } catch (Exception ignored) {}

                // Back-up logic: if the column mappings shifted or broke, perform pair-matching loop to capture attended/total
                if (total <= 0) {
                    // Starting at the fourth cell, the first adjacent pair a, b with 0 < b < 200
                    // and a <= b is taken as attended and total; for example, cells "12" then "15"
                    // give 12 of 15.
                    for (int i = 3; i < cells.size() - 1; i++) {
                        try {
                            String selAtt = cells.get(i).text().replaceAll("[^0-9]", "").trim();
                            String selTot = cells.get(i + 1).text().replaceAll("[^0-9]", "").trim();
                            if (!selAtt.isEmpty() && !selTot.isEmpty()) {
                                int probAtt = Integer.parseInt(selAtt);
                                int probTot = Integer.parseInt(selTot);
                                if (probTot > 0 && probAtt <= probTot && probTot < 200) {
                                    attended = probAtt;
                                    total = probTot;
                                    break;
                                }
                            }
                        } catch (Exception ignored) {}
                    }
                }

                // A missing percentage is derived and rounded to two decimals: 17 of 20 gives 8500
                // / 100 = 85.0, and 2 of 3 gives 6666.67, which rounds to 6667 and becomes 66.67.
                if (percent <= 0f && total > 0) {
                    percent = Math.round(attended * 10000.0 / total) / 100f;
                }

                // Rows that still have no positive total add nothing to the totals or the subject
                // list.
                if (total > 0) {
                    tAttended += attended;
                    tTotal += total;

                    // Match with existing subjects
                    SemesterSummary.SubjectStat stat = null;
                    // Subjects are matched by a linear search on course code, ignoring case, and
                    // the first match wins.
                    for (SemesterSummary.SubjectStat s : summary.subjects) {
                        if (s.courseCode != null && s.courseCode.equalsIgnoreCase(code)) {
                            stat = s;
                            break;
                        }
                    }

                    if (stat != null) {
                        stat.attended = attended;
                        stat.total = total;
                        stat.attendancePercentage = percent;
                        // An existing title is kept unless it is empty or equals the code, so a
                        // title from the grade view is not overwritten; the type is filled only
                        // when missing.
                        if (stat.courseTitle == null || stat.courseTitle.isEmpty() || stat.courseTitle.equalsIgnoreCase(code)) {
                            stat.courseTitle = title.isEmpty() ? code : title;
                        }
                        if (stat.courseType == null || stat.courseType.isEmpty()) {
                            stat.courseType = type;
                        }
                    } else {
                        SemesterSummary.SubjectStat newStat = new SemesterSummary.SubjectStat();
                        newStat.courseCode = code;
                        newStat.courseTitle = title.isEmpty() ? code : title;
                        newStat.courseType = type;
                        newStat.attended = attended;
                        newStat.total = total;
                        newStat.attendancePercentage = percent;
                        summary.subjects.add(newStat);
                    }
                }
            }

            // The semester totals count only the rows accepted in this call, while courseCount
            // counts every subject in the list, including any that had no attendance row.
            summary.attendedClasses = tAttended;
            summary.totalClasses = tTotal;
            summary.courseCount = summary.subjects.size();
            // For example, 150 of 180 gives 8333.33, which rounds to 8333 and becomes 83.33; zero
            // classes gives 0.
            summary.attendancePercentage = tTotal > 0 ? Math.round(tAttended * 10000.0 / tTotal) / 100f : 0f;

        } catch (Exception e) {
            // An exception thrown during the row loop leaves the subjects updated up to that row,
            // while the semester totals keep their earlier values.
            Log.e("FastScraper", "parseAttendanceIntoSummary error: " + e.getMessage());
        }
    }

    /**
     * Merges per-course marks: for each course row, the rows of its nested table are summed into
     * scored and maximum marks and turned into a percentage, which updates the matching subject or
     * adds a new one. Afterwards the average, highest and lowest subject fields are set from the
     * courses counted in this call.
     */
    public static void parseMarksIntoSummary(String html, SemesterSummary summary) {
        if (html.isEmpty()) return;
        try {
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(html);
            // The first table inside the container with this id is preferred, then the container
            // itself, then the first table on the page.
            org.jsoup.nodes.Element table = doc.getElementById("fixedTableContainer");
            if (table != null) {
                org.jsoup.nodes.Element innerTable = table.selectFirst("table");
                if (innerTable != null) {
                    table = innerTable;
                }
            }
            if (table == null) {
                table = doc.selectFirst("table");
            }
            if (table == null) return;

            // Direct child rows are tried first so the rows of nested mark tables are not mixed
            // into the outer list; only the final descendant fallback can pick them up.
            org.jsoup.select.Elements rows = table.select("> tbody > tr");
            if (rows.isEmpty()) rows = table.select("> tr");
            if (rows.isEmpty()) rows = table.select("tr");
            // Row 0 is treated as the header, so a table with fewer than two rows has no course
            // rows.
            if (rows.size() < 2) return;

            int validSubjects = 0;
            double sumPercentages = 0.0;

            double max = -1.0;
            String maxSub = "";
            String maxCode = "";
            double min = 9999.0;
            String minSub = "";
            String minCode = "";

            for (int i = 1; i < rows.size(); i++) {
                org.jsoup.nodes.Element row = rows.get(i);
                org.jsoup.select.Elements cols = row.select("> td, > th");
                if (cols.isEmpty()) continue;

                String code = "";
                String title = "";
                // Every cell is scanned without stopping, so the last cell that matches the
                // pattern becomes the code, while the title is the first other cell longer than
                // five characters that is not all digits.
                for (org.jsoup.nodes.Element td : cols) {
                    String t = td.text().trim();
                    if (t.matches("^[A-Za-z]{3,4}\\d{3,4}[A-Za-z]?$")) {
                        code = t;
                    } else if (t.length() > 5 && !t.matches("^[0-9]+$")) {
                        if (title.isEmpty()) title = t;
                    }
                }

                if (code.isEmpty()) continue;

                // Locate nested marks table (inside the row or in the next row)
                org.jsoup.nodes.Element subTable = row.selectFirst("table");
                if (subTable == null) {
                    if (i + 1 < rows.size()) {
                        org.jsoup.nodes.Element nextRow = rows.get(i + 1);
                        subTable = nextRow.selectFirst("table");
                        if (subTable != null) i++;
                    }
                }

                if (subTable == null) continue;

                // Map mark columns from the nested table's header row
                org.jsoup.select.Elements subRows = subTable.select("tr");
                // The nested table needs a header row plus at least one data row.
                if (subRows.size() < 2) continue;

                org.jsoup.select.Elements subThs = subRows.get(0).select("th, td");
                int colWeightageScored = -1;
                int colWeightageMax = -1;
                int colScored = -1;
                int colMax = -1;

                // The weightage headers are tested first so a "Weightage Max" header is not
                // claimed as the plain maximum column.
                for (int c = 0; c < subThs.size(); c++) {
                    String hText = subThs.get(c).text().toLowerCase(Locale.US);
                    if (hText.contains("weightage") && (hText.contains("scored") || hText.contains("mark"))) {
                        colWeightageScored = c;
                    } else if (hText.contains("weightage") && (hText.contains("max") || hText.contains("total"))) {
                        colWeightageMax = c;
                    } else if (hText.contains("scored") || hText.contains("mark scored")) {
                        colScored = c;
                    } else if (hText.contains("max") || hText.contains("maximum")) {
                        colMax = c;
                    }
                }

                double scored = 0.0;
                double maxMarks = 0.0;

                // Each data row reads from one source: the weightage pair if both columns exist in
                // the row, otherwise the scored and max pair, otherwise its last two cells if it
                // has at least three. A row whose chosen cells hold no digits throws and is
                // skipped, and a row with a maximum of 0 is ignored; for example, rows 7.5/10 and
                // 15/20 sum to 22.5/30.
                for (int r = 1; r < subRows.size(); r++) {
                    org.jsoup.select.Elements tds = subRows.get(r).select("td");
                    if (tds.size() < 2) continue;

                    double rowScored = 0.0;
                    double rowMax = 0.0;
                    try {
                        if (colWeightageScored >= 0 && colWeightageMax >= 0 && colWeightageScored < tds.size() && colWeightageMax < tds.size()) {
                            rowScored = Double.parseDouble(tds.get(colWeightageScored).text().replaceAll("[^0-9.]", ""));
                            rowMax = Double.parseDouble(tds.get(colWeightageMax).text().replaceAll("[^0-9.]", ""));
                        } else if (colScored >= 0 && colMax >= 0 && colScored < tds.size() && colMax < tds.size()) {
                            rowScored = Double.parseDouble(tds.get(colScored).text().replaceAll("[^0-9.]", ""));
                            rowMax = Double.parseDouble(tds.get(colMax).text().replaceAll("[^0-9.]", ""));
                        } else if (tds.size() >= 3) {
                            // Fall back to the last two cells as scored and maximum
                            rowScored = Double.parseDouble(tds.get(tds.size() - 2).text().replaceAll("[^0-9.]", ""));
                            rowMax = Double.parseDouble(tds.get(tds.size() - 1).text().replaceAll("[^0-9.]", ""));
                        }
                    } catch (Exception ignored) {
                        continue;
                    }

                    if (rowMax > 0) {
                        scored += rowScored;
                        maxMarks += rowMax;
                    }
                }

                if (maxMarks > 0) {
                    // The percentage is rounded to one decimal: 22.5/30 gives 75.0, and 23/30
                    // gives 76.67, which becomes 76.7.
                    double percentage = Math.round((scored * 100.0 / maxMarks) * 10.0) / 10.0;
                    sumPercentages += percentage;
                    validSubjects++;

                    // The comparisons are strict, so on a tie the first subject seen keeps the
                    // highest or lowest place.
                    if (percentage > max) {
                        max = percentage;
                        maxSub = title.isEmpty() ? code : title;
                        maxCode = code;
                    }
                    if (percentage < min) {
                        min = percentage;
                        minSub = title.isEmpty() ? code : title;
                        minCode = code;
                    }

                    SemesterSummary.SubjectStat stat = null;
                    for (SemesterSummary.SubjectStat s : summary.subjects) {
                        if (s.courseCode != null && s.courseCode.equalsIgnoreCase(code)) {
                            stat = s;
                            break;
                        }
                    }

                    // A matched subject gets only its marks fields updated; a new subject is built
                    // from the code, the title (or the code), 0f and the percentage, plus the raw
                    // totals.
                    if (stat != null) {
                        stat.marksScore = scored;
                        stat.marksMax = maxMarks;
                        stat.marksPercentage = (float) percentage;
                    } else {
                        SemesterSummary.SubjectStat ns = new SemesterSummary.SubjectStat(code, title.isEmpty() ? code : title, 0f, (float) percentage);
                        ns.marksScore = scored;
                        ns.marksMax = maxMarks;
                        summary.subjects.add(ns);
                    }
                }
            }

            if (validSubjects > 0) {
                // The average is taken over the per-subject rounded percentages, not the summed
                // marks; for example, 75.0 and 80.0 give 77.5.
                summary.averageMarksPercentage = (float) (Math.round((sumPercentages / validSubjects) * 10.0) / 10.0);
            }
            // A max still at -1, or a min still at 9999, means no course was counted, and the
            // summary's highest and lowest fields are left unchanged.
            if (max >= 0) {
                summary.highestSubjectScore = max;
                summary.highestSubjectName = maxSub;
                summary.highestSubjectCode = maxCode;
            }
            if (min < 9000) {
                summary.lowestSubjectScore = min;
                summary.lowestSubjectName = minSub;
                summary.lowestSubjectCode = minCode;
            }

        } catch (Exception e) {
            Log.e("FastScraper", "parseMarksIntoSummary error: " + e.getMessage());
        }
    }

    /**
     * Builds subjects from the grade table, appending one new subject per valid course row without
     * looking for existing ones, so running it twice on the same summary duplicates entries. The
     * GPA comes from a row containing "gpa" or, failing that, from a pattern search over the whole
     * table text.
     */
    public static void parseGradeViewIntoSummary(String html, SemesterSummary summary) {
        if (html.trim().isEmpty()) return;
        try {
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(html);
            org.jsoup.nodes.Element table = doc.selectFirst("table");
            if (table == null) return;

            org.jsoup.select.Elements rows = table.select("tbody > tr");
            if (rows.isEmpty()) rows = table.select("tr");
            if (rows.isEmpty()) return;

            org.jsoup.select.Elements ths = table.select("th");
            int colCode = -1;
            int colTitle = -1;
            int colCredits = -1;
            int colGrade = -1;

            for (int i = 0; i < ths.size(); i++) {
                String h = ths.get(i).text().toLowerCase(Locale.US);
                // The headers are mapped through a first-match chain, so any header containing
                // "code" is taken as the code column before the title, credit or grade checks run.
                if (h.contains("code")) colCode = i;
                else if (h.contains("title")) colTitle = i;
                else if (h.contains("credit")) colCredits = i;
                else if (h.contains("grade")) colGrade = i;
            }

            double maxScored = -1.0;
            double minScored = 9999.0;
            double sumScored = 0.0;
            int validCount = 0;

            for (org.jsoup.nodes.Element row : rows) {
                String rowText = row.text().trim();
                String lowerRowText = rowText.toLowerCase(Locale.US);
                // A row containing "gpa" and a colon is read as the GPA line: the first
                // space-separated token after the first colon is kept, so "GPA : 8.54 Credits"
                // gives "8.54"; such rows never become subjects.
                if (lowerRowText.contains("gpa") && rowText.contains(":")) {
                    try {
                        String[] parts = rowText.split(":");
                        if (parts.length >= 2) {
                            String val = parts[1].trim().split(" ")[0].trim();
                            if (!val.isEmpty()) summary.gpa = val;
                        }
                    } catch (Exception ignored) {}
                    continue;
                }

                org.jsoup.select.Elements cells = row.select("td");
                if (cells.size() < 3) continue;

                // 1. Discover course code dynamically by scanning cells
                String code = "";
                // A code found by scanning the cells wins over the header column, and a value
                // taken from the header column must still match the code pattern.
                for (org.jsoup.nodes.Element cell : cells) {
                    String candidate = cell.text().trim();
                    if (candidate.matches("^[A-Za-z]{3,4}\\d{3,4}[A-Za-z]?$")) {
                        code = candidate;
                        break;
                    }
                }
                if (code.isEmpty() && colCode >= 0 && cells.size() > colCode) {
                    code = cells.get(colCode).text().trim();
                }
                if (code.isEmpty() || !code.matches("^[A-Za-z]{3,4}\\d{3,4}[A-Za-z]?$")) {
                    continue; // Not a valid course row
                }

                // 2. Discover title
                String title = "";
                if (colTitle >= 0 && cells.size() > colTitle) {
                    title = cells.get(colTitle).text().trim();
                }
                // If no title column is found, or it just repeats the code, the first cell longer
                // than five characters that is not the code and not only digits and dots becomes
                // the title.
                if (title.isEmpty() || title.equalsIgnoreCase(code)) {
                    for (org.jsoup.nodes.Element cell : cells) {
                        String t = cell.text().trim();
                        if (t.length() > 5 && !t.equalsIgnoreCase(code) && !t.matches("^[0-9.]+$")) {
                            title = t;
                            break;
                        }
                    }
                }
                if (title.isEmpty()) title = code;

                // 3. Discover credits
                int credits = 0;
                if (colCredits >= 0 && cells.size() > colCredits) {
                    try {
                        // Non-digits are stripped before parsing; a missing column or a cell with
                        // no digits leaves credits at 0.
                        credits = Integer.parseInt(cells.get(colCredits).text().replaceAll("[^0-9]", "").trim());
                    } catch (Exception ignored) {}
                }

                // 4. Discover grade letter
                String grade = "";
                // The grade is the first cell whose whole trimmed text is a single letter from S
                // to F, ignoring case; the header column is used only when no cell matches.
                for (org.jsoup.nodes.Element cell : cells) {
                    String g = cell.text().trim().toUpperCase(Locale.US);
                    if (g.matches("^[SABCDEF]$")) {
                        grade = g;
                        break;
                    }
                }
                if (grade.isEmpty() && colGrade >= 0 && cells.size() > colGrade) {
                    String g = cells.get(colGrade).text().trim().toUpperCase(Locale.US);
                    if (g.matches("^[SABCDEF]$")) {
                        grade = g;
                    }
                }

                // 5. Approximate marks percentage from grade letter
                float marksPercentage = 0f;
                // Each letter maps to a fixed approximate percentage; F and a missing grade stay
                // at 0 and are left out of the average, highest and lowest.
                if ("S".equalsIgnoreCase(grade)) marksPercentage = 95f;
                else if ("A".equalsIgnoreCase(grade)) marksPercentage = 85f;
                else if ("B".equalsIgnoreCase(grade)) marksPercentage = 75f;
                else if ("C".equalsIgnoreCase(grade)) marksPercentage = 65f;
                else if ("D".equalsIgnoreCase(grade)) marksPercentage = 55f;
                else if ("E".equalsIgnoreCase(grade)) marksPercentage = 45f;

                SemesterSummary.SubjectStat stat = new SemesterSummary.SubjectStat();
                stat.courseCode = code;
                stat.courseTitle = title;
                stat.grade = grade;
                stat.credits = credits;
                stat.marksPercentage = marksPercentage;
                // Attendance defaults
                stat.attended = 0;
                stat.total = 0;
                stat.attendancePercentage = 0f;

                summary.subjects.add(stat);

                // For example, grades A, S and F give a sum of 180 over 2 subjects, so the average
                // is 90.0, the highest is S at 95 and the lowest is A at 85.
                if (marksPercentage > 0) {
                    sumScored += marksPercentage;
                    validCount++;
                    if (marksPercentage > maxScored) {
                        maxScored = marksPercentage;
                        summary.highestSubjectName = title;
                        summary.highestSubjectCode = code;
                        summary.highestSubjectScore = maxScored;
                    }
                    if (marksPercentage < minScored) {
                        minScored = marksPercentage;
                        summary.lowestSubjectName = title;
                        summary.lowestSubjectCode = code;
                        summary.lowestSubjectScore = minScored;
                    }
                }
            }

            // Calculate summary stats
            summary.courseCount = summary.subjects.size();
            // The attendance totals are reset to zero whatever they held before, since this page
            // has no attendance.
            summary.totalClasses = 0;
            summary.attendedClasses = 0;
            summary.attendancePercentage = 0f;
            summary.isCompleted = true;
            
            if (validCount > 0) {
                summary.averageMarksPercentage = Math.round((sumScored / validCount) * 10.0) / 10.0f;
            }
            
            if (summary.gpa == null || summary.gpa.isEmpty()) {
                String bodyText = table.text();
                // The fallback pattern takes "gpa" in any case, optional spaces, one of ":", "="
                // or "-", then a number; for example, "GPA = 8.2" gives "8.2".
                Matcher m = Pattern.compile("(?i)gpa\\s*[:=-]\\s*([0-9.]+)").matcher(bodyText);
                if (m.find()) {
                    summary.gpa = m.group(1).trim();
                }
            }
        } catch (Exception e) {
            Log.e("FastScraper", "parseGradeViewIntoSummary error: " + e.getMessage());
        }
    }

    /**
     * Sends a form-encoded POST and returns the body text. It throws SessionExpiredException for
     * 401 or 403 and for login or expiry pages, and a plain Exception for other non-2xx codes; I/O
     * errors from the call propagate unchanged.
     */
    public static String postRequest(String url, String payload, String cookies, String userAgent) throws Exception {
        // A URL starting with "http" is used as given, a path with a leading slash is appended
        // straight to the portal base, and any other path is joined with a slash; for example,
        // "examinations/x" becomes base + "/examinations/x".
        String fullUrl = url.startsWith("http") ? url : (url.startsWith("/") ? "https://vtopcc.vit.ac.in/vtop" + url : "https://vtopcc.vit.ac.in/vtop/" + url);
        
        // A null payload sends an empty form body.
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"), payload != null ? payload : "");
        
        String userAgnt = userAgent != null && !userAgent.isEmpty() ? userAgent : "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.0.0 Safari/537.36";

        // The headers present the request as an in-page XMLHttpRequest sent from the portal's
        // content page.
        Request.Builder builder = new Request.Builder()
                .url(fullUrl)
                .post(body)
                .addHeader("User-Agent", userAgnt)
                .addHeader("Referer", "https://vtopcc.vit.ac.in/vtop/content")
                .addHeader("Origin", "https://vtopcc.vit.ac.in")
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("Accept", "*/*");

        // The extra key header is added only for the alternate host or the login path.
        if (fullUrl.contains("vtopcc5.vit.ac.in") || fullUrl.contains("/login/vitian/")) {
            builder.addHeader("S-API-KEY", "YOUR_S_API_KEY");
        }

        // cookies must not be null, since trim is called on it; a blank value sends no Cookie
        // header, so the request carries no session.
        if (!cookies.trim().isEmpty()) {
            builder.addHeader("Cookie", cookies);
        }

        // Lazily create one shared client
        OkHttpClient client;
        // The class lock ensures that concurrent first calls build a single client; the reference
        // is copied inside the lock so the network call runs without holding it. Connect and read
        // timeouts are 15 and 25 seconds, and redirects are followed, including HTTP to HTTPS.
        synchronized (FastScraper.class) {
            if (BACKGROUND_CLIENT == null) {
                BACKGROUND_CLIENT = new OkHttpClient.Builder()
                        .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                        .readTimeout(25000L, TimeUnit.MILLISECONDS)
                        .followRedirects(true)
                        .followSslRedirects(true)
                        .build();
            }
            client = BACKGROUND_CLIENT;
        }
        Request request = builder.build();

        // try-with-resources closes the response, and string() reads the whole body before that
        // happens.
        try (Response response = client.newCall(request).execute()) {
            if (response.code() == 401 || response.code() == 403) {
                throw new SessionExpiredException("HTTP " + response.code() + " session expired");
            }
            if (!response.isSuccessful()) {
                throw new Exception("HTTP request failed with code: " + response.code());
            }
            ResponseBody responseBody = response.body();
            String responseStr = responseBody != null ? responseBody.string() : "";
            // The session markers are checked on the raw body, before any unescaping.
            if (isSessionExpiredPage(responseStr)) {
                throw new SessionExpiredException("VTOP session has expired or login required");
            }
            return responseStr;
        }
    }

    public static String unescapeJsonString(String raw) {
        if (raw == null) return "";
        String sanitized = raw;
        sanitized = sanitized.replace("\\u003C", "<");
        sanitized = sanitized.replace("\\u003E", ">");
        sanitized = sanitized.replace("\\u003c", "<");
        sanitized = sanitized.replace("\\u003e", ">");
        sanitized = sanitized.replace("\\\"", "\"");
        // Doubled backslashes are collapsed only after escaped quotes have been replaced.
        sanitized = sanitized.replace("\\\\", "\\");
        sanitized = sanitized.replace("\\r", "");
        sanitized = sanitized.replace("\\n", "");
        return sanitized;
    }

    /**
     * Reads cookies from the WebView's shared CookieManager so the HTTP calls reuse its logged-in
     * session. When both strings are non-empty, the path-scoped one is preferred if it names a
     * session cookie, otherwise the domain-level one; if only one is non-empty, that one is used,
     * and an empty string is returned when neither is set or the lookup fails.
     */
    public static String getVtopCookies() {
        try {
            CookieManager cm = CookieManager.getInstance();
            String c1 = cm.getCookie("https://vtopcc.vit.ac.in/vtop");
            String c2 = cm.getCookie("https://vtopcc.vit.ac.in");
            
            if (c1 != null && !c1.isEmpty() && c2 != null && !c2.isEmpty()) {
                if (c1.contains("JSESSIONID") || c1.contains("SERVERID")) {
                    return c1;
                }
                return c2;
            }
            if (c1 != null && !c1.isEmpty()) return c1;
            if (c2 != null && !c2.isEmpty()) return c2;
        } catch (Exception e) {
            Log.e("FastScraper", "Error obtaining cookies: " + e.getMessage());
        }
        return "";
    }

    /**
     * A separate type lets callers tell an expired session apart from other request failures;
     * fetchSemesterAll catches it before the generic handler.
     */
    public static final class SessionExpiredException extends Exception {
        public SessionExpiredException(String message) {
            super(message);
        }
    }

    /**
     * Runs a case-insensitive substring test for expiry messages or the login form's markup, so
     * any page containing one of these phrases anywhere counts as expired; null or blank input
     * returns false.
     */
    public static boolean isSessionExpiredPage(String html) {
        if (html == null || html.trim().isEmpty()) {
            return false;
        }
        String lower = html.toLowerCase(Locale.US);
        return lower.contains("not authorized")
                || lower.contains("session timed out")
                || lower.contains("session expired")
                || lower.contains("login to your account")
                || lower.contains("form id=\"vtoploginform\"")
                || lower.contains("action=\"dologin\"");
    }
}
