/*
 * Parses HTML strings with jsoup into the app's model objects: attendance summaries and day-by-day
 * records, calendar events, grade summaries, courses and course entries, slots, leaves, receipts,
 * announcements, staff details and a name. Each method is static and works only from its
 * arguments, so there is no shared state. The attendance summary depends on course and slot lists
 * built beforehand, for example by createCourse and parseSlots, because findCourseId ties each row
 * to one of them. The table-driven parsers skip rows of nested tables, and several stop at the
 * first table that yields results.
 */
package app.sync;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.mitavan.studentcc.models.Attendance;
import com.mitavan.studentcc.models.AttendanceRecord;
import com.mitavan.studentcc.models.CalendarEvent;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Leave;
import com.mitavan.studentcc.models.Receipt;
import com.mitavan.studentcc.models.Slot;
import com.mitavan.studentcc.models.Spotlight;
import com.mitavan.studentcc.models.Staff;
import com.mitavan.studentcc.services.VTOPService;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Has no fields, so every result depends only on the arguments of that call.
 */
public final class VtopHtmlParser {

    /**
     * Works on a clone because removing elements from the original would change the tree that
     * callers such as parseGradeSummary are still walking. Superscripts are dropped so a value
     * like 8.76 followed by a footnote mark reads as "8.76". Non-breaking spaces become plain
     * spaces before runs of whitespace collapse.
     */
    public static String extractText(Element cell) {
        Element copy = cell.clone();
        for (Element superscripts : copy.select("sup, script, style")) {
            superscripts.remove();
        }
        return copy.text().replace('\u00A0', ' ').replaceAll("\\s+", " ").trim();
    }

    /**
     * Reads the first table that yields at least one accepted row and ignores any later tables.
     * The totals can only come from that table, because earlier tables added nothing. Overall
     * percentage is rounded to two decimals: 45 of 52 gives 450000 / 52 = 8653.8, which rounds to
     * 8654 and becomes 86.54. With no classes it is 0.
     */
    public static AttendanceResult parseAttendance(List<Course> courses, List<Slot> slots, String html) {
        ArrayList<Attendance> attendance = new ArrayList<>();
        int attendedTotal = 0;
        int total = 0;
        for (Element table : AttendanceParser.parseEscapedHtml(html).select("table")) {
            HashMap<String, Integer> columns = AttendanceParser.mapColumnIndexes(table);
            // Tables without both an attended and a total column cannot be attendance summaries.
            if (!columns.containsKey("attended") || !columns.containsKey("total")) {
                continue;
            }
            for (Element row : table.select("tr")) {
                // Only direct rows of this table, not rows of nested tables.
                if (row.closest("table") != table) {
                    continue;
                }
                Elements cells = AttendanceParser.collectCells(row);
                String attendedText = AttendanceParser.cellText(cells, columns, "attended", -1);
                String totalText = AttendanceParser.cellText(cells, columns, "total", -1);
                // Header rows, total rows and blank cells fail the digits-only check. Negative or
                // decimal counts fail it as well.
                if (!attendedText.matches("\\d+") || !totalText.matches("\\d+")) {
                    continue;
                }

                // Only the first slot of a combined value is used for matching, so "L31+L32"
                // becomes "L31".
                String slot = AttendanceParser.extractSlotOrClass(cells, columns).split("\\+")[0].trim();
                String type = AttendanceParser.detectClassType(cells, columns);
                // findCourseId treats 1 as a request for a lab course and any other value as
                // non-lab.
                int queryType = type.equals("Lab") ? 1 : 3;
                String courseCode = AttendanceParser.cellText(cells, columns, "code", 1);
                // The code cell may also hold a title, so the first pattern match is kept. Without
                // a match, the whole cell text is passed on.
                Matcher matcher = AttendanceParser.COURSE_CODE_PATTERN.matcher(courseCode.toUpperCase(Locale.US));
                if (matcher.find()) {
                    courseCode = matcher.group();
                }
                // Rows that match no known course are dropped instead of being stored without a
                // course.
                Integer matchedCourseId = findCourseId(courses, slots, slot, queryType, courseCode);
                if (matchedCourseId == null) {
                    continue;
                }

                // The catch covers counts that are all digits but too large for an int, such as
                // eleven nines, which Integer.parseInt rejects.
                try {
                    Attendance item = new Attendance();
                    item.attended = Integer.parseInt(attendedText);
                    item.total = Integer.parseInt(totalText);
                    // An attended count above the total is treated as a bad row and skipped.
                    if (item.attended > item.total) {
                        continue;
                    }

                    String percentText = AttendanceParser.cellText(cells, columns, "percentage", -1)
                            .replace("%", "")
                            .trim();
                    // The page's own percentage is used when it is a plain decimal. Otherwise it
                    // is computed, so 7 of 9 gives 77.77. A zero total gives 0 and avoids dividing
                    // by zero.
                    double percent = percentText.matches("\\d+(?:\\.\\d+)?")
                            ? Double.parseDouble(percentText)
                            : item.total == 0 ? 0d : item.attended * 100d / item.total;
                    // A cell value such as 105 is out of range and drops the row.
                    if (percent < 0d || percent > 100d) {
                        continue;
                    }

                    // Ids are 1-based positions in the list, so they run without gaps even when
                    // rows are skipped.
                    item.id = attendance.size() + 1;
                    item.courseId = matchedCourseId;
                    // The cast truncates, so 77.77 is stored as 77.
                    item.percentage = (int) percent;
                    attendance.add(item);
                    attendedTotal += item.attended;
                    total += item.total;
                } catch (NumberFormatException ignored) {
                }
            }
            if (!attendance.isEmpty()) {
                break;
            }
        }
        float overall = total == 0
                ? 0f
                : Math.round((attendedTotal * 10000d) / total) / 100f;
        return new AttendanceResult(attendance, attendedTotal, total, overall);
    }

