/*
 * Turns student-portal HTML and text fields into model objects: calendar events, grade figures,
 * courses, attendance, leaves, receipts, slots, spotlights, staff details and the student name.
 * Every method is static and keeps no shared state, so calls can come in any order. Most methods
 * that take HTML parse it with jsoup and return an empty list or map for null input. parseGrades
 * reads cells through visibleText and validates values through putNumeric, and parseCourse derives
 * its type through classifyCourseType.
 */
package app.sync;

import com.mitavan.studentcc.models.AttendanceRecord;
import com.mitavan.studentcc.models.CalendarEvent;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Leave;
import com.mitavan.studentcc.models.Receipt;
import com.mitavan.studentcc.models.Slot;
import com.mitavan.studentcc.models.Spotlight;
import com.mitavan.studentcc.models.Staff;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public final class PortalParser {

    /**
     * Works on a clone so removing sup, script and style elements leaves the caller's tree intact;
     * for example a cell "CGPA<sup>1</sup>" reads as "CGPA". Non-breaking spaces and whitespace
     * runs collapse to single spaces.
     */
    public static String visibleText(org.jsoup.nodes.Element element) {
        org.jsoup.nodes.Element copy = element.clone();
        for (org.jsoup.nodes.Element discard : copy.select("sup, script, style")) {
            discard.remove();
        }
        return copy.text().replace('\u00a0', ' ').replaceAll("\\s+", " ").trim();
    }

    /**
     * Reads a month grid: in each cell the first span holds the day number and every later
     * non-empty span becomes one event for that day, tagged with the given term.
     */
    public static ArrayList parseCalendarEvents(String html, String term) {
        ArrayList events = new ArrayList();
        if (html == null) return events;
        org.jsoup.nodes.Element doc = org.jsoup.Jsoup.parse(html);
        org.jsoup.select.Elements cells = doc.select("table.calendar-table tbody tr td");
        // Falls back to looser selectors when the calendar-table class is absent, ending with
        // every table cell in the page.
        if (cells.isEmpty()) cells = doc.select("table.calendar-table tr td");
        if (cells.isEmpty()) cells = doc.select("table tr td");
        for (org.jsoup.nodes.Element cell : cells) {
            org.jsoup.select.Elements spans = cell.getElementsByTag("span");
            if (spans.isEmpty()) continue;
            String dateStr = spans.isEmpty() ? null : spans.get(0).text().trim();
            int day;
            // A first span that is not a whole number, such as a weekday header, skips the whole
            // cell.
            try {
                day = Integer.parseInt(dateStr);
            } catch (Exception e) {
                continue;
            }
            for (int i = 1; i < spans.size(); i++) {
                String content = spans.get(i).text().trim();
                if (content.isEmpty()) continue;
                String event = content;
                String lower = event.toLowerCase(Locale.US);
                // Holiday words are checked first because "No Instructional Day" also contains
                // "instructional": it becomes Holiday, "Instructional Day" becomes Instructional
                // Day, and "Exam Week" becomes Other.
                boolean isHoliday = lower.contains("no instructional") || lower.contains("non-instructional") || lower.contains("holiday") || lower.contains("vacation") || lower.contains("recess");
                boolean isInstructional = !isHoliday && lower.contains("instructional");
                String type = isHoliday ? "Holiday" : isInstructional ? "Instructional Day" : "Other";
                events.add(new CalendarEvent(term, day, event, type, "", ""));
            }
        }
        return events;
    }

    /**
     * Finds the CGPA and credits earned by locating label cells and reading the number either to
     * the right of the label or directly below it. Values go into one map whose keys are "cgpa"
     * and "creditsEarned", stored as strings.
     */
    public static HashMap parseGrades(String html) {
        HashMap overall = new HashMap();
        if (html == null || html.trim().isEmpty()) return overall;
        org.jsoup.nodes.Element doc = org.jsoup.Jsoup.parse(html);
        org.jsoup.select.Elements tables = doc.getElementsByTag("table");
        // Tables are visited from last to first, and putIfAbsent below means a later table in the
        // page wins over an earlier one with the same figure.
        for (int ti = tables.size(); --ti >= 0; ) {
            org.jsoup.nodes.Element table = tables.get(ti);
            ArrayList rows = new ArrayList();
            for (org.jsoup.nodes.Element row : table.getElementsByTag("tr")) {
                // skip rows whose nearest enclosing table is a nested one
                org.jsoup.nodes.Element enclosing = null;
                // Walks up from the row through its parents to the first element matching the
                // "table" selector; getElementsByTag also returns rows of nested tables, and this
                // keeps only the table's own rows.
                org.jsoup.select.Evaluator tableQuery = org.jsoup.select.QueryParser.parse("table");
                org.jsoup.helper.Validate.notNull(tableQuery);
                org.jsoup.nodes.Element root = row.root();
                org.jsoup.nodes.Element current = row;
                do {
                    if (tableQuery.matches(root, current)) {
                        enclosing = current;
                        break;
                    }
                    current = (org.jsoup.nodes.Element) current.parent();
                } while (current != null);
                if (enclosing != table) continue;
                org.jsoup.select.Elements rowCells = new org.jsoup.select.Elements();
                // Only direct td or th children count, so cells of a nested table do not shift
                // column positions.
                for (org.jsoup.nodes.Element cell : row.children()) {
                    String tag = cell.tagName();
                    if (tag.equals("td") || tag.equals("th")) rowCells.add(cell);
                }
                if (!rowCells.isEmpty()) rows.add(rowCells);
            }
            HashMap grades = new HashMap();
            for (int ri = 0; ri < rows.size(); ri++) {
                org.jsoup.select.Elements cells = (org.jsoup.select.Elements) rows.get(ri);
                for (int ci = 0; ci < cells.size(); ci++) {
                    String labelRaw = visibleText((org.jsoup.nodes.Element) cells.get(ci));
                    // Trailing colons, asterisks, daggers and whitespace are stripped, so "CGPA :"
                    // and "Credits Earned*" become "cgpa" and "credits earned".
                    String label = labelRaw.toLowerCase(Locale.US).replaceAll("[\\s:*†‡]+$", "").trim();
                    String key = null;
                    // Accepts forms such as "cgpa", "cumulative gpa (out of 10)" and "cgpa (/
                    // 10)"; the credits pattern accepts "total credits earned", "earned credit" or
                    // just "earned".
                    if (label.matches("(?:cgpa|cumulative gpa|cumulative grade point average)(?:\\s*\\(\\s*(?:out of 10|/\\s*10|10 point scale)\\s*\\))?"))
                        key = "cgpa";
                    else if (label.matches("(?:total\\s+)?credits?\\s+earned|earned\\s+credits?|earned"))
                        key = "creditsEarned";
                    // Only the first matching label per key within a table is used.
                    if (key != null && !grades.containsKey(key)) {
                        if (ci + 1 < cells.size())
                            putNumeric(key, visibleText((org.jsoup.nodes.Element) cells.get(ci + 1)), grades);
                        // The cell below in the same column is tried only when the right-hand
                        // neighbour is missing or putNumeric rejected it.
                        if (!grades.containsKey(key) && ri + 1 < rows.size() && ci < ((org.jsoup.select.Elements) rows.get(ri + 1)).size())
                            putNumeric(key, visibleText((org.jsoup.nodes.Element) ((org.jsoup.select.Elements) rows.get(ri + 1)).get(ci)), grades);
                    }
                }
            }
            if (!grades.isEmpty()) {
                for (Iterator it = grades.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) it.next();
                    overall.putIfAbsent((String) entry.getKey(), (String) entry.getValue());
                }
                // Stops scanning earlier tables once both figures are known.
                if (overall.containsKey("cgpa") && overall.containsKey("creditsEarned")) break;
            }
        }
        return overall;
    }

    /**
     * For "CSE1001 - Problem Solving (Theory Only)" this yields code "CSE1001", title "Problem
     * Solving" and type "theory only". The title is everything after the first hyphen, rejoined
     * with hyphens and cut at its first parenthesis.
     */
    public static Course parseCourse(int courseId, String rawTitle, String creditsText, String venueText, String facultyText) {
        String code, title, type;
        double credits = 0.0;
        String venue, faculty;
        String[] courseInfo = rawTitle.split("-");
        code = courseInfo[0].trim();
        StringBuilder courseNameBuilder = new StringBuilder();
        for (int i = 1; i < courseInfo.length; i++) {
            if (i > 1) courseNameBuilder.append("-");
            courseNameBuilder.append(courseInfo[i]);
        }
        title = courseNameBuilder.toString();
        String[] titleParts = title.split("\\(");
        title = titleParts[0].trim();
        // The type comes from the last parenthesised part, so "(Embedded Lab)" classifies as
        // "lab".
        String typeStr = rawTitle.contains("(") ? rawTitle.substring(rawTitle.lastIndexOf('(')).toLowerCase(Locale.US) : "";
        type = classifyCourseType(typeStr);
        try {
            // Credits are the last whitespace-separated token, e.g. "Credits 4" gives 4.0; a
            // non-numeric or empty text gives 0.0.
            String[] creditsParts = creditsText.split("\\s+");
            credits = Double.parseDouble(creditsParts[creditsParts.length - 1]);
        } catch (Exception e) {
            credits = 0.0;
        }
        // The venue ends up as the text after the first hyphen, later segments rejoined with " -
        // "; text with no hyphen gives an empty venue.
        String[] venueParts = venueText.split("-");
        venue = venueParts[0].trim();
        StringBuilder locationBuilder = new StringBuilder();
        for (int i = 1; i < venueParts.length; i++) {
            if (i > 1) locationBuilder.append(" - ");
            locationBuilder.append(venueParts[i]);
        }
        venue = locationBuilder.toString().trim();
        // Faculty keeps only the text before the first hyphen.
        String[] facultyParts = facultyText.split("-");
        faculty = facultyParts[0].trim();
        Course course = new Course();
        course.id = courseId;
        course.code = code;
        course.title = title;
        course.type = type;
        course.credits = credits;
        course.venue = venue;
        course.faculty = faculty;
        return course;
    }

    public static ArrayList parseAttendance(int courseId, String rawHtml, String remarks) {
        ArrayList records = new ArrayList();
        if (rawHtml == null) return records;
        // The HTML may arrive string-escaped, so escaped angle brackets, line breaks and quotes
        // are turned back into real characters; backslash pairs are collapsed last so earlier
        // escapes are seen intact.
        String cleaned = rawHtml.replace("\\u003C", "<").replace("\\u003E", ">").replace("\\u003c", "<").replace("\\u003e", ">").replace("\\r", "\r").replace("\\n", "\n").replace("\\\"", "\"").replace("\\\\", "\\");
        org.jsoup.nodes.Element doc = org.jsoup.Jsoup.parse(cleaned);
        org.jsoup.select.Elements tables = doc.getElementsByTag("table");
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        // Remarks containing "L" followed by digits once whitespace is removed, such as "L31 +
        // L32", mark the session as Lab; anything else is Class.
        String sessionType = remarks.replaceAll("\\s", "").matches(".*L\\d+.*") ? "Lab" : "Class";
        for (org.jsoup.nodes.Element table : tables) {
            org.jsoup.select.Elements rows = table.getElementsByTag("tr");
            // Row 0 is skipped as the header; a row needs at least five td cells, with the date in
            // column 1 and the status in column 4.
            for (int r = 1; r < rows.size(); r++) {
                org.jsoup.select.Elements td = rows.get(r).getElementsByTag("td");
                if (td.size() < 5) continue;
                String dateStr = td.get(1).text().trim();
                String statusStr = td.get(4).text().trim();
                if (dateStr.isEmpty() || statusStr.isEmpty() || dateStr.equalsIgnoreCase("Date")) continue;

                AttendanceRecord record = new AttendanceRecord();
                record.courseId = courseId;
                record.dateString = dateStr;
                record.status = statusStr;
                record.remarks = remarks;
                record.session = sessionType;

                try {
                    Date parsedDate = sdf.parse(dateStr);
                    // An unparsable date, expected as e.g. "05-Mar-2024", falls back to the
                    // current time while dateString keeps the raw text.
                    record.date = parsedDate != null ? parsedDate.getTime() : System.currentTimeMillis();
                } catch (Exception e) {
                    record.date = System.currentTimeMillis();
                }

                records.add(record);
            }
            // Records come from the first table that yields any; later tables are ignored.
            if (!records.isEmpty()) return records;
        }
        return records;
    }

    /**
     * Rows with at least seven td cells map columns 1 to 6 onto a leave; column 0 is ignored and
     * rows with an empty id are dropped.
     */
    public static ArrayList parseLeaves(String html) {
        ArrayList leaves = new ArrayList();
        if (html == null) return leaves;
        org.jsoup.select.Elements rows = org.jsoup.Jsoup.parse(html).select("table tr");
        for (org.jsoup.nodes.Element row : rows) {
            org.jsoup.select.Elements cells = row.getElementsByTag("td");
            if (cells.size() >= 7) {
                Leave leave = new Leave();
                leave.leaveId = cells.get(1).text().trim();
                leave.appliedDate = cells.get(2).text().trim();
                leave.leaveType = cells.get(3).text().trim();
                leave.fromDate = cells.get(4).text().trim();
                leave.toDate = cells.get(5).text().trim();
                leave.status = cells.get(6).text().trim();
                if (!leave.leaveId.isEmpty()) leaves.add(leave);
            }
        }
        return leaves;
    }

    /**
     * Any row whose number or amount fails to parse is skipped by the outer catch, while a bad
     * date only leaves the receipt's date unset.
     */
    public static ArrayList parseReceipts(String html) {
        ArrayList receipts = new ArrayList();
        if (html == null) return receipts;
        org.jsoup.select.Elements rows = org.jsoup.Jsoup.parse(html).select("table tr");
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        String numberStr;
        String dateStr;
        int number;
        double amount;
        for (org.jsoup.nodes.Element row : rows) {
            org.jsoup.select.Elements cells = row.getElementsByTag("td");
            if (cells.size() < 4) continue;
            try {
                // Non-digits are removed, so "R-0042" gives 42; the amount keeps digits and dots,
                // so "1,500.00" gives 1500.0.
                numberStr = cells.get(1).text().replaceAll("[^0-9]", "").trim();
                number = Integer.parseInt(numberStr);
                amount = Double.parseDouble(cells.get(3).text().replaceAll("[^0-9.]", "").trim());
                dateStr = cells.get(2).text().trim();
                Receipt receipt = new Receipt();
                receipt.number = number;
                receipt.amount = amount;
                try {
                    Date parsedDate = sdf.parse(dateStr);
                    if (parsedDate != null) receipt.date = parsedDate.getTime();
                } catch (Exception e) {
                }
                receipts.add(receipt);
            } catch (Exception e) {
            }
        }
        return receipts;
    }

    /**
     * For "A1+TA1 - SJT" the text before the first hyphen splits on plus signs and whitespace into
     * slots "A1" and "TA1" with ids startId and startId+1, so the caller passes the next free id.
     */
    public static ArrayList parseSlots(int courseId, int startId, String slotStr) {
        ArrayList slots = new ArrayList();
        String baseSlot = slotStr.split("-")[0].trim();
        String[] parts = baseSlot.split("[+\\s]+");
        String slot;
        for (String p : parts) {
            slot = p.trim();
            if (slot.isEmpty()) continue;
            Slot s = new Slot();
            s.id = startId;
            s.slot = slot;
            s.courseId = courseId;
            slots.add(s);
            startId++;
        }
        return slots;
    }

    public static ArrayList parseSpotlights(String html) {
        ArrayList spotlights = new ArrayList();
        if (html == null) return spotlights;
        // Ticker items, marquee links and links inside the spotlight element are gathered; list
        // items without href get an empty link.
        org.jsoup.select.Elements elements = org.jsoup.Jsoup.parse(html).select(".news-ticker li, marquee a, #spotlight a");
        String link;
        for (org.jsoup.nodes.Element element : elements) {
            String text = element.text().trim();
            link = element.attr("href").trim();
            if (text.isEmpty()) continue;
            Spotlight spotlight = new Spotlight();
            spotlight.announcement = text;
            spotlight.category = "General";
            spotlight.link = link;
            // The signature is the text's hash, so identical announcement text always gives the
            // same signature.
            spotlight.signature = text.hashCode();
            spotlights.add(spotlight);
        }
        return spotlights;
    }

    /**
     * Treats every td in the page as alternating key and value cells; a pair with an empty side is
     * skipped but still consumes both cells, and an odd trailing cell is ignored.
     */
    public static ArrayList parseStaff(String html, String type) {
        ArrayList staffList = new ArrayList();
        if (html == null) return staffList;
        org.jsoup.select.Elements tds = org.jsoup.Jsoup.parse(html).getElementsByTag("td");
        String key;
        String value;
        for (int i = 0; i < tds.size() - 1; i += 2) {
            key = tds.get(i).text().trim();
            value = tds.get(i + 1).text().trim();
            if (key.isEmpty() || value.isEmpty()) continue;
            Staff staff = new Staff();
            staff.type = type;
            staff.key = key;
            staff.value = value;
            staffList.add(staff);
        }
        return staffList;
    }

    public static String parseStudentName(String html) {
        if (html == null) return null;
        org.jsoup.select.Elements tds = org.jsoup.Jsoup.parse(html).getElementsByTag("td");
        for (int i = 0; i < tds.size(); i++) {
            String lower = tds.get(i).text().toLowerCase(Locale.US);
            // The first label cell mentioning "name" but not faculty or proctor supplies the name
            // from the next cell; if that cell is empty the search continues, and null means
            // nothing matched.
            if (lower.contains("name") && !lower.contains("faculty") && !lower.contains("proctor")) {
                if (i + 1 < tds.size()) {
                    String name = tds.get(i + 1).text().trim();
                    if (!name.isEmpty()) return name;
                }
            }
        }
        return null;
    }

    /**
     * Checks run in order, so "embedded lab" becomes "lab" before the embedded-theory test; empty
     * or null input, or anything unmatched, becomes "theory".
     */
    public static String classifyCourseType(String raw) {
        String cleaned = raw == null ? "" : raw.toLowerCase(Locale.US).replace("(", "").replace(")", "").trim();
        if (cleaned.contains("lab")) return "lab";
        if (cleaned.contains("project")) return "project";
        if (cleaned.contains("embedded") && cleaned.contains("theory")) return "embedded theory";
        if (cleaned.contains("theory") && cleaned.contains("only")) return "theory only";
        return "theory";
    }

    /**
     * Stores the value only when it passes every check; otherwise the map is left untouched, which
     * lets parseGrades try the cell below instead.
     */
    public static void putNumeric(String key, String value, HashMap map) {
        if (value == null) return;
        String clean = value.replace('\u00a0', ' ').trim();
        clean = clean.replaceAll("\\s*[*†‡]+$", "").trim();
        // For CGPA a trailing scale is dropped, so "8.52 / 10" becomes "8.52".
        if (key.equals("cgpa")) clean = clean.replaceAll("\\s*/\\s*10(?:\\.0+)?$", "").trim();
        // Only plain unsigned decimals pass, so "8,5", "1e3" or "N/A" are rejected.
        if (!clean.matches("[+]?[0-9]+(?:\\.[0-9]+)?")) return;
        try {
            double d = Double.parseDouble(clean);
            if (!Double.isFinite(d) || d > 3.4028234663852886E38 || d < 0.0d) return;
            // A CGPA above 10 is rejected; accepted values are stored in Double.toString form, so
            // "8" becomes "8.0".
            if (key.equals("cgpa") && d > 10.0) return;
            map.put(key, Double.toString(d));
        } catch (NumberFormatException e) {
        }
    }
}
