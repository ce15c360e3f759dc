/*
 * Turns JSON text from the server's AJAX endpoints into app model objects: courses and slots,
 * calendar events, leaves, receipts, staff details, profile and CGPA maps, attendance records and
 * marks. Most parsers first gate on looksLikeJson, then look for their row array under a chain of
 * candidate keys, checked at the root, under a nested "data" object, or as the whole text when it
 * is a top-level array. Row fields are read through getStringAny, getIntAny and getDoubleAny, each
 * taking the first present non-null key from a list. Exceptions are caught inside each parser and
 * logged, so callers keep whatever rows were added before the failure. parseCoursesAndSlots also
 * fills the shared StagedData context with raw rows, identifiers and attendance. parseMarks needs
 * the course list filled first, because its mark rows are tied to Course ids through
 * findMatchingCourse and unmatched rows are skipped.
 */
package app.sync;

import android.util.Log;

import com.mitavan.studentcc.models.Attendance;
import com.mitavan.studentcc.models.AttendanceRecord;
import com.mitavan.studentcc.models.CalendarEvent;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Leave;
import com.mitavan.studentcc.models.Mark;
import com.mitavan.studentcc.models.Receipt;
import com.mitavan.studentcc.models.Slot;
import com.mitavan.studentcc.models.Staff;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static JSON parsers for VTOP AJAX responses.
 */
public final class VtopJsonParsers {