    /**
     * Each qualifying cell is one calendar day. A null input returns an empty list.
     */
    public static ArrayList<CalendarEvent> parseCalendar(String html, String calendarType) {
        ArrayList<CalendarEvent> events = new ArrayList<>();
        if (html == null) {
            return events;
        }
        Element rootElement = Jsoup.parse(html);
        // The selectors fall back from the calendar table's body, to any calendar table row, to
        // any table cell.
        Elements rows = rootElement.select("table.calendar-table tbody tr td");
        if (rows.isEmpty()) {
            rows = rootElement.select("table.calendar-table tr td");
        }
        if (rows.isEmpty()) {
            rows = rootElement.select("table tr td");
        }

        for (Element cell : rows) {
            Elements spans = cell.getElementsByTag("span");
            if (spans.isEmpty()) {
                continue;
            }

            int day;
            // The first span must parse as a whole number. Cells whose first span is a weekday
            // label or is empty are skipped.
            Element dayElement = spans.isEmpty() ? null : spans.get(0);
            String rawDay = dayElement == null ? null : dayElement.text().trim();
            if (rawDay == null || rawDay.isEmpty()) {
                continue;
            }

            try {
                day = Integer.parseInt(rawDay);
            } catch (Exception ignored) {
                continue;
            }

            // The first span holds the day number, the rest are event descriptions.
            for (int i = 1; i < spans.size(); i++) {
                String text = spans.get(i).text().trim();
                if (text.isEmpty()) {
                    continue;
                }
                String lower = text.toLowerCase(Locale.US);
                // Holiday phrases are tested first because "no instructional" and
                // "non-instructional" both contain "instructional". Checking in the other order
                // would label them instructional days.
                boolean holiday = lower.contains("no instructional")
                        || lower.contains("non-instructional")
                        || lower.contains("holiday")
                        || lower.contains("vacation")
                        || lower.contains("recess");
                boolean instructional = !holiday && lower.contains("instructional");
                String eventType = holiday ? "Holiday" : instructional ? "Instructional Day" : "Other";
                // The last two event fields are always empty here.
                events.add(new CalendarEvent(calendarType, day, text, eventType, "", ""));
            }
        }

        return events;
    }

