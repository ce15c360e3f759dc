/*
 * Turns an exam schedule response into Exam records tied to course ids. parseExams picks JSON or
 * HTML by the first character and walks the input with parseJsonNode or parseHtmlTables. Both hand
 * each row to addExamRow as a map of normalized keys to cleaned text, and addExamRow resolves the
 * course by code or slot, parses times with parseDateTime and appends to one shared ParseResult.
 * parseExams then drops duplicates and sorts by start time, while matchExamsToCourses separately
 * moves parsed exams onto another course list's ids.
 */
package app.sync;

import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Exam;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Parses exam schedules from JSON or HTML responses and links each exam to a course.
 */
public final class ExamScheduleParser {
    /**
     * Tried in this order and the first strict full-string parse wins, so order decides ambiguous
     * inputs. "dd-MMM-yy" comes before "dd-MMM-yyyy": it reads "12-Nov-25" as 2025 and a
     * four-digit year as written, while "yyyy" would read "25" as the year 25.
     */
    public static final String[] DATE_FORMATS = {
            "yyyy-MM-dd", "dd-MMM-yy", "dd-MMM-yyyy", "dd/MM/yyyy",
            "dd-MM-yyyy", "yyyy/MM/dd", "dd MMM yyyy", "dd MMMM yyyy"
    };
    /**
     * Tried inside each date format in parseDateTime, so the date pattern is settled first; "h a"
     * accepts an hour with no minutes, such as "9 AM".
     */
    public static final String[] TIME_FORMATS = {"h:mm a", "H:mm", "H:mm:ss", "h.mm a", "h a"};
    /**
     * Every parse uses India time, so a bare "2025-11-12" becomes midnight there rather than in
     * the device's zone.
     */
    public static final TimeZone INDIA_ZONE = TimeZone.getTimeZone("Asia/Kolkata");
    /**
     * Finds a code such as "CSE1001" or "cse 1001a" inside longer course text.
     */
    public static final Pattern COURSE_CODE_PATTERN =
            Pattern.compile("(?i)\\b[A-Z]{3,5}\\s*\\d{3,5}[A-Z]?\\b");


    /**
     * recognized becomes true once a JSON array, an exam-like JSON object or an HTML header row is
     * met, even if no row then yields an exam, so an empty list with recognized set differs from
     * input of an unknown shape.
     */
    public static final class ParseResult {
        public final ArrayList<Exam> exams = new ArrayList<Exam>();
        public boolean recognized;
    }

    public static ParseResult parseExams(String rawExamData,
                                         List<Course> courses,
                                         HashMap<String, Integer> slotCourseIds) {
        ParseResult result = new ParseResult();
        ArrayList<Exam> examList = result.exams;
        if (rawExamData == null || rawExamData.trim().isEmpty()) {
            return result;
        }

        String trimmed = rawExamData.trim();

        try {
            // Only the first character decides the format; text starting with anything else yields
            // no exams and recognized stays false.
            if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                Object root = new JSONTokener(trimmed).nextValue();
                parseJsonNode(root, "", courses, slotCourseIds, result, 0);
            } else if (trimmed.startsWith("<")) {
                parseHtmlTables(trimmed, courses, slotCourseIds, result);
            }
        } catch (Exception e) {
            // Any exception during the walk discards every row gathered so far, so a partial list
            // is never returned.
            examList.clear();
            result.recognized = false;
        }

        // Rows match when course id, title, start and end are all equal; the first occurrence
        // stays and later ones are removed.
        HashSet<String> seenExams = new HashSet<String>();
        Iterator<Exam> iterator = examList.iterator();
        while (iterator.hasNext()) {
            Exam exam = iterator.next();
            String examKey = exam.courseId + "|" + exam.title + "|" + exam.startTime + "|" + exam.endTime;
            if (!seenExams.add(examKey)) {
                iterator.remove();
            }
        }