    // ── parseCoursesAndSlots ──────────────────────────────────────────────────
    public static void parseCoursesAndSlots(String resp, List<Course> courseList,
                                             List<Slot> slotList, StagedData ctx) {
        // Non-JSON input returns at once and leaves both lists and the context untouched.
        if (!looksLikeJson(resp)) return;
        // Parses the text a second time only to inspect its shape; it does not change the lists or
        // the context.
        logJsonStructure(resp); // diagnostic: analyze the response structure
        try {
            // Maps "code_lowercasetype" to a local course id, so several rows for the same course
            // and type share one Course and one id. Ids start at 1 on each call, so they are only
            // stable within one response.
            Map<String, Integer> comboToId = new HashMap<>();
            int uid = 1;
            // A top-level array becomes an empty object here, so every optJSONArray lookup below
            // returns null and control reaches the direct array parse further down.
            JSONObject respObj = resp.trim().startsWith("[") ? new JSONObject() : new JSONObject(resp); // JSONArray wrapper handling
            // First key found wins, so the order of this chain decides which array is read when a
            // response carries more than one.
            JSONArray crs = respObj.optJSONArray("courseList");
            if (crs == null) crs = respObj.optJSONArray("studentRegisteredCourse");
            if (crs == null) crs = respObj.optJSONArray("timeTable");
            if (crs == null) crs = respObj.optJSONArray("data");
            // The nested "data" object is searched only for the first two key names.
            if (crs == null && respObj.optJSONObject("data") != null) {
                JSONObject dataObj = respObj.optJSONObject("data");
                crs = dataObj.optJSONArray("courseList");
                if (crs == null) crs = dataObj.optJSONArray("studentRegisteredCourse");
            }
            if (crs == null && resp.trim().startsWith("[")) {
                crs = new JSONArray(resp);
            }

            // No recognisable array: nothing is added and the context's attendance totals are left
            // as they were.
            if (crs == null) return;

            for (int i2 = 0; i2 < crs.length(); i2++) {
                // Entries that are not JSON objects are skipped without being counted.
                JSONObject c = crs.optJSONObject(i2);
                if (c == null) continue;

                // Use full set of known VTOP field names as fallback chain
                String code  = getStringAny(c, "courseCode", "code", "COURSE_CODE", "subCode", "subjectCode");
                // An empty title falls back to the course code when the Course is built below.
                String name  = getStringAny(c, "courseTitle", "title", "COURSE_TITLE", "courseDescription", "subTitle");
                String ctype = getStringAny(c, "courseType", "type", "COURSE_TYPE");
                String venue = getStringAny(c, "venue", "classRoom", "ROOM_NO", "classVenue");
                String fac   = getStringAny(c, "facultyName", "faculty", "empName", "STAFF_NAME");
                // Slot text such as "A1+TA1" is kept whole for the context and split into single
                // slots at the end of the loop.
                String slotBatch = getStringAny(c, "slotName", "slot", "SLOT_NAME");

                // Deep-scan the raw row to catch alternative ID keys
                java.util.HashMap<String, String> rawRow = new java.util.HashMap<>();
                // Copies every non-null key into rawRow as a string; nested objects and arrays are
                // stored as their JSON text by optString.
                Iterator<String> keys = c.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    if (!c.isNull(k)) {
                        rawRow.put(k, c.optString(k, ""));
                    }
                }

                // Course ID fallback chain
                String courseAllocationId = getStringAny(c,
                        "courseId", "COURSE_ID", "course_id", "crsId",
                        "courseAllocationId", "allocationId",
                        "courseRegistrationId", "regId",
                        "subId", "subjectId", "erpId", "referenceId",
                        "classId", "CLASS_ID", "class_id");

                // When no listed key gives a value, any key whose lower-case name holds both
                // "course" and "id", or "allocation", or equals "crsid", is taken. HashMap order
                // is not defined, so when several keys qualify, which one is picked is not fixed.
                // The named chain above ends with class-id keys, so a row holding only "classId"
                // yields the same value here and in classId.
                if (courseAllocationId.isEmpty()) {
                    for (Map.Entry<String, String> entry : rawRow.entrySet()) {
                        String keyLower = entry.getKey().toLowerCase(Locale.ROOT);
                        if ((keyLower.contains("course") && keyLower.contains("id")) ||
                                keyLower.contains("allocation") ||
                                keyLower.equals("crsid")) {
                            if (!entry.getValue().isEmpty()) {
                                courseAllocationId = entry.getValue();
                                break;
                            }
                        }
                    }
                }

                // Class ID fallback chain
                String classId = getStringAny(c,
                        "classId", "CLASS_ID", "class_id",
                        "classNbr", "classNumber", "classGroupId", "crn",
                        "courseAllocationId", "allocationId");

                // Same scan for class ids: a key with both "class" and "id", one containing
                // "classnbr", or exactly "crn". Empty values are passed over so a later key can
                // still match.
                if (classId.isEmpty()) {
                    for (Map.Entry<String, String> entry : rawRow.entrySet()) {
                        String keyLower = entry.getKey().toLowerCase(Locale.ROOT);
                        if ((keyLower.contains("class") && keyLower.contains("id")) ||
                                keyLower.contains("classnbr") || keyLower.equals("crn")) {
                            if (!entry.getValue().isEmpty()) {
                                classId = entry.getValue();
                                break;
                            }
                        }
                    }
                }

                // Credits default to 3.0 when neither "credits" nor "courseCredits" gives a
                // number.
                double cred  = c.optDouble("credits", c.optDouble("courseCredits", 3.0));

                // Rows without a course code are dropped whole: no Course, no context entries and
                // no slots, even though their ids were read above.
                if (code.isEmpty()) continue;
                // Theory and lab parts of one code get separate keys; for example code "CSE1001"
                // with type "Lab" gives "CSE1001_lab", and type "Theory" gives "CSE1001_theory".
                String comboKey = code + "_" + ctype.toLowerCase(Locale.ROOT);
                // A known key reuses its id; a new key takes uid and then bumps it. Rows
                // CSE1001/Theory, CSE1001/Lab, CSE1001/Theory get ids 1, 2, 1.
                int cid = comboToId.containsKey(comboKey) ? comboToId.get(comboKey) : uid++;

                // Only the first row of each code-and-type pair builds the Course, so title,
                // credits, venue and faculty from later rows are not used.
                if (!comboToId.containsKey(comboKey)) {
                    comboToId.put(comboKey, cid);
                    Course course = new Course();
                    course.id = cid; course.code = code;
                    course.title = name.isEmpty() ? code : name;
                    // An empty type becomes "Theory", while the combo key above was built from the
                    // empty type, so "CSE1001_" and "CSE1001_theory" are different keys.
                    course.type = ctype.isEmpty() ? "Theory" : ctype;
                    course.credits = cred;
                    // trimToNull gives null when no class-number key is present.
                    course.vtopClassId = trimToNull(getStringAny(c, "classId", "CLASS_ID", "class_id", "classNbr", "classNumber", "crn"));
                    // With a context, its semesterId is used even when the row carries its own;
                    // the row's value is read only when ctx is null.
                    course.semesterId = ctx != null ? ctx.semesterId : trimToNull(getStringAny(c, "semesterId", "semesterSubId"));
                    course.courseSystem = trimToNull(getStringAny(c, "courseSystem", "COURSE_SYSTEM", "system"));
                    course.venue = venue; course.faculty = fac;
                    courseList.add(course);
                }

                // Record the raw row, identifiers and attendance in the parse context
                if (ctx != null) {
                    // The raw row is stored under both the numeric id and the code. Later rows of
                    // the same course replace earlier entries, and a theory and a lab sharing a
                    // code share the code-keyed entry, where the last row wins.
                    ctx.nestedIntMaps.put(cid, rawRow);
                    ctx.nestedStringMaps.put(code, rawRow);

                    // The course allocation id goes into courseNamesById by id and into
                    // semesterNames by code, but only when one was found.
                    if (!courseAllocationId.isEmpty()) {
                        ctx.courseNamesById.put(cid, courseAllocationId);
                        ctx.semesterNames.put(code, courseAllocationId);
                    }
                    // The class id is stored in courseCodesById by id and in otherStrings by code.
                    if (!classId.isEmpty()) {
                        ctx.courseCodesById.put(cid, classId);
                        ctx.otherStrings.put(code, classId);
                    }

                    // Keeps the unsplit slot text for this id; a later row of the same course
                    // replaces it.
                    if (!slotBatch.isEmpty()) {
                        ctx.intNames.put(cid, slotBatch);
                    }

                    // getIntAny returns -1 for a missing or unreadable value, so every negative
                    // count below means "not supplied".
                    int attended = getIntAny(c,
                            "attendedClass", "attendedClasses", "classesAttended", "attended", "present", "presentCount");
                    int total = getIntAny(c,
                            "totalClass", "totalClasses", "classesConducted", "total", "totalCount", "conducted", "conductedClasses");
                    int percentage = getIntAny(c,
                            "attendancePercentage", "percentage", "attendancePercent", "attPercentage", "attPercent", "attPct");

                    // Nested attendance objects are checked only when a count is still missing,
                    // and they fill only the fields that are still -1, so top-level values take
                    // precedence.
                    if (attended < 0 || total < 0) {
                        org.json.JSONObject attendanceOb = c.optJSONObject("attendance");
                        if (attendanceOb == null) attendanceOb = c.optJSONObject("attendanceSummary");
                        if (attendanceOb == null) attendanceOb = c.optJSONObject("attendanceData");
                        if (attendanceOb == null) attendanceOb = c.optJSONObject("attDetails");

                        if (attendanceOb != null) {
                            if (attended < 0) attended = getIntAny(attendanceOb, "attendedClass", "attendedClasses", "classesAttended", "attended", "present", "presentCount");
                            if (total < 0) total = getIntAny(attendanceOb, "totalClass", "totalClasses", "classesConducted", "total", "totalCount", "conducted", "conductedClasses");
                            if (percentage < 0) percentage = getIntAny(attendanceOb, "attendancePercentage", "percentage", "attendancePercent", "attPercentage", "attPercent", "attPct");
                        }
                    }

                    // Both counts must be present and attended must not exceed total, so a row
                    // reporting 30 attended of 25 adds no summary.
                    final boolean hasAttendance = attended >= 0 && total >= 0 && attended <= total;
                    if (hasAttendance) {
                        // A supplied percentage in 0..100 is kept; otherwise it is worked out and
                        // rounded. For example, 17 of 20 gives 85; a total of 0 gives 0.
                        int finalPercentage = percentage >= 0 && percentage <= 100 ? percentage : (total > 0 ? (int) Math.round((attended * 100.0) / total) : 0);
                        boolean exists = false;
                        // Only the first summary per course id is kept; later rows of the same
                        // course with attendance are ignored.
                        for (Attendance existing : ctx.attendanceSummaries) {
                            if (existing.courseId != null && existing.courseId == cid) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            Attendance summary = new Attendance();
                            summary.courseId = cid; summary.attended = attended; summary.total = total; summary.percentage = finalPercentage;
                            ctx.attendanceSummaries.add(summary);
                        }
                    }

                    String.format(
                            java.util.Locale.US,
                            "Course [%s] -> serverCourseId=%s | classId=%s | attendance=%s | keys=%s",
                            code,
                            courseAllocationId.isEmpty() ? "none" : "present",
                            classId.isEmpty() ? "none" : "present",
                            attended < 0 && total < 0 && percentage < 0 ? "absent" : "staged",
                            rawRow.keySet()
                    );
                }

                // Splits on runs of '+', whitespace, '/' and ','. "A1+TA1" yields "A1" and "TA1";
                // empty tokens from a leading separator are skipped.
                if (!slotBatch.isEmpty()) {
                    String[] sArr = slotBatch.split("[+\\s/,]+");
                    for (String sStr : sArr) {
                        // Every token of every row is added, so a slot repeated on two rows of one
                        // course appears twice in slotList.
                        String ts = sStr.trim();
                        if (!ts.isEmpty()) {
                            Slot s = new Slot(); s.courseId = cid; s.slot = ts;
                            // The table's key: ids count up from 1, as the HTML parser's do.
                            s.id = slotList.size() + 1;
                            slotList.add(s);
                        }
                    }
                }
            }

            // Store overall attendance totals
            if (ctx != null) {
                // merged is the context's own extras map, so these puts change the shared context
                // directly.
                java.util.Map<String, String> merged = ctx.extras;
                // Totals cover every summary in the context's list, including any added before
                // this call.
                if (!ctx.attendanceSummaries.isEmpty()) {
                    AttendanceSummary summary = summarizeAttendance(ctx.attendanceSummaries);
                    // The float is written with String.valueOf, so 85.45 of the overall figure
                    // becomes the text "85.45" and a whole value like 85 becomes "85.0".
                    merged.put("overallAttendance", String.valueOf(summary.percentage));
                    merged.put("attendedClasses", String.valueOf(summary.attendedClasses));
                    merged.put("totalClasses", String.valueOf(summary.totalClasses));
                }
            }
        } catch (Exception e) {
            // Courses, slots and context entries added before the exception stay in place.
            Log.w("VTOPJsonParsers", "Error parsing courses/slots JSON: " + e.getMessage());
        }
    }

    // ── summarizeAttendance ───────────────────────────────────────────────────

    public static AttendanceSummary summarizeAttendance(List<Attendance> attendances) {
        // Sums attended and total over all rows; the percentage comes only from these sums, not
        // from each row's own percentage.
        int attended = 0;
        int total = 0;
        if (attendances != null) {
            for (Attendance attendance : attendances) {
                // Only rows with a positive total count towards the overall figure
                if (attendance.attended != null && attendance.total != null && attendance.total > 0) {
                    attended += attendance.attended;
                    total += attendance.total;
                }
            }
        }
        // Rounds to two decimals by scaling by 10000 and dividing by 100. For 47 of 55: 470000 /
        // 55 = 8545.45, rounded to 8545, giving 85.45. No counted rows gives 0.0.
        float percentage = total > 0 ? Math.round(attended * 10000.0F / total) / 100.0F : 0.0F;
        // A null list is replaced by an empty one; a non-null list is passed on as the same
        // reference.
        return new AttendanceSummary(attendances == null ? new ArrayList<>() : attendances, attended, total, percentage);
    }

    // ── parseCalendarEvents ───────────────────────────────────────────────────

    public static ArrayList<CalendarEvent> parseCalendarEvents(String resp) {
        // An empty list is returned for non-JSON input, a missing array or an exception at the top
        // level.
        ArrayList<CalendarEvent> events = new ArrayList<>();
        if (!looksLikeJson(resp)) return events;
        try {
            // A top-level array turns into an empty object, so the key lookups fail and the array
            // is parsed directly below.
            JSONObject j = resp.trim().startsWith("[") ? new JSONObject() : new JSONObject(resp); // JSONArray wrapper handling
            JSONArray evts = j.optJSONArray("calendarEvents");
            if (evts == null) evts = j.optJSONArray("data");
            if (evts == null && resp.trim().startsWith("[")) {
                evts = new JSONArray(resp);
            }
            if (evts == null) return events;

            // Both formats are created per call and used only inside this method.
            SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat sdfMo = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);

            for (int i = 0; i < evts.length(); i++) {
                JSONObject k = evts.optJSONObject(i);
                if (k == null) continue;

                // The date comes from "calendarDate" or "date"; the title from "calendarEvents",
                // "eventTitle" or "description", in that order.
                String dS = getStringAny(k, "calendarDate", "date");
                String title = getStringAny(k, "calendarEvents", "eventTitle", "description");
                String color = getStringAny(k, "color");
                // Rows without a colour get "#000000", and rows without a category get "Academic".
                if (color.isEmpty()) color = "#000000";
                String category = getStringAny(k, "category");
                if (category.isEmpty()) category = "Academic";

                // Month name keeps "Current Month" when the date cannot be parsed, and the day
                // then comes from the row's position.
                int day = 1; String monthName = "Current Month";
                try {
                    Date d = sdfIn.parse(dS);
                    if (d != null) {
                        Calendar cal = Calendar.getInstance(); cal.setTime(d);
                        day = cal.get(Calendar.DAY_OF_MONTH);
                        // The month label is the full English month name and four-digit year,
                        // upper-cased so it matches regardless of device locale.
                        monthName = sdfMo.format(d).toUpperCase(Locale.ENGLISH);
                    }
                } catch (Exception e) {
                    // An empty or unparseable date uses the 1-based row index as the day, so the
                    // third row gets day 3.
                    day = i + 1;
                }

                String type = "Instructional Day";
                // Case-insensitive: any title containing "holiday" or "sunday" is typed "Holiday";
                // everything else is "Instructional Day".
                if (title.toLowerCase(Locale.ROOT).contains("holiday") ||
                    title.toLowerCase(Locale.ROOT).contains("sunday")) {
                    type = "Holiday";
                }

                events.add(new CalendarEvent(monthName, day, title, type, color, category));
            }
        } catch (Exception e) { Log.w("VTOPJsonParsers", "Error parsing calendar JSON: " + e.getMessage()); }
        return events;
    }

    // ── parseLeaves ───────────────────────────────────────────────────────────

    public static ArrayList<Leave> parseLeaves(String resp) {
        // An empty list is returned for non-JSON input, no leave array, or an exception before the
        // loop.
        ArrayList<Leave> leaves = new ArrayList<>();
        if (!looksLikeJson(resp)) return leaves;
        try {
            // A top-level array becomes an empty object here and is parsed directly once the key
            // lookups fail.
            JSONObject j = resp.trim().startsWith("[") ? new JSONObject() : new JSONObject(resp); // JSONArray wrapper handling
            JSONArray arr = j.optJSONArray("leaveHistory");
            if (arr == null) arr = j.optJSONArray("studentHostelLeaveHistory");
            if (arr == null) arr = j.optJSONArray("data");
            if (arr == null && resp.trim().startsWith("[")) {
                arr = new JSONArray(resp);
            }
            if (arr == null) return leaves;

            for (int i = 0; i < arr.length(); i++) {
                JSONObject l = arr.optJSONObject(i);
                if (l == null) continue;

                Leave leave = new Leave();
                // Without any id key the leave gets its 1-based row position as text, for example
                // "3" for the third row.
                leave.leaveId = getStringAny(l, "leaveId", "applicationId", "id");
                if (leave.leaveId.isEmpty()) leave.leaveId = String.valueOf(i+1);
                leave.leaveType = getStringAny(l, "leaveType", "type", "leaveCode");
                leave.status = getStringAny(l, "leaveStatus", "status");
                leave.fromDate = getStringAny(l, "leaveFromDate", "fromDate");
                leave.toDate = getStringAny(l, "leaveToDate", "toDate");
                leave.reason = getStringAny(l, "leaveReason", "reason");
                // lastUpdated is the time of parsing, not a time read from the response.
                leave.lastUpdated = System.currentTimeMillis();
                leaves.add(leave);
            }
        } catch (Exception e) { Log.w("VTOPJsonParsers", "Error parsing leaves JSON: " + e.getMessage()); }
        return leaves;
    }

    // ── parseReceipts ─────────────────────────────────────────────────────────

    public static ArrayList<Receipt> parseReceipts(String resp) {
        // An empty list is returned for non-JSON input or when no receipt array is found.
        ArrayList<Receipt> receipts = new ArrayList<>();
        if (!looksLikeJson(resp)) return receipts;
        try {
            // A top-level array becomes an empty object so the keyed lookups fall through to the
            // direct array parse.
            JSONObject j = resp.trim().startsWith("[") ? new JSONObject() : new JSONObject(resp); // JSONArray wrapper handling
            JSONArray arr = j.optJSONArray("viewReceiptData");
            if (arr == null) arr = j.optJSONArray("data");
            if (arr == null && resp.trim().startsWith("[")) {
                arr = new JSONArray(resp);
            }
            if (arr == null) return receipts;

            // Receipt dates are read as day, English month abbreviation and four-digit year
            // separated by hyphens.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

            for (int i = 0; i < arr.length(); i++) {
                JSONObject r = arr.optJSONObject(i);
                if (r == null) continue;
                String numS = getStringAny(r, "receiptNumber", "receiptNo", "number");
                String amtS = getStringAny(r, "receiptAmount", "amount");
                String dateS = getStringAny(r, "receiptDate", "date");

                // Keeps only digits before parsing, so "RCPT-00123" becomes 123. Empty text or a
                // number too large for an int throws and leaves 0.
                int num = 0; try { num = Integer.parseInt(numS.replaceAll("[^0-9]", "")); } catch (Exception ignored) {}
                // Keeps digits and dots only, so "1,250.50" becomes 1250.5; text that still fails
                // to parse leaves 0.0.
                double amt = 0.0; try { amt = Double.parseDouble(amtS.replaceAll("[^0-9.]", "")); } catch (Exception ignored) {}

                // An empty or unparseable date falls back to the current time rather than 0.
                long ts = 0L; try { Date d = sdf.parse(dateS); if (d != null) ts = d.getTime(); } catch (Exception e) { ts = System.currentTimeMillis(); }

                Receipt rec = new Receipt();
                rec.number = num;
                rec.amount = amt;
                rec.date = ts;
                receipts.add(rec);
            }
        } catch (Exception e) { Log.w("VTOPJsonParsers", "Error parsing receipts JSON: " + e.getMessage()); }
        return receipts;
    }

    // ── parseStaff ────────────────────────────────────────────────────────────

    public static ArrayList<Staff> parseStaff(String resp, String type) {
        // Returns one Staff entry per non-empty field found, or an empty list.
        ArrayList<Staff> staffList = new ArrayList<>();
        if (!looksLikeJson(resp)) return staffList;
        try {
            // Only an object is accepted here; a top-level array throws, is caught and gives an
            // empty list.
            JSONObject j = new JSONObject(resp);
            JSONObject data = j.optJSONObject("data");
            // Fields are read from the nested "data" object when present, otherwise from the root
            // itself.
            if (data == null) data = j;

            String name = getStringAny(data, "proctorName", "empName", "staffName", "name");
            String email = getStringAny(data, "proctorEmail", "empEmail", "email");
            String mobile = getStringAny(data, "proctorMobile", "empMobile", "mobile", "phone");
            String cabin = getStringAny(data, "cabin", "roomNo", "office");

            // Entries are added in the order Name, Email, Mobile, Cabin, each tagged with the
            // caller's type; empty fields add nothing.
            if (!name.isEmpty()) {
                Staff s = new Staff(); s.type = type; s.key = "Name"; s.value = name; staffList.add(s);
            }
            if (!email.isEmpty()) {
                Staff s = new Staff(); s.type = type; s.key = "Email"; s.value = email; staffList.add(s);
            }
            if (!mobile.isEmpty()) {
                Staff s = new Staff(); s.type = type; s.key = "Mobile"; s.value = mobile; staffList.add(s);
            }
            if (!cabin.isEmpty()) {
                Staff s = new Staff(); s.type = type; s.key = "Cabin"; s.value = cabin; staffList.add(s);
            }
        } catch (Exception e) { Log.w("VTOPJsonParsers", "Error parsing staff JSON: " + e.getMessage()); }
        return staffList;
    }

    // ── parseProfile ──────────────────────────────────────────────────────────

    public static HashMap<String, String> parseProfile(String resp) {
        // Only fields with a non-empty value are put in the map, so a missing field is an absent
        // key, not an empty string.
        HashMap<String, String> profile = new HashMap<>();
        if (!looksLikeJson(resp)) return profile;
        try {
            // A top-level array throws here and the map is returned empty.
            JSONObject j = new JSONObject(resp);
            JSONObject data = j.optJSONObject("data");
            if (data == null) data = j;

            String name = getStringAny(data, "studentName", "name", "STUDENT_NAME", "userName");
            if (!name.isEmpty()) profile.put("name", name);

            String reg = getStringAny(data, "regNo", "registerNumber", "REG_NO", "userId");
            if (!reg.isEmpty()) profile.put("regNo", reg);

            String email = getStringAny(data, "email", "studentEmail", "EMAIL_ID");
            if (!email.isEmpty()) profile.put("email", email);

            String mobile = getStringAny(data, "mobileNumber", "phone", "MOBILE_NO");
            if (!mobile.isEmpty()) profile.put("mobileNumber", mobile);

            String school = getStringAny(data, "school", "schoolName", "SCHOOL");
            if (!school.isEmpty()) profile.put("school", school);

            String program = getStringAny(data, "program", "programme", "degree", "BRANCH");
            if (!program.isEmpty()) profile.put("program", program);
        } catch (Exception e) {
            Log.w("VTOPJsonParsers", "Error parsing profile JSON: " + e.getMessage());
        }
        return profile;
    }

    // ── parseCgpa ─────────────────────────────────────────────────────────────

    public static HashMap<String, String> parseCgpa(String resp) {
        // Empty map on non-JSON input, an unusable root or an exception.
        HashMap<String, String> cgpaInfo = new HashMap<>();
        if (!looksLikeJson(resp)) return cgpaInfo;
        try {
            // Unlike the other parsers, a top-level array is used by taking its first element as
            // the root.
            JSONObject j = resp.trim().startsWith("[") ? new JSONArray(resp).optJSONObject(0) : new JSONObject(resp);
            // An array whose first entry is not an object gives an empty map.
            if (j == null) return cgpaInfo;

            JSONObject data = j.optJSONObject("data");
            // "data" may be an object or an array; for an array its first element is used.
            if (data == null && j.optJSONArray("data") != null) {
                data = j.optJSONArray("data").optJSONObject(0);
            }
            if (data == null) data = j;

            // A nested "cgpaView" object replaces data; when "cgpaView" is a plain value instead,
            // it is read as the CGPA by the key chain below.
            JSONObject cgpaView = data.optJSONObject("cgpaView");
            if (cgpaView != null) data = cgpaView;

            // Each value found is passed with its map key to putNumericValue, which receives the
            // map to fill.
            VtopHtmlParser.putNumericValue("cgpa", getStringAny(data, "cgpa", "cgpaView", "CGPA", "cumulativeGpa"), cgpaInfo);
            VtopHtmlParser.putNumericValue("creditsEarned", getStringAny(data, "creditEarned", "creditsEarned", "totalEarnedCredits", "total_credits"), cgpaInfo);
            VtopHtmlParser.putNumericValue("creditsRegistered", getStringAny(data, "creditRegistered", "creditsRegistered", "totalUnits"), cgpaInfo);
        } catch (Exception e) {
            Log.w("VTOPJsonParsers", "Error parsing CGPA JSON: " + e.getMessage());
        }
        return cgpaInfo;
    }

    /**
     * Checks only the first and last characters after trimming; text like "{abc}" passes here and
     * then fails inside the parser's try block. Null gives false.
     */
    public static boolean looksLikeJson(String text) {
        if (text == null) return false;
        String trimmed = text.trim();
        return (trimmed.startsWith("{") && trimmed.endsWith("}")) || (trimmed.startsWith("[") && trimmed.endsWith("]"));
    }

    /**
     * Whitespace-only or empty text gives null; anything else is returned trimmed.
     */
    public static String trimToNull(String value) {
        return value.trim().isEmpty() ? null : value.trim();
    }

    /**
     * NaN, which getDoubleAny returns when no key gives a number, and infinities both become null.
     */
    public static Double getOptionalDouble(JSONObject object, String... keys) {
        double value = getDoubleAny(object, keys);
        return Double.isFinite(value) ? value : null;
    }

    /**
     * Reads the maximum weightage from the first key in this chain that gives a number.
     */
    public static Double parseMaxWeightage(JSONObject item) {
        double maxWeightage = getDoubleAny(
            item,
            "maxWeightage",
            "max_weightage",
            "maxWeightageMark",
            "weightagePercent",
            "weightagePercentage",
            "weightagePercentView",
            "weightagePercentageView",
            "maximumWeightage",
            "weightagePercentageMark"
        );
        // With no direct value, the plain "weightage" key is used, but only when a
        // "weightageMarkView" or "weightageMark" key is present and non-null.
        if (!Double.isFinite(maxWeightage)) {
            for (String key : new String[]{ "weightageMarkView", "weightageMark" }) {
                if (item.has(key) && !item.isNull(key)) {
                    maxWeightage = getDoubleAny(item, "weightage");
                    break;
                }
            }
        }
        // Only finite values from 0 to 100 are kept; 30 stays 30.0, while 150 or -5 give null.
        return Double.isFinite(maxWeightage) && maxWeightage >= 0.0 && maxWeightage <= 100.0
            ? maxWeightage
            : null;
    }

    /**
     * Each identifier overwrites the course field only when non-empty, so an item without ids
     * leaves earlier values in place. Here "classNbr" is checked before "classId".
     */
    public static void applyCourseIdentifiers(JSONObject item, Course course) {
        String classId = getStringAny(item, "classNbr", "classNumber", "classId", "CLASS_ID", "class_id", "crn");
        if (!classId.isEmpty()) course.vtopClassId = classId;
        String semId = getStringAny(item, "semesterId", "semesterSubId");
        if (!semId.isEmpty()) course.semesterId = semId;
        String system = getStringAny(item, "courseSystem", "COURSE_SYSTEM");
        if (!system.isEmpty()) course.courseSystem = system;
    }

    /**
     * Returns the one course that matches the item, or null when none or several match.
     */
    public static Course findMatchingCourse(JSONObject item, String normalizedCode, List<Course> courses) {
        String classId = getStringAny(
            item,
            "classNbr",
            "classNumber",
            "classId",
            "CLASS_ID",
            "class_id",
            "crn"
        );
        // Strips everything but letters and digits and upper-cases, so "cse-1001" and "CSE 1001"
        // both become "CSE1001".
        String normalizedKey = normalizedCode
            .replaceAll("[^A-Za-z0-9]", "")
            .toUpperCase(Locale.ROOT);
        // First tries the class number, which can tell apart courses sharing a code.
        if (!classId.isEmpty()) {
            Course classMatch = null;
            int classMatchCount = 0;
            for (Course candidate : courses) {
                if (!classId.equals(candidate.vtopClassId)) continue;
                // With a non-empty code, a candidate whose code differs is skipped; a candidate
                // with a null code is not filtered by code.
                if (!normalizedKey.isEmpty()
                        && candidate.code != null
                        && !normalizedKey.equals(candidate.code.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT))) continue;
                classMatch = candidate;
                classMatchCount++;
            }
            // Exactly one class-number match is needed; none or several fall through to the
            // code-and-type match.
            if (classMatchCount == 1) return classMatch;
        }
        String type = getStringAny(item, "courseType", "type", "COURSE_TYPE")
            .toLowerCase(Locale.ROOT);
        Course match = null;
        int matchCount = 0;
        // Code must match after the same normalisation; courses with a null code are skipped.
        for (Course course : courses) {
            if (course.code == null
                    || !normalizedKey.equals(course.code.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT))) continue;
            String candidateType = course.type == null ? "" : course.type.toLowerCase(Locale.ROOT);
            // Types are compared only by whether they mention "lab" or "project". "Embedded
            // Theory" matches "Theory", but "Lab Only" does not. An item without a type accepts
            // any type.
            if (!type.isEmpty()) {
                boolean itemLab = type.contains("lab");
                boolean itemProject = type.contains("project");
                boolean candidateLab = candidateType.contains("lab");
                boolean candidateProject = candidateType.contains("project");
                if (itemLab != candidateLab || itemProject != candidateProject) continue;
            }
            match = course;
            matchCount++;
        }
        // When both a theory and a lab course share the code and the item has no type, two match
        // and null is returned.
        return matchCount == 1 ? match : null;
    }

    /**
     * Goes through keys in order and returns the first that yields a number; returns NaN when none
     * does.
     */
    public static double getDoubleAny(JSONObject obj, String... keys) {
        for (String k : keys) {
            if (obj.has(k) && !obj.isNull(k)) {
                try {
                    // getDouble reads numbers and numeric strings; anything else throws and goes
                    // to the clean-up below.
                    return obj.getDouble(k);
                } catch (Exception e) {
                    try {
                        String s = obj.optString(k, "");
                        // Keeps digits, dots and minus signs, so "12.5 marks" becomes 12.5. Empty
                        // or still-unparseable text moves on to the next key.
                        String cleaned = s.replaceAll("[^0-9.-]", "");
                        if (!cleaned.isEmpty()) return Double.parseDouble(cleaned);
                    } catch (Exception ignored) {}
                }
            }
        }
        return Double.NaN;
    }

    /**
     * Same search as getDoubleAny but for ints; -1 means no key gave a value, so callers treat
     * negatives as missing.
     */
    public static int getIntAny(JSONObject obj, String... keys) {
        for (String k : keys) {
            if (obj.has(k) && !obj.isNull(k)) {
                try {
                    return obj.getInt(k);
                } catch (Exception e) {
                    try {
                        String s = obj.optString(k, "");
                        String cleaned = s.replaceAll("[^0-9.-]", "");
                        // Cleaned text is parsed as a double and rounded, so "85%" gives 85 and
                        // "84.6" gives 85.
                        if (!cleaned.isEmpty()) return (int) Math.round(Double.parseDouble(cleaned));
                    } catch (Exception ignored) {}
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first non-null key whose trimmed text is non-empty, or "" and never null. Nested
     * objects or arrays come back as their JSON text.
     */
    public static String getStringAny(JSONObject obj, String... keys) {
        for (String k : keys) {
            if (obj.has(k) && !obj.isNull(k)) {
                String val = obj.optString(k, "").trim();
                if (!val.isEmpty()) return val;
            }
        }
        return "";
    }

    public static void logArrayStructure(org.json.JSONArray arr) {
        // At most the first two rows are inspected, which is enough to see the field layout
        // without walking large arrays.
        int n = Math.min(2, arr.length());
        for (int i = 0; i < n; i++) {
            org.json.JSONObject c = arr.optJSONObject(i);
            if (c == null) continue;
            java.util.ArrayList<String> keys = new java.util.ArrayList<>();
            java.util.Iterator<String> it = c.keys();
            while (it.hasNext()) keys.add(it.next());
            java.util.Collections.sort(keys);
            StringBuilder sb = new StringBuilder();
            java.util.ArrayList<String> idFields = new java.util.ArrayList<>();
            java.util.ArrayList<String> attFields = new java.util.ArrayList<>();
            for (String k : keys) {
                if (sb.length() > 0) sb.append(", ");
                Object v = c.opt(k);
                // The type label is "NULL" for JSON null and otherwise the value's class name,
                // replaced below by "ARRAY[n]" or "OBJECT[keys]".
                String t = (v == null || c.isNull(k)) ? "NULL" : v.getClass().getSimpleName();
                if (v instanceof org.json.JSONArray) t = "ARRAY[" + ((org.json.JSONArray) v).length() + "]";
                else if (v instanceof org.json.JSONObject) {
                    java.util.ArrayList<String> nestedKeys = new java.util.ArrayList<>();
                    java.util.Iterator<String> nestedIt = ((org.json.JSONObject) v).keys();
                    while (nestedIt.hasNext()) nestedKeys.add(nestedIt.next());
                    t = "OBJECT" + nestedKeys.toString();
                }
                sb.append(k).append(": ").append(t);
                String lk = k.toLowerCase(java.util.Locale.ROOT);
                // Keys hinting at identifiers go to idFields with a flag saying whether they hold
                // non-blank text.
                if (lk.contains("id") || lk.contains("code") || lk.contains("nbr") || lk.contains("crn") || lk.contains("alloc") || lk.contains("course") || lk.contains("class") || lk.contains("group") || lk.contains("sem")) {
                    boolean isPop = v != null && !c.isNull(k) && !v.toString().trim().isEmpty();
                    idFields.add(k + " (" + t + ", present=" + isPop + ")");
                }
                // Keys hinting at attendance, including any containing "cal", go to attFields with
                // the same flag.
                if (lk.contains("att") || lk.contains("pct") || lk.contains("percent") || lk.contains("present") || lk.contains("total") || lk.contains("conduct") || lk.contains("absent") || lk.contains("cal")) {
                    boolean isPop = v != null && !c.isNull(k) && !v.toString().trim().isEmpty();
                    attFields.add(k + " (" + t + ", present=" + isPop + ")");
                }
            }
            int keyCountForMsg = keys.size();
            if (!idFields.isEmpty()) idFields.toString();
            if (!attFields.isEmpty()) attFields.toString();
        }
    }

    public static void logJsonStructure(String text) {
        // Null or blank input is ignored.
        if (text == null || text.trim().isEmpty()) return;
        try {
            String trimmed = text.trim();
            if (trimmed.startsWith("[")) {
                org.json.JSONArray arr = new org.json.JSONArray(trimmed);
                int len = arr.length();
                logArrayStructure(arr);
            } else if (trimmed.startsWith("{")) {
                org.json.JSONObject j = new org.json.JSONObject(trimmed);
                java.util.ArrayList<String> keys = new java.util.ArrayList<>();
                java.util.Iterator<String> it = j.keys();
                while (it.hasNext()) keys.add(it.next());
                java.util.Collections.sort(keys);
                StringBuilder sb = new StringBuilder();
                for (String k : keys) {
                    if (sb.length() > 0) sb.append(", ");
                    Object v = j.opt(k);
                    String t = v == null ? "NULL" : v.getClass().getSimpleName();
                    if (v instanceof org.json.JSONArray) t = "ARRAY[" + ((org.json.JSONArray) v).length() + "]";
                    else if (v instanceof org.json.JSONObject) t = "OBJECT";
                    sb.append(k).append(": ").append(t);
                }
                
                // Uses the same key chain as parseCoursesAndSlots, so the rows inspected are the
                // ones that parser reads.
                org.json.JSONArray arr = j.optJSONArray("courseList");
                if (arr == null) arr = j.optJSONArray("studentRegisteredCourse");
                if (arr == null) arr = j.optJSONArray("timeTable");
                if (arr == null) arr = j.optJSONArray("data");
                if (arr == null && j.optJSONObject("data") != null) {
                    org.json.JSONObject data = j.optJSONObject("data");
                    arr = data.optJSONArray("courseList");
                    if (arr == null) arr = data.optJSONArray("studentRegisteredCourse");
                }
                if (arr != null) {
                    int len = arr.length();
                    logArrayStructure(arr);
                }
            }
        } catch (Exception e) {
            // Errors are logged and swallowed so the caller's parse still runs.
            Log.w("VTOPJsonParsers", "[CourseResponseStructure] Error analyzing structure: " + e.getMessage());
        }
    }

    // ── parseAttendanceRecords ─────────────────────────────────────────────────

    public static ArrayList<AttendanceRecord> parseAttendanceRecords(
        String text,
        int courseId,
        String slot,
        ResponseInspector.Counters report
    ) {
        // Each skipped row or failure is counted in report under a reason key; the list holds the
        // rows that could be read.
        ArrayList<AttendanceRecord> records = new ArrayList<>();
        if (!looksLikeJson(text)) {
            report.increment("not_json_format");
            return records;
        }
        try {
            // A top-level array becomes an empty object, so the keyed lookups fail and it is
            // parsed directly below.
            JSONObject root = text.trim().startsWith("[") ? new JSONObject() : new JSONObject(text); // JSONArray wrapper handling
            
            // Try multiple common keys for attendance arrays
            JSONArray arr = root.optJSONArray("attendanceCalData");
            if (arr == null) arr = root.optJSONArray("attendanceDetail");
            if (arr == null) arr = root.optJSONArray("attendanceDetails");
            if (arr == null) arr = root.optJSONArray("calendarEvents");
            if (arr == null) arr = root.optJSONArray("attendanceList");
            if (arr == null) arr = root.optJSONArray("attendanceCalList");
            if (arr == null) arr = root.optJSONArray("viewAttendanceCal");
            if (arr == null) arr = root.optJSONArray("data");
            if (arr == null && root.optJSONObject("data") != null) {
                JSONObject d = root.optJSONObject("data");
                arr = d.optJSONArray("attendanceCalData");
                if (arr == null) arr = d.optJSONArray("attendanceDetail");
                if (arr == null) arr = d.optJSONArray("attendanceDetails");
                if (arr == null) arr = d.optJSONArray("calendarEvents");
                if (arr == null) arr = d.optJSONArray("attendanceList");
                if (arr == null) arr = d.optJSONArray("attendanceCalList");
            }
            // A top-level array is only used after every keyed lookup has failed.
            if (arr == null && text.trim().startsWith("[")) {
                arr = new JSONArray(text);
            }

            if (arr == null) {
                report.increment("no_attendance_array_key_found");
                return records;
            }

            // Patterns are tried in this order with strict parsing, so a day-first value like
            // "05-03-2024" fails "yyyy-MM-dd" and is taken by "dd-MM-yyyy".
            String[] dateFormats = { "yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy", "yyyy/MM/dd", "dd-MMM-yyyy" };

            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item == null) {
                    report.increment("null_json_item");
                    continue;
                }

                String dateS = getStringAny(item, "attendanceDate", "calendarDate", "date", "classDate");
                // "attendanceStatusDescription" is in both this chain and the remarks chain, so it
                // can fill both fields from one key.
                String status = getStringAny(item, "attendanceStatus", "attendanceStatusDescription", "status", "statusDesc", "presentAbsent");
                String remarks = getStringAny(item, "attendanceStatusDescription", "remarks", "attendanceRemarks", "reason");
                String extSlot = getStringAny(item, "attendanceSlot", "slotName", "slot");
                // A slot in the row wins; the caller's slot is used only when the row gives none.
                if (extSlot.isEmpty() && slot != null) extSlot = slot;

                // Fall back to the boolean "present" flag when no status text is given
                if (status.isEmpty() && item.has("present")) {
                    // Turns the boolean "present" into "Present" or "Absent" when no status text
                    // was found.
                    boolean p = item.optBoolean("present");
                    status = p ? "Present" : "Absent";
                }

                // Rows lacking both date and status are counted and skipped; a row with just one
                // of them is kept.
                if (dateS.isEmpty() && status.isEmpty()) {
                    report.increment("empty_date_and_status");
                    continue;
                }

                long dTime = 0L;
                boolean parsed = false;
                for (String fmt : dateFormats) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.ENGLISH);
                        sdf.setLenient(false);
                        Date d = sdf.parse(dateS);
                        if (d != null) {
                            dTime = d.getTime();
                            parsed = true;
                            break;
                        }
                    } catch (Exception ignored) {}
                }
                // Empty or unparseable dates fall back to the current time.
                if (!parsed) {
                    dTime = System.currentTimeMillis();
                }

                AttendanceRecord rec = new AttendanceRecord();
                rec.courseId = courseId;
                rec.date = dTime;
                // The original date text is kept as given; only an empty date is replaced by the
                // fallback time formatted as year-month-day.
                rec.dateString = dateS.isEmpty() ? new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(dTime)) : dateS;
                // A missing status defaults to "Present".
                rec.status = status.isEmpty() ? "Present" : status;
                rec.remarks = remarks;
                rec.session = extSlot;
                records.add(rec);
            }
        } catch (Exception e) {
            Log.w("VTOPJsonParsers", "Error parsing attendance records JSON: " + e.getMessage());
            // The exception message is part of the counter key, so each distinct message is
            // counted on its own.
            report.increment("json_parse_exception: " + e.getMessage());
        }
        return records;
    }

    // ── parseCourseMarks ───────────────────────────────────────────────────────

    public static void parseCourseMarks(String text, Course course, List<Mark> marks, ResponseInspector.Counters report) {
        // Non-JSON text is counted under "invalid_input_or_null_course" and nothing is added.
        if (!looksLikeJson(text)) {
            report.increment("invalid_input_or_null_course");
            return;
        }
        try {
            // A top-level array becomes an empty object so the keyed lookups fall through to the
            // direct parse.
            JSONObject root = text.trim().startsWith("[") ? new JSONObject() : new JSONObject(text); // JSONArray wrapper handling
            
            // Find array containing assessment marks
            JSONArray arr = root.optJSONArray("gradePageMarkBySemIdCourseId");
            if (arr == null) arr = root.optJSONArray("activeSemMarkView");
            if (arr == null) arr = root.optJSONArray("markView");
            if (arr == null) arr = root.optJSONArray("marks");
            if (arr == null) arr = root.optJSONArray("markList");
            if (arr == null) arr = root.optJSONArray("details");
            if (arr == null) arr = root.optJSONArray("studentMarkList");
            if (arr == null) arr = root.optJSONArray("data");
            if (arr == null && root.optJSONObject("data") != null) {
                JSONObject d = root.optJSONObject("data");
                arr = d.optJSONArray("gradePageMarkBySemIdCourseId");
                if (arr == null) arr = d.optJSONArray("activeSemMarkView");
                if (arr == null) arr = d.optJSONArray("markView");
                if (arr == null) arr = d.optJSONArray("marks");
                if (arr == null) arr = d.optJSONArray("markList");
                if (arr == null) arr = d.optJSONArray("details");
            }
            if (arr == null && text.trim().startsWith("[")) {
                arr = new JSONArray(text);
            }

            if (arr == null) {
                report.increment("no_marks_array_found_for_course");
                return;
            }

            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item == null) {
                    report.increment("null_mark_item");
                    continue;
                }

                // Detect assessment name
                String title = getStringAny(item, "markTitle", "title", "assessmentName", "titleDesc", "examType", "assessmentTitle", "componentName");
                if (title.isEmpty()) {
                    // Untitled items are named by their 1-based position, e.g. "Assessment 2" for
                    // the second item.
                    title = "Assessment " + (i + 1);
                }

                // getOptionalDouble leaves these null when absent, so a missing score stays null
                // rather than 0.
                Double maxScore = getOptionalDouble(item, "maxMark", "maximumMarks", "maxScore", "maxMarks");
                Double score = getOptionalDouble(item, "marksGiven", "scoredMarks", "scoredMark", "marks", "score", "mark");
                Double weightage = getOptionalDouble(item, "weightageMarkView", "weightageMark", "weightage", "weight");
                // The class average is read only from "average".
                Double classAverage = getOptionalDouble(item, "average");
                String status = getStringAny(item, "markModeCode", "status", "attendanceStatus");
                // Missing status defaults to "Present".
                if (status.isEmpty()) status = "Present";

                Mark m = new Mark();
                m.courseId = course.id;
                m.title = title;
                m.maxScore = maxScore;
                m.score = score;
                m.weightage = weightage;
                m.maxWeightage = parseMaxWeightage(item);
                // Each item can update the passed course's class number, semester and course
                // system, so the last item with a value decides them.
                applyCourseIdentifiers(item, course);
                m.average = classAverage;
                m.status = status;
                // Create unique signature from course id and assessment name
                m.signature = (String.valueOf(course.id) + "_" + title).hashCode();
                marks.add(m);
            }
        } catch (Exception e) {
            Log.w("VTOPJsonParsers", "Error parsing per-course marks JSON: " + e.getMessage());
            report.increment("per_course_marks_exception: " + e.getMessage());
        }
    }

    public static void parseMarks(String text, List<Course> courses, List<Mark> marks, ResponseInspector.Counters report) {
        // Non-JSON text is counted and nothing is added to marks.
        if (!looksLikeJson(text)) {
            report.increment("not_json_format");
            return;
        }
        try {
            // A top-level array becomes an empty object here and is parsed directly once the key
            // lookups fail.
            JSONObject root = text.trim().startsWith("[") ? new JSONObject() : new JSONObject(text); // JSONArray wrapper handling

            // Try multiple common keys for marks arrays 
            JSONArray arr = root.optJSONArray("activeSemMarkView");
            // Root keys are tried in this order; the nested "data" list uses a different order.
            if (arr == null) arr = root.optJSONArray("gradeDetailsBySemId");
            if (arr == null) arr = root.optJSONArray("gradeView");
            if (arr == null) arr = root.optJSONArray("markView");
            if (arr == null) arr = root.optJSONArray("studentMarkList");
            if (arr == null) arr = root.optJSONArray("marks");
            if (arr == null) arr = root.optJSONArray("markList");
            if (arr == null) arr = root.optJSONArray("data");
            if (arr == null && root.optJSONObject("data") != null) {
                JSONObject d = root.optJSONObject("data");
                arr = d.optJSONArray("activeSemMarkView");
                if (arr == null) arr = d.optJSONArray("gradeDetailsBySemId");
                if (arr == null) arr = d.optJSONArray("gradeView");
                if (arr == null) arr = d.optJSONArray("studentMarkList");
                if (arr == null) arr = d.optJSONArray("markView");
                if (arr == null) arr = d.optJSONArray("marks");
            }
            if (arr == null && text.trim().startsWith("[")) {
                arr = new JSONArray(text);
            }

            if (arr == null) {
                report.increment("no_marks_array_in_root");
                return;
            }

            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item == null) {
                    report.increment("null_mark_item");
                    continue;
                }

                // The code is upper-cased before matching; findMatchingCourse normalises it
                // further.
                String code = getStringAny(item, "courseCode", "code", "subCode", "subjectCode", "COURSE_CODE").toUpperCase(Locale.ROOT);
                // Matching runs once per row, before checking whether the row nests its own
                // assessments.
                Course matchingCourse = findMatchingCourse(item, code, courses);

                // Check for a nested list of assessments
                JSONArray markListArr = item.optJSONArray("markList");
                if (markListArr == null) markListArr = item.optJSONArray("marks");
                if (markListArr == null) markListArr = item.optJSONArray("markDetails");
                if (markListArr == null) markListArr = item.optJSONArray("assessments");

                if (markListArr != null) {
                    // Find matching course to get internal courseId
                    if (matchingCourse == null) {
                        // Unmatched course rows are counted under a key that includes the code,
                        // and all their nested marks are skipped.
                        report.increment("nested_course_not_found_" + code);
                        continue;
                    }

                    for (int j = 0; j < markListArr.length(); j++) {
                        JSONObject menuItem = markListArr.optJSONObject(j);
                        // Non-object entries in the nested list are skipped without a count.
                        if (menuItem == null) continue;

                        String title = getStringAny(menuItem, "markTitle", "title", "assessmentName", "componentName");
                        if (title.isEmpty()) {
                            // Untitled nested items are numbered by their position in the nested
                            // list, starting at 1.
                            title = "Assessment " + (j + 1);
                        }

                        Double maxScore = getOptionalDouble(menuItem, "maxMark", "maximumMarks", "maxScore", "maxMarks");
                        Double score = getOptionalDouble(menuItem, "marksGiven", "scoredMarks", "scoredMark", "marks", "score", "mark");
                        Double weightage = getOptionalDouble(menuItem, "weightageMarkView", "weightageMark", "weightage", "weight");

                        Mark m = new Mark();
                        m.courseId = matchingCourse.id;
                        m.title = title;
                        m.maxScore = maxScore;
                        m.score = score;
                        m.weightage = weightage;
                        m.maxWeightage = parseMaxWeightage(menuItem);
                        // Unlike the flat branch, an empty status is kept empty here.
                        m.status = getStringAny(menuItem, "markModeCode", "status", "attendanceStatus");
                        m.signature = (String.valueOf(matchingCourse.id) + "_" + title).hashCode();
                        marks.add(m);
                    }
                    // Identifiers are read from the outer course row once, after its nested marks
                    // are added.
                    applyCourseIdentifiers(item, matchingCourse);
                } else {
                    // It's a mark item itself!
                    if (matchingCourse == null) {
                        // An empty code is counted as "course_code_not_matched_empty".
                        report.increment("course_code_not_matched_" + (code.isEmpty() ? "empty" : code));
                        continue;
                    }

                    String title = getStringAny(item, "markTitle", "title", "assessmentName", "componentName");
                    if (title.isEmpty()) {
                        // Untitled flat items are numbered by their position in the outer array.
                        title = "Assessment " + (i + 1);
                    }

                    Double maxScore = getOptionalDouble(item, "maxMark", "maximumMarks", "maxScore", "maxMarks");
                    Double score = getOptionalDouble(item, "marksGiven", "scoredMarks", "scoredMark", "marks", "score", "mark");
                    Double weightage = getOptionalDouble(item, "weightageMarkView", "weightageMark", "weightage", "weight");
                    String status = getStringAny(item, "markModeCode", "status", "attendanceStatus");
                    // Missing status defaults to "Present", as in parseCourseMarks.
                    if (status.isEmpty()) status = "Present";

                    Mark m = new Mark();
                    m.courseId = matchingCourse.id;
                    m.title = title;
                    m.maxScore = maxScore;
                    m.score = score;
                    m.weightage = weightage;
                    m.maxWeightage = parseMaxWeightage(item);
                    // Identifiers from this row update the matched course, so later rows of the
                    // same course can overwrite them.
                    applyCourseIdentifiers(item, matchingCourse);
                    m.status = status;
                    m.signature = (String.valueOf(matchingCourse.id) + "_" + title).hashCode();
                    marks.add(m);
                }
            }
        } catch (Exception e) {
            Log.w("VTOPJsonParsers", "Error parsing marks JSON: " + e.getMessage());
            // As elsewhere, the exception message is part of the counter key, and marks added
            // before it stay.
            report.increment("marks_parse_exception: " + e.getMessage());
        }
    }

    /**
     * Immutable result of summarizeAttendance: summed attended and total counts, the overall
     * percentage rounded to two decimals, and the list they came from.
     */
    public static final class AttendanceSummary {
        public final List<Attendance> attendances;
        public final int attendedClasses;
        public final int totalClasses;
        public final float percentage;

        public AttendanceSummary(List<Attendance> attendances, int attendedClasses, int totalClasses, float percentage) {
            this.attendances = attendances;
            this.attendedClasses = attendedClasses;
            this.totalClasses = totalClasses;
            this.percentage = percentage;
        }
    }
}