    /**
     * Collects at most two keys, "cgpa" and "creditsEarned", as numeric strings. An empty or blank
     * input returns an empty map.
     */
    public static HashMap<String, String> parseGradeSummary(String html) {
        HashMap<String, String> summary = new HashMap<>();
        if (html == null || html.trim().isEmpty()) {
            return summary;
        }

        Element document = Jsoup.parse(html);
        Elements tables = document.getElementsByTag("table");
        // Tables are scanned from last to first, so a value in a later table wins over the same
        // label in an earlier one.
        for (int tableIndex = tables.size() - 1; tableIndex >= 0; tableIndex--) {
            List<Elements> rows = new ArrayList<>();
            for (Element row : tables.get(tableIndex).getElementsByTag("tr")) {
                // Only direct rows of this table, not rows of nested tables.
                if (row.closest("table") != tables.get(tableIndex)) {
                    continue;
                }
                Elements cells = new Elements();
                // Only direct cell children are kept, so cells of a nested table cannot shift
                // column positions in this row.
                for (Element cell : row.children()) {
                    if (cell.tagName().equals("td") || cell.tagName().equals("th")) {
                        cells.add(cell);
                    }
                }
                if (!cells.isEmpty()) {
                    rows.add(cells);
                }
            }

            HashMap<String, String> matches = new HashMap<>();
            for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
                Elements cells = rows.get(rowIndex);
                for (int cellIndex = 0; cellIndex < cells.size(); cellIndex++) {
                    // Trailing spaces, colons, asterisks and dagger marks are removed, so "CGPA :"
                    // becomes "cgpa" and "Credits Earned*" becomes "credits earned".
                    String normalized = extractText(cells.get(cellIndex)).toLowerCase(Locale.US)
                            .replaceAll("[\\s:*\u2020\u2021]+$", "")
                            .trim();
                    // Accepts forms such as "cumulative gpa (out of 10)" for cgpa. For credits it
                    // accepts "total credits earned", "earned credits" and the bare word "earned".
                    // Any other text gives no key.
                    String key = normalized.matches("(?:cgpa|cumulative gpa|cumulative grade point average)(?:\\s*\\(\\s*(?:out of 10|/\\s*10|10 point scale)\\s*\\))?")
                            ? "cgpa"
                            : normalized.matches("(?:total\\s+)?credits?\\s+earned|earned\\s+credits?|earned")
                            ? "creditsEarned"
                            : null;
                    // Within one table, the first label that yields a value decides each key.
                    if (key == null || matches.containsKey(key)) {
                        continue;
                    }

                    // The value is either in the next cell or in the same column of the next row.
                    if (cellIndex + 1 < cells.size()) {
                        putNumericValue(key, extractText(cells.get(cellIndex + 1)), matches);
                    }
                    // The cell below is tried only when the right-hand cell gave no valid number,
                    // and only if the next row reaches that column.
                    if (!matches.containsKey(key) && rowIndex + 1 < rows.size() && cellIndex < rows.get(rowIndex + 1).size()) {
                        putNumericValue(key, extractText(rows.get(rowIndex + 1).get(cellIndex)), matches);
                    }
                }
            }

            if (!matches.isEmpty()) {
                for (Map.Entry<String, String> entry : matches.entrySet()) {
                    // putIfAbsent keeps values already taken from later tables.
                    summary.putIfAbsent(entry.getKey(), entry.getValue());
                }
                // The scan stops early only when both keys are known. Otherwise earlier tables may
                // still fill a missing key.
                if (summary.containsKey("cgpa") && summary.containsKey("creditsEarned")) {
                    break;
                }
            }
        }