        // Collections.sort is stable, so exams with equal start times keep their input order. Rows
        // without a start time go last.
        Collections.sort(examList, Comparator.comparing(exam -> exam.startTime, Comparator.nullsLast(Comparator.naturalOrder())));
        return result;
    }

    /**
     * Recursive walk that stops more than six levels below the root; arrays pass the inherited
     * title to each element, and objects either become one exam row or are searched for child
     * containers.
     */
    public static void parseJsonNode(Object node,
                                     String inheritedTitle,
                                     List<Course> courses,
                                     HashMap<String, Integer> slotCourseIds,
                                     ParseResult result,
                                     int depth) {
        if (depth > 6) {
            return;
        }

        if (node instanceof JSONArray) {
            result.recognized = true;
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                parseJsonNode(array.opt(i), inheritedTitle, courses, slotCourseIds, result, depth + 1);
            }
            return;
        }

        if (!(node instanceof JSONObject)) {
            return;
        }

        JSONObject object = (JSONObject) node;
        // An object whose status is false, as a boolean or as the string "false", is skipped
        // together with everything inside it.
        if (object.has("status")) {
            Object status = object.opt("status");
            if (Boolean.FALSE.equals(status) || "false".equalsIgnoreCase(object.optString("status"))) {
                return;
            }
        }

        // Only scalar values are kept, under keys normalized like "Exam Date" to "examdate" and
        // with cleaned values, so "-" or "N/A" counts as missing.
        HashMap<String, String> fields = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            if (value == null || value == JSONObject.NULL || value instanceof JSONObject || value instanceof JSONArray) {
                continue;
            }
            fields.put(normalizeKey(key), cleanText(String.valueOf(value)));
        }

        String title = firstValue(
                fields,
                "examTitle",
                "examName",
                "examType",
                "examTypeDescription",
                "assessmentName",
                "title",
                "examSession"
        );
        if (title.isEmpty()) {
            title = inheritedTitle;
        }

        // An object counts as an exam when it has a date field, or both a course or slot field and
        // a time or venue field; a course code alone is not enough.
        boolean looksLikeExam =
                !firstValue(fields, "examDate", "date", "examStartDate", "startDate", "startDateTime").isEmpty()
                        || (!firstValue(fields, "courseCode", "subjectCode", "slotName", "slot").isEmpty()
                        && !firstValue(fields, "examTime", "examTiming", "startTime", "examStartTime", "venue", "examVenue").isEmpty());

        if (looksLikeExam) {
            result.recognized = true;
            addExamRow(fields, title, courses, slotCourseIds, result);
            return;
        }

        // Descend into containers that usually hold the exam list
        Iterator<String> childKeys = object.keys();
        while (childKeys.hasNext()) {
            String rawKey = childKeys.next();
            Object child = object.opt(rawKey);
            String key = normalizeKey(rawKey);
            // Only children under these key names are visited; keys beginning with cat, fat, sat,
            // midterm or final, such as "FAT2" normalized to "fat2", must also hold an object or
            // array.
            if (key.equals("data")
                    || key.equals("details")
                    || key.equals("exams")
                    || key.equals("examlist")
                    || key.equals("schedulelist")
                    || key.equals("schedule")
                    || key.contains("examschedule")
                    || key.matches("(cat|fat|sat|midterm|final).*?")
                    && (child instanceof JSONArray || child instanceof JSONObject)) {
                // Those exam-kind keys pass the raw key down as the title, so rows under "CAT1"
                // get the title "CAT1", which addExamRow turns into "CAT 1".
                String keyTitle = key.matches("(cat|fat|sat|midterm|final).*?") ? rawKey : title;
                parseJsonNode(child, keyTitle, courses, slotCourseIds, result, depth + 1);
            }
        }
    }

    /**
     * Scans each table row by row: a recognized header row sets the column map, a single cell with
     * colspan sets the section title, and later rows are read through the columns into addExamRow.
     */
    public static void parseHtmlTables(String html,
                                       List<Course> courses,
                                       HashMap<String, Integer> slotCourseIds,
                                       ParseResult result) {
        Element document = Jsoup.parse(html);
        // A page with a password field or the login form is a login screen, so the method returns
        // without marking anything recognized.
        Elements loginFields = document.select("input[type=password], input[name=passwd], input[name=password], #vtopLoginForm");
        if (!loginFields.isEmpty()) {
            return;
        }

        // select also returns nested tables, and each is scanned on its own with a fresh column
        // map and its caption as the first section title.
        for (Element table : document.select("table")) {
            HashMap<String, Integer> columns = new HashMap<String, Integer>();
            String sectionTitle = cleanText(table.select("caption").text());

            for (Element row : table.select("tr")) {
                // Skip rows that belong to a nested table
                Element parent = row.parent();
                // Walks up to the nearest enclosing table; a row whose nearest table is not this
                // one belongs to a nested table and is handled when that table is scanned.
                while (parent != null && !"table".equals(parent.tagName())) {
                    parent = parent.parent();
                }
                if (parent != table) {
                    continue;
                }

                Elements cells = new Elements();
                for (Element cell : row.children()) {
                    if ("th".equals(cell.tagName()) || "td".equals(cell.tagName())) {
                        cells.add(cell);
                    }
                }
                if (cells.isEmpty()) {
                    continue;
                }

                // Every row is tested as a header first, so a second header row replaces the
                // column map. The first matching test wins: "Course Code" maps to coursecode
                // before the bare "course" test, "Exam Date" maps to date before the exam-title
                // test, and "Seat Location" maps to seatlocation before the seat-number test.
                HashMap<String, Integer> headerCandidate = new HashMap<String, Integer>();
                for (int index = 0; index < cells.size(); index++) {
                    String header = normalizeKey(cells.get(index).text());
                    String key = null;
                    if (header.contains("coursecode") || header.contains("subjectcode")) {
                        key = "coursecode";
                    } else if (header.contains("coursetype") || header.contains("subjecttype")) {
                        key = "coursetype";
                    } else if (header.equals("course") || header.equals("subject")) {
                        key = "coursecode";
                    } else if (header.contains("slot")) {
                        key = "slot";
                    } else if (header.contains("date")) {
                        key = "date";
                    } else if (header.contains("start") && header.contains("time")) {
                        key = "starttime";
                    } else if (header.contains("end") && header.contains("time")) {
                        key = "endtime";
                    } else if (header.contains("time") || header.contains("timing")) {
                        key = "examtime";
                    } else if (header.contains("venue") || header.equals("room") || header.equals("roomnumber")) {
                        key = "venue";
                    } else if (header.contains("location") || header.equals("seatposition")) {
                        key = "seatlocation";
                    } else if (header.contains("seat") && (header.contains("no") || header.contains("number"))) {
                        key = "seatnumber";
                    } else if (header.contains("exam") && (header.contains("type") || header.contains("title") || header.contains("name"))) {
                        key = "examtitle";
                    }

                    if (key != null) {
                        headerCandidate.put(key, index);
                    }
                }

                // A header row needs a date column and a slot or course column
                boolean isHeader = headerCandidate.containsKey("date")
                        && (headerCandidate.containsKey("slot") || headerCandidate.containsKey("coursecode"));
                if (isHeader) {
                    columns = headerCandidate;
                    result.recognized = true;
                    continue;
                }

                // A single spanning cell labels the rows that follow
                if (cells.size() == 1 && cells.get(0).hasAttr("colspan")) {
                    String label = cleanText(cells.get(0).text());
                    if (!label.isEmpty() && !label.toLowerCase(Locale.ENGLISH).contains("no record")) {
                        sectionTitle = label;
                    }
                    continue;
                }

                if (columns.isEmpty()) {
                    continue;
                }

                HashMap<String, String> rowValues = new HashMap<String, String>();
                // Columns past the end of a short row are left out, so firstValue treats them as
                // empty.
                for (Map.Entry<String, Integer> entry : columns.entrySet()) {
                    if (entry.getValue() < cells.size()) {
                        rowValues.put(entry.getKey(), cleanText(cells.get(entry.getValue()).text()));
                    }
                }

                // Column keys are already normalized, so "courseCode" finds the coursecode column;
                // a row with neither course nor slot text is dropped.
                if (firstValue(rowValues, "courseCode", "slot").isEmpty()) {
                    continue;
                }

                String rowTitle = firstValue(rowValues, "examTitle");
                if (rowTitle.isEmpty()) {
                    rowTitle = sectionTitle;
                }
                addExamRow(rowValues, rowTitle, courses, slotCourseIds, result);
            }
        }
    }

    /**
     * Adds one exam or nothing: a row is dropped silently when its course can't be resolved to a
     * positive id or its date or times don't parse.
     */
    public static void addExamRow(HashMap<String, String> row,
                                  String title,
                                  List<Course> courses,
                                  HashMap<String, Integer> slotCourseIds,
                                  ParseResult result) {
        String course = firstValue(row, "courseCode", "subjectCode", "code", "course");
        String slot = firstValue(row, "slotName", "slot", "courseSlot");
        String courseType = firstValue(row, "courseType", "subjectType");
        Integer courseId = null;

        // The course code is preferred; the slot is used only when the code is empty or no course
        // list was given.
        if (!course.isEmpty() && courses != null && !courses.isEmpty()) {
            Matcher matcher = COURSE_CODE_PATTERN.matcher(course);
            String code = matcher.find() ? matcher.group() : course;
            String codeKey = normalizeKey(code);
            Course theoryFallback = null;

            // Among courses with the same normalized code, one whose type equals the row's course
            // type wins at once. Otherwise the last candidate whose type contains "theory" is
            // used, or the first candidate when none does; so a code listed as both Embedded
            // Theory and Embedded Lab resolves to the theory course when the row has no type.
            for (Course candidate : courses) {
                if (candidate.code == null || !normalizeKey(candidate.code).equals(codeKey)) {
                    continue;
                }
                if (!courseType.isEmpty()
                        && candidate.type != null
                        && normalizeKey(candidate.type).equals(normalizeKey(courseType))) {
                    courseId = candidate.id;
                    break;
                }
                if (theoryFallback == null || (candidate.type != null && candidate.type.toLowerCase(Locale.ENGLISH).contains("theory"))) {
                    theoryFallback = candidate;
                }
            }
            if (courseId == null && theoryFallback != null) {
                courseId = theoryFallback.id;
            }
        } else if (!slot.isEmpty()) {
            // Only a slot that resolves to exactly one course is accepted
            HashSet<Integer> ids = new HashSet<Integer>();
            // A slot such as "A1+TA1" is split on plus signs, commas, slashes or spaces; if A1 and
            // TA1 both map to course 12, ids holds only 12 and it is used, while two different ids
            // leave the row unmatched.
            for (String part : slot.split("[+,/\\s]+")) {
                for (Map.Entry<String, Integer> entry : slotCourseIds.entrySet()) {
                    if (!part.isEmpty()
                            && normalizeKey(entry.getKey()).equals(normalizeKey(part))
                            && entry.getValue() != null) {
                        ids.add(entry.getValue());
                    }
                }
            }
            if (ids.size() == 1) {
                courseId = ids.iterator().next();
            }
        }

        if (courseId == null || courseId <= 0) {
            return;
        }

        Exam exam = new Exam();
        exam.courseId = courseId;
        String cleanTitle = cleanText(title);
        // An empty title becomes "Exam"; "CAT1" or "fat2" gain a space before the digit, and the
        // letters keep their case.
        exam.title = cleanTitle.isEmpty() ? "Exam" : cleanTitle.replaceAll("(?i)\\b(CAT|FAT|SAT)\\s*(\\d)", "$1 $2");

        String date = firstValue(row, "examDate", "date", "examStartDate", "startDate");
        String startTime = firstValue(row, "examStartTime", "startTime", "startDateTime", "fromTime");
        String endTime = firstValue(row, "examEndTime", "endTime", "endDateTime", "toTime");
        String combinedTime = firstValue(row, "examTime", "examTiming", "timing", "timings", "time", "timeSlot");
        // A combined time is used only when no separate start time exists. "9:30 AM to 12:30 PM"
        // or "09:30 - 12:30" splits at the first "to" or dash, and without either the whole text
        // is the start.
        if (startTime.isEmpty() && !combinedTime.isEmpty()) {
            String[] parts = combinedTime.split("(?i)\\s+(?:to)\\s+|\\s*[-–—]\\s*", 2);
            startTime = parts[0].trim();
            if (parts.length == 2) {
                endTime = parts[1].trim();
            }
        }

        // Both ends use the row's date, so an exam running past midnight fails the end-after-start
        // check below and is dropped.
        exam.startTime = parseDateTime(date, startTime);
        exam.endTime = endTime.isEmpty() ? null : parseDateTime(date, endTime);
        // A row with a date or start time that fails to parse is dropped, but a row with neither
        // is kept with no start time and sorts last.
        if ((!date.isEmpty() || !startTime.isEmpty()) && exam.startTime == null) {
            return;
        }
        if (!endTime.isEmpty() && (exam.endTime == null || (exam.startTime != null && exam.endTime <= exam.startTime))) {
            return;
        }

        String venue = firstValue(row, "examVenue", "venue", "room", "roomNo", "roomNumber");
        exam.venue = venue.isEmpty() ? null : venue;
        String seatLocation = firstValue(row, "seatLocation", "seatPosition", "location");
        exam.seatLocation = seatLocation.isEmpty() ? null : seatLocation;
        String seatNumber = firstValue(row, "seatNumber", "seatNo");
        // A numeric seat like "42" fills seatNumber, while text like "B-12" is appended to the
        // seat location after " · ".
        if (!seatNumber.isEmpty()) {
            try {
                exam.seatNumber = Integer.valueOf(seatNumber);
            } catch (NumberFormatException ignored) {
                exam.seatLocation = exam.seatLocation == null
                        ? seatNumber
                        : exam.seatLocation + " · " + seatNumber;
            }
        }

        result.exams.add(exam);
    }

    /**
     * A source course and a target course pair up when their code and their theory, lab or project
     * type agree. An exam is skipped when either course is missing or their semester or class ids
     * differ, and each kept exam is copied into a new Exam carrying the target course's id.
     */
    public static ArrayList<Exam> matchExamsToCourses(List<Exam> sourceExams,
                                                      List<Course> sourceCourses,
                                                      List<Course> targetCourses) {
        HashMap<Integer, String> sourceCourseKeys = new HashMap<Integer, String>();
        HashMap<Integer, Course> sourceById = new HashMap<Integer, Course>();
        for (Course course : sourceCourses) {
            sourceCourseKeys.put(course.id, courseKey(course));
            sourceById.put(course.id, course);
        }

        HashMap<String, Course> targetByKey = new HashMap<String, Course>();
        for (Course course : targetCourses) {
            targetByKey.put(courseKey(course), course);
        }

        ArrayList<Exam> matched = new ArrayList<Exam>();
        for (Exam exam : sourceExams) {
            // An exam whose course id is not in sourceCourses looks up a null key, finds no target
            // and is skipped.
            Course targetCourse = targetByKey.get(sourceCourseKeys.get(exam.courseId));
            Course sourceCourse = sourceById.get(exam.courseId);
            if (targetCourse == null || sourceCourse == null
                    || differs(sourceCourse.semesterId, targetCourse.semesterId)
                    || differs(sourceCourse.vtopClassId, targetCourse.vtopClassId)) {
                continue;
            }

            Exam copy = new Exam();
            copy.courseId = targetCourse.id;
            copy.title = exam.title;
            copy.startTime = exam.startTime;
            copy.endTime = exam.endTime;
            copy.venue = exam.venue;
            copy.seatLocation = exam.seatLocation;
            copy.seatNumber = exam.seatNumber;
            matched.add(copy);
        }
        return matched;
    }

    /**
     * Keys are normalized before lookup, so "examDate" finds a value stored under "examdate";
     * returns "" rather than null when every key is missing or empty.
     */
    public static String firstValue(HashMap<String, String> row, String... keys) {
        for (String key : keys) {
            String value = row.get(normalizeKey(key));
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    /**
     * The time, then the date, is first tried as a full timestamp: 13 digits are epoch
     * milliseconds, 10 digits are epoch seconds (1700000000 gives 1700000000000), then ISO-like
     * forms. Failing that, the date is joined with the time under each DATE_FORMATS entry and each
     * TIME_FORMATS entry, so "12-Nov-25" with "9:30AM" becomes "12-Nov-25 9:30 AM", read with
     * "dd-MMM-yy h:mm a". With no time, the date alone gives midnight; with no date and no
     * timestamp, the result is null.
     */
    public static Long parseDateTime(String date, String time) {
        date = cleanText(date);
        time = cleanText(time).replaceAll("(?i)(\\d)(AM|PM)$", "$1 $2");
        String[] candidates = {time, date};
        for (String candidate : candidates) {
            if (candidate.matches("\\d{13}")) {
                return Long.valueOf(candidate);
            }
            if (candidate.matches("\\d{10}")) {
                return Long.valueOf(candidate) * 1000L;
            }
            String[] dateTimeFormats = {
                    "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                    "yyyy-MM-dd'T'HH:mm:ssXXX",
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "yyyy-MM-dd HH:mm:ss",
                    "yyyy-MM-dd HH:mm"
            };
            for (String format : dateTimeFormats) {
                Long parsed = parseWithFormat(candidate, format);
                if (parsed != null) {
                    return parsed;
                }
            }
        }

        if (date.isEmpty()) {
            return null;
        }
        for (String dateFormat : DATE_FORMATS) {
            if (time.isEmpty()) {
                Long parsed = parseWithFormat(date, dateFormat);
                if (parsed != null) {
                    return parsed;
                }
                continue;
            }
            for (String timeFormat : TIME_FORMATS) {
                Long parsed = parseWithFormat(date + " " + time.toUpperCase(Locale.ENGLISH), dateFormat + " " + timeFormat);
                if (parsed != null) {
                    return parsed;
                }
            }
        }
        return null;
    }

    /**
     * Strict parsing that must consume the whole string: "31/02/2025" is rejected instead of
     * rolling into March, and text left after the pattern fails the match.
     */
    public static Long parseWithFormat(String value, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
        formatter.setTimeZone(INDIA_ZONE);
        formatter.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date parsed = formatter.parse(value, position);
        return parsed != null && position.getIndex() == value.length() ? parsed.getTime() : null;
    }

    /**
     * Drops every character outside ASCII letters and digits and lowercases the rest, so "Slot
     * Name" becomes "slotname"; null gives "".
     */
    public static String normalizeKey(String value) {
        return value == null ? "" : value.replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ENGLISH);
    }

    /**
     * Turns non-breaking spaces into spaces and collapses whitespace; placeholders made only of
     * dashes, or "null" or "N/A", become "" and read as missing.
     */
    public static String cleanText(String value) {
        if (value == null) {
            return "";
        }
        String cleaned = value.replace('\u00A0', ' ').trim().replaceAll("\\s+", " ");
        return cleaned.matches("[-–—]+") || cleaned.equalsIgnoreCase("null") || cleaned.equalsIgnoreCase("N/A")
                ? "" : cleaned;
    }

    /**
     * A type containing "lab" gives lab and one containing "project" gives project; anything else,
     * null included, counts as theory, so "CSE 1001" with type "Embedded Lab" keys as
     * "cse1001|lab".
     */
    public static String courseKey(Course course) {
        String type = course.type == null ? "" : course.type.toLowerCase(Locale.ENGLISH);
        String normalizedType = type.contains("lab") ? "lab"
                : type.contains("project") ? "project" : "theory";
        return normalizeKey(course.code) + "|" + normalizedType;
    }

    /**
     * True only when both values are present and unequal, ignoring case and surrounding spaces; a
     * null or blank value on either side counts as agreeing.
     */
    public static boolean differs(String left, String right) {
        return left != null && !left.trim().isEmpty()
                && right != null && !right.trim().isEmpty()
                && !left.trim().equalsIgnoreCase(right.trim());
    }
}