        return summary;
    }

    /**
     * Expects a title such as "CSE1001-Problem Solving (Embedded Theory)", which gives code
     * "CSE1001", title "Problem Solving" and type "embedded theory".
     */
    public static Course createCourse(int id, String title, String credits, String room, String facultyInfo) {
        String[] titleParts = title.split("-");
        String code = titleParts[0].trim();
        StringBuilder titleBuilder = new StringBuilder();
        // The parts after the first hyphen are rejoined with hyphens, so a title that contains
        // hyphens stays whole.
        for (int i = 1; i < titleParts.length; i++) {
            if (i > 1) titleBuilder.append("-");
            titleBuilder.append(titleParts[i]);
        }
        // Text from the first opening parenthesis onward is removed from the title.
        String courseTitle = titleBuilder.toString().split("\\(")[0].trim();

        // Only the last parenthesised group sets the type. A title without one gives an empty
        // string, which courseType maps to "theory".
        String type = courseType(title.contains("(") ? title.substring(title.lastIndexOf('(')).toLowerCase(Locale.US) : "");

        double credit;
        try {
            // Takes the last whitespace-separated token, so "2 0 0 3" gives 3.0. Empty or
            // non-numeric text gives 0.
            String[] creditParts = credits.split("\\s+");
            credit = Double.parseDouble(creditParts[creditParts.length - 1]);
        } catch (Exception ignored) {
            credit = 0;
        }

        // The text before the first hyphen is dropped and the rest is joined with " - ", so
        // "ABC-101-A" becomes "101 - A". A room with no hyphen gives an empty venue.
        String[] roomParts = room.split("-");
        StringBuilder roomBuilder = new StringBuilder();
        for (int i = 1; i < roomParts.length; i++) {
            if (i > 1) roomBuilder.append(" - ");
            roomBuilder.append(roomParts[i]);
        }
        String roomValue = roomBuilder.toString().trim();

        // Keeps only the faculty text before the first hyphen.
        String faculty = facultyInfo.split("-")[0].trim();

        Course course = new Course();
        course.id = id;
        course.code = code;
        course.title = courseTitle;
        course.type = type;
        course.credits = credit;
        course.venue = roomValue;
        course.faculty = faculty;
        return course;
    }

    /**
     * Each direct table row that carries detail arguments becomes a CourseEntry. Rows without
     * arguments or cells are skipped.
     */
    public static ArrayList<CourseEntry> parseCourses(String html) {
        ArrayList<CourseEntry> entries = new ArrayList<>();
        Element document = AttendanceParser.parseEscapedHtml(html);
        for (Element table : document.select("table")) {
            HashMap<String, Integer> columns = AttendanceParser.mapColumnIndexes(table);
            for (Element row : table.select("tr")) {
                // Only direct rows of this table, not rows of nested tables.
                if (row.closest("table") != table) {
                    continue;
                }
                ArrayList<String> args = AttendanceParser.extractDetailArguments(row);
                if (args.isEmpty()) {
                    continue;
                }

                Elements cells = AttendanceParser.collectCells(row);
                if (cells.isEmpty()) {
                    continue;
                }

                String slotText = AttendanceParser.extractSlotOrClass(cells, columns);
                String slot = slotText.split("\\+")[0].trim();
                String code = AttendanceParser.cellText(cells, columns, "code", 1);
                Matcher matcher = AttendanceParser.COURSE_CODE_PATTERN.matcher(code.toUpperCase(Locale.US));
                if (matcher.find()) {
                    code = matcher.group();
                }
                // The fixed fallback position for the title is only supplied when the table has no
                // "class" column.
                String title = AttendanceParser.cellText(cells, columns, "title", columns.containsKey("class") ? -1 : 2);

                // With four arguments, those values fill venue, facultyDetail and the two extras,
                // and slotDetail stays empty. In any other case, the first two arguments go into
                // slotDetail and slotText, and the rest stay empty.
                if (args.size() == 4) {
                    String authoritativeCode = AttendanceParser.cellText(cells, columns, "code", -1);
                    // The limit of 3 splits "CSE1001 - Problem Solving - Embedded Theory" into
                    // three parts, and the middle part becomes the title.
                    String[] codeParts = authoritativeCode.split("\\s+-\\s+", 3);
                    if (codeParts.length > 1) {
                        title = codeParts[1];
                    }
                    String type = AttendanceParser.detectClassType(cells, columns);
                    entries.add(new CourseEntry(code, title, type, slot, "", slotText, args.get(0), args.get(1), args.get(2), args.get(3)));
                } else {
                    String type = AttendanceParser.detectClassType(cells, columns);
                    entries.add(new CourseEntry(code, title, type, slot, args.get(0), args.get(1), "", "", "", ""));
                }
            }
        }
        return entries;
    }

    /**
     * Returns records from the first table that yields any. Every record shares the given course
     * id and remarks.
     */
    public static ArrayList<AttendanceRecord> parseAttendanceRecords(int courseId, String html, String remarks) {
        ArrayList<AttendanceRecord> records = new ArrayList<>();
        Element document = AttendanceParser.parseEscapedHtml(html);
        for (Element table : document.select("table")) {
            HashMap<String, Integer> columns = AttendanceParser.mapColumnIndexes(table);
            // A table with recognised headers must have both date and status columns. A table with
            // no recognised headers is still tried using the fixed positions 1 and 4.
            if (!columns.isEmpty() && (!columns.containsKey("date") || !columns.containsKey("status"))) {
                continue;
            }
            for (Element row : table.select("tr")) {
                // Only direct rows of this table, not rows of nested tables.
                if (row.closest("table") != table) {
                    continue;
                }
                Elements cells = AttendanceParser.collectCells(row);
                // Rows with fewer than five cells cannot hold the status at position 4 and are
                // skipped.
                if (cells.size() < 5) {
                    continue;
                }
                String dateText = AttendanceParser.cellText(cells, columns, "date", 1);
                String status = AttendanceParser.cellText(cells, columns, "status", 4);
                Date date = null;
                // The formats are tried in order with strict parsing. "05/03/2024" only fits
                // dd/MM/yyyy, because the other formats expect a hyphen after the first number.
                String[] formats = {"dd-MMM-yyyy", "dd-MM-yyyy", "dd/MM/yyyy", "yyyy-MM-dd"};
                for (String format : formats) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
                    dateFormat.setLenient(false);
                    ParsePosition position = new ParsePosition(0);
                    Date parsed = dateFormat.parse(dateText, position);
                    // Accept a format only if it consumes the whole text.
                    if (parsed != null && position.getIndex() == dateText.length()) {
                        date = parsed;
                        break;
                    }
                }
                // Rows with an unparseable date or an empty status are not recorded.
                if (date != null && !status.isEmpty()) {
                    AttendanceRecord record = new AttendanceRecord();
                    record.courseId = courseId;
                    record.dateString = dateText;
                    record.date = date.getTime();
                    record.status = status;
                    record.remarks = remarks;
                    // Remarks that contain L followed by digits, such as "L31+L32", mark the
                    // session as a lab. Null remarks give "Class".
                    record.session = remarks != null && remarks.toUpperCase(Locale.US).matches(".*L\\d+.*") ? "Lab" : "Class";
                    records.add(record);
                }
            }
            if (!records.isEmpty()) {
                break;
            }
        }
        return records;
    }

    /**
     * Reads fixed columns from every table row with at least seven data cells. Column 0 is not
     * used, and rows with an empty leave id are dropped. A null input returns an empty list.
     */
    public static ArrayList<Leave> parseLeaves(String html) {
        ArrayList<Leave> leaves = new ArrayList<>();
        if (html == null) {
            return leaves;
        }
        Element document = Jsoup.parse(html);
        Elements rows = document.select("table tr");
        for (Element row : rows) {
            Elements cells = row.getElementsByTag("td");
            if (cells.size() < 7) {
                continue;
            }
            Leave leave = new Leave();
            leave.leaveId = cells.get(1).text().trim();
            leave.appliedDate = cells.get(2).text().trim();
            leave.leaveType = cells.get(3).text().trim();
            leave.fromDate = cells.get(4).text().trim();
            leave.toDate = cells.get(5).text().trim();
            leave.status = cells.get(6).text().trim();
            if (!leave.leaveId.isEmpty()) {
                leaves.add(leave);
            }
        }
        return leaves;
    }

    /**
     * Uses column 1 for the number, column 2 for the date and column 3 for the amount. The
     * formatter is created once and reused for every row of this call.
     */
    public static ArrayList<Receipt> parseReceipts(String html) {
        ArrayList<Receipt> receipts = new ArrayList<>();
        if (html == null) {
            return receipts;
        }
        Element document = Jsoup.parse(html);
        Elements rows = document.select("table tr");
        DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

        for (Element row : rows) {
            Elements cells = row.getElementsByTag("td");
            if (cells.size() < 4) {
                continue;
            }
            try {
                // Non-digits are stripped, so "No. 1234" gives 1234. A header row leaves an empty
                // string, which throws, and the row is skipped. An amount of "5,000.00" becomes
                // 5000.0.
                int number = Integer.parseInt(cells.get(1).text().replaceAll("[^0-9]", "").trim());
                double amount = Double.parseDouble(cells.get(3).text().replaceAll("[^0-9.]", "").trim());
                String dateString = cells.get(2).text().trim();

                Receipt receipt = new Receipt();
                receipt.number = number;
                receipt.amount = amount;
                // A date that fails to parse still keeps the receipt, with its date left unset.
                try {
                    Date date = formatter.parse(dateString);
                    if (date != null) {
                        receipt.date = date.getTime();
                    }
                } catch (Exception ignored) {
                }
                receipts.add(receipt);
            } catch (Exception ignored) {
            }
        }
        return receipts;
    }

    /**
     * Uses only the text before the first hyphen and splits it on plus signs and spaces.
     * "A1+TA1-ABC101" gives slots A1 and TA1 with ids id and id+1. Because id is a local copy,
     * callers must advance their own counter by the returned size.
     */
    public static ArrayList<Slot> parseSlots(int courseId, int id, String slotString) {
        ArrayList<Slot> slots = new ArrayList<>();
        String[] split = slotString.split("-")[0].trim().split("[+\\s]+");
        for (String s : split) {
            String trimmed = s.trim();
            if (!trimmed.isEmpty()) {
                Slot slot = new Slot();
                slot.id = id++;
                slot.slot = trimmed;
                slot.courseId = courseId;
                slots.add(slot);
            }
        }
        return slots;
    }

    /**
     * Gathers items from a news ticker list, marquee links and links inside the spotlight element.
     * List items without an href get an empty link. The signature is the text's hash code, so
     * identical texts share a signature.
     */
    public static ArrayList<Spotlight> parseSpotlights(String html) {
        ArrayList<Spotlight> spotlights = new ArrayList<>();
        if (html == null) {
            return spotlights;
        }
        Element document = Jsoup.parse(html);
        Elements items = document.select(".news-ticker li, marquee a, #spotlight a");
        for (Element item : items) {
            String text = item.text().trim();
            String link = item.attr("href").trim();
            if (!text.isEmpty()) {
                Spotlight spotlight = new Spotlight();
                spotlight.announcement = text;
                spotlight.category = "General";
                spotlight.link = link;
                spotlight.signature = text.hashCode();
                spotlights.add(spotlight);
            }
        }
        return spotlights;
    }

    /**
     * Treats all data cells in document order as alternating key and value. An odd trailing cell
     * is ignored. Pairs with an empty side are skipped, but pairing stays aligned because the
     * index always advances by two.
     */
    public static ArrayList<Staff> parseStaff(String html, String type) {
        ArrayList<Staff> staffList = new ArrayList<>();
        if (html == null) {
            return staffList;
        }
        Element document = Jsoup.parse(html);
        Elements cells = document.getElementsByTag("td");
        // Cells come in key/value pairs.
        for (int i = 0; i < cells.size() - 1; i += 2) {
            String key = cells.get(i).text().trim();
            String value = cells.get(i + 1).text().trim();
            if (!key.isEmpty() && !value.isEmpty()) {
                Staff staff = new Staff();
                staff.type = type;
                staff.key = key;
                staff.value = value;
                staffList.add(staff);
            }
        }
        return staffList;
    }

    /**
     * Returns the cell after the first label that contains "name" but neither "faculty" nor
     * "proctor". "Student Name" qualifies and "Faculty Name" does not. If the following cell is
     * empty, the search continues. It returns null when nothing is found or the input is null.
     */
    public static String parseName(String html) {
        if (html == null) {
            return null;
        }
        Element document = Jsoup.parse(html);
        Elements cells = document.getElementsByTag("td");
        for (int i = 0; i < cells.size(); i++) {
            String text = cells.get(i).text().toLowerCase(Locale.US);
            if (text.contains("name") && !text.contains("faculty") && !text.contains("proctor")) {
                if (i + 1 < cells.size()) {
                    String name = cells.get(i + 1).text().trim();
                    if (!name.isEmpty()) {
                        return name;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Order matters: "lab" is tested first, so "(Embedded Lab)" gives "lab". "embedded theory" is
     * tested before "theory only". Null or unmatched text falls back to "theory".
     */
    public static String courseType(String text) {
        String value = text == null ? "" : text.toLowerCase(Locale.US).replace("(", "").replace(")", "").trim();
        if (value.contains("lab")) {
            return "lab";
        }
        if (value.contains("project")) {
            return "project";
        }
        if (value.contains("embedded") && value.contains("theory")) {
            return "embedded theory";
        }
        if (value.contains("theory") && value.contains("only")) {
            return "theory only";
        }
        return "theory";
    }

    /**
     * Stores nothing unless the cleaned text is a plain non-negative decimal. For example, "9.1*"
     * gives "9.1" and "120" gives "120.0", since values are re-rendered with Double.toString.
     */
    public static void putNumericValue(String key, String rawValue, HashMap<String, String> matches) {
        if (rawValue == null) {
            return;
        }

        String value = rawValue.replace('\u00A0', ' ')
                .trim()
                .replaceAll("\\s*[*\u2020\u2021]+$", "")
                .trim();
        if (key.equals("cgpa")) {
            // Only cgpa values lose a trailing out-of-ten suffix, so "8.76 / 10" becomes "8.76".
            value = value.replaceAll("\\s*/\\s*10(?:\\.0+)?$", "").trim();
        }
        // Minus signs, exponents, commas and words are rejected here. A leading plus is allowed.
        if (!value.matches("[+]?[0-9]+(?:\\.[0-9]+)?")) {
            return;
        }

        try {
            double numericValue = Double.parseDouble(value);
            // A long digit string can pass the pattern yet exceed the float range, and such values
            // are dropped.
            if (!Double.isFinite(numericValue)
                    || numericValue > Float.MAX_VALUE
                    || numericValue < 0d) {
                return;
            }
            // A cgpa above 10 is rejected, but credits have no upper limit beyond the float range.
            if (key.equals("cgpa") && numericValue > 10d) {
                return;
            }
            matches.put(key, Double.toString(numericValue));
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Holds immutable values. Which detail fields are filled depends on how many arguments
     * parseCourses found for the row.
     */
    public static final class CourseEntry {
        public final String courseCode;
        public final String courseTitle;
        public final String courseType;
        public final String slot;
        public final String slotDetail;
        public final String slotText;
        public final String venue;
        public final String facultyDetail;
        public final String extraDetail1;
        public final String extraDetail2;

        public CourseEntry(String courseCode, String courseTitle, String courseType, String slot, String slotDetail,
                           String slotText, String venue, String facultyDetail, String extraDetail1,
                           String extraDetail2) {
            this.courseCode = courseCode;
            this.courseTitle = courseTitle;
            this.courseType = courseType;
            this.slot = slot;
            this.slotDetail = slotDetail;
            this.slotText = slotText;
            this.venue = venue;
            this.facultyDetail = facultyDetail;
            this.extraDetail1 = extraDetail1;
            this.extraDetail2 = extraDetail2;
        }
    }

    /**
     * Stores the list it is given together with the summed counts and the rounded overall
     * percentage.
     */
    public static final class AttendanceResult {
        public final List<Attendance> attendances;
        public final int attendedTotal;
        public final int totalClasses;
        public final float overallPercentage;

        public AttendanceResult(ArrayList<Attendance> attendances, int attendedTotal, int totalClasses,
                                float overallPercentage) {
            this.attendances = attendances;
            this.attendedTotal = attendedTotal;
            this.totalClasses = totalClasses;
            this.overallPercentage = overallPercentage;
        }
    }

    /**
     * Tries four passes in order. It first looks for a slot match with the right lab or non-lab
     * type, then any slot match, then a code match with the right type, then any code match. A
     * code matches when it is equal to the course code or is a prefix of it either way, so
     * "CSE1001" matches "CSE1001L". It returns null when no pass finds anything.
     */
    public static Integer findCourseId(List<Course> courses, List<Slot> slots, String slot, int queryType, String courseCode) {
        if (slots != null && slot != null && !slot.isEmpty()) {
            String normalizedSlot = slot.toUpperCase(Locale.US).trim();
            // Takes the slot's alias from the shared alias map. Slots equal to either the slot or
            // its alias count as matches.
            String laboratorySlot = (String) VTOPService.SLOT_ALIASES.get(normalizedSlot);
            // Prefer a course on the slot whose lab/theory type matches the query.
            for (Slot item : slots) {
                if (item.slot != null
                        && (item.slot.toUpperCase(Locale.US).trim().equals(normalizedSlot)
                        || laboratorySlot != null && item.slot.toUpperCase(Locale.US).trim().equals(laboratorySlot))) {
                    if (courses == null) {
                        continue;
                    }
                    for (Course course : courses) {
                        if (course.id != item.courseId) {
                            continue;
                        }
                        boolean isLab = "lab".equalsIgnoreCase(course.type);
                        // Query type 1 accepts only lab courses, and every other value accepts
                        // only non-lab courses.
                        if (queryType == 1 && isLab || queryType != 1 && !isLab) {
                            return course.id;
                        }
                    }
                }
            }
            // This fallback does not need the course list, so it can still return a course id when
            // courses is null.
            for (Slot item : slots) {
                if (item.slot != null
                        && (item.slot.toUpperCase(Locale.US).trim().equals(normalizedSlot)
                        || laboratorySlot != null && item.slot.toUpperCase(Locale.US).trim().equals(laboratorySlot))) {
                    return item.courseId;
                }
            }
        }

        // Code matching needs both a course list and a non-empty code.
        if (courses == null || courseCode == null || courseCode.isEmpty()) {
            return null;
        }
        String normalizedCode = courseCode.toUpperCase(Locale.US).trim();
        for (Course course : courses) {
            if (course.code == null) {
                continue;
            }
            String candidate = course.code.toUpperCase(Locale.US).trim();
            if (candidate.equals(normalizedCode)
                    || candidate.startsWith(normalizedCode)
                    || normalizedCode.startsWith(candidate)) {
                boolean isLab = "lab".equalsIgnoreCase(course.type);
                if (queryType == 1 && isLab || queryType != 1 && !isLab) {
                    return course.id;
                }
            }
        }
        for (Course course : courses) {
            if (course.code == null) {
                continue;
            }
            String candidate = course.code.toUpperCase(Locale.US).trim();
            if (candidate.equals(normalizedCode)
                    || candidate.startsWith(normalizedCode)
                    || normalizedCode.startsWith(candidate)) {
                return course.id;
            }
        }
        return null;
    }
}
