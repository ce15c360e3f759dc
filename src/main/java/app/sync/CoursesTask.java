/*
 * Core sync step that posts the student's registration number and session ids as JSON, then fills
 * the staged course and slot lists from the reply. A JSON reply goes to the JSON parser. Otherwise
 * the HTML is searched for a course table and read in up to three passes, each tried only if the
 * earlier ones added no course: header-mapped rows, a flat walk over all cells, and finally a scan
 * for cells that look like course codes. An expired session, an HTTP error, an empty body or zero
 * new courses each produce a failure and leave the cached courses untouched.
 */
package app.sync;

import android.util.Log;

import app.listeners.DispatchListener;

import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Slot;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Core COURSES task that parses registered courses and slot details.
 */
public final class CoursesTask extends SyncBridge.ProgressTask {
    public final SyncBridge bridge;
    public final AtomicBoolean sessionFlag;

    public CoursesTask(SyncBridge bridge, Set<SyncSection> deps, AtomicInteger completed,
                       int currentSession, DispatchListener listener, AtomicBoolean sessionFlag) {
        // Passes true as the last constructor argument, where the optional tasks pass false.
        super(SyncSection.COURSES, deps, completed, currentSession, listener, true);
        this.bridge = bridge;
        this.sessionFlag = sessionFlag;
    }

    @Override
    public final TaskResult fetch(SessionState session) throws java.io.IOException {
        // A LinkedHashMap keeps the fields in the order they are put.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("regNo", session.getRegNo());
        params.put("semesterId", session.getUserId());
        params.put("semesterSubId", session.getUserId());

        VtopClient.Response resp = bridge.client.postJson("/students/studentRegisteredCourse", params, session.getSessionToken());
        VtopClient.logResponse("/students/studentRegisteredCourse", 1, resp, "Completed");
        // The session check runs before the success check, so an unauthorized reply is reported as
        // such and not as a plain HTTP error.
        boolean sessionExpired = SyncBridge.isSessionExpired(resp, sessionFlag);
        StagedData monitor = (StagedData) session.monitor;
        if (sessionExpired) {
            Log.w("NativeSyncBridge", "Task COURSES: Session unauthorized (HTTP " + resp.statusCode + "); retained " + monitor.cachedCourses.size() + " cached courses from Room DB");
            // Unlike the optional tasks, this failure carries the response's real status code.
            return TaskResult.failure("Session Unauthorized (HTTP " + resp.statusCode + ")", 10L, resp.statusCode);
        }
        if (!resp.successful || resp.body == null || resp.body.trim().isEmpty()) {
            Log.w("NativeSyncBridge", "Task COURSES: " + (resp.successful ? "Empty response body" : "HTTP error " + resp.statusCode) + "; retained " + monitor.cachedCourses.size() + " cached courses from Room DB");
            return TaskResult.failure(resp.successful ? "Empty response body from courses endpoint" : "HTTP error: " + resp.statusCode, 10L, resp.statusCode);
        }

        // Snapshot of the list size, because monitor.courses may already hold entries; every later
        // "nothing parsed" test compares against this count.
        int beforeCourses = monitor.courses.size();

        if (VtopJsonParsers.looksLikeJson(resp.body)) {
            VtopJsonParsers.parseCoursesAndSlots(resp.body, monitor.courses, monitor.slots, monitor);
        } else {
            String html = resp.body;
            List<Course> courses = monitor.courses;
            List<Slot> slots = monitor.slots;
            if (html.trim().isEmpty()) {
                Log.w("VTOPHtmlParsers", "parseCoursesAndSlots: HTML is null or empty");
            } else {
                Element document = Jsoup.parse(html);
                // Looks first for the element with the known id; if it is not itself a table, the
                // first table nested inside it is used, or null if there is none.
                Element table = document.getElementById("studentDetailsList");
                if (table != null) {
                    // The id may sit on a wrapper around the actual table.
                    if (!table.tagName().equalsIgnoreCase("table")) {
                        Elements nested = table.getElementsByTag("table");
                        table = !nested.isEmpty() ? nested.get(0) : null;
                    }
                }
                if (table == null) {
                    // Fallback: the first table whose text, lowercased, contains "course" and also
                    // either "slot" or "faculty".
                    for (Element candidate : document.getElementsByTag("table")) {
                        String text = candidate.text().toLowerCase(Locale.US);
                        if (text.contains("course") && (text.contains("slot") || text.contains("faculty"))) {
                            table = candidate;
                            break;
                        }
                    }
                }
                if (table != null) {
                    Elements headers = table.getElementsByTag("th");
                    int slotCol = -1;
                    int creditsCol = -1;
                    int typeCol = -1;
                    int facultyCol = -1;
                    int titleCol = -1;
                    int classIdCol = -1;
                    int codeCol = -1;
                    int courseCol = -1;
                    int systemCol = -1;
                    // Maps each header cell's position to a field. The order of the checks
                    // matters: "course system" is tested before the exact "course", and the exact
                    // "course" before "course code". For example, "Course Code" lowercases to
                    // "course code" and sets codeCol, while "L T P J C" sets creditsCol. A header
                    // that matches nothing is ignored.
                    for (int col = 0; col < headers.size(); col++) {
                        String header = headers.get(col).text().toLowerCase(Locale.US).trim();
                        // Class number or id columns are matched first, so a header such as "class
                        // id" is never taken as any later field.
                        if (header.contains("class")
                                && (header.contains("nbr") || header.contains("number") || header.contains("id"))) {
                            classIdCol = col;
                        } else if (header.contains("course") && header.contains("system")) {
                            systemCol = col;
                        } else if (header.equals("course")) {
                            courseCol = col;
                        } else if (header.equals("course code") || (header.contains("code") && header.contains("course"))) {
                            codeCol = col;
                        } else if (header.equals("course title") || (header.contains("title") && header.contains("course"))) {
                            titleCol = col;
                        } else if (header.equals("course type") || (header.contains("type") && header.contains("course"))) {
                            typeCol = col;
                        } else if (header.equals("l t p j c") || header.contains("credit")) {
                            creditsCol = col;
                        } else if (header.contains("slot")) {
                            slotCol = col;
                        } else if (header.contains("faculty")) {
                            facultyCol = col;
                        }
                    }
                    // Without a plain "course" column, the code column also serves as the course
                    // text, so both fields read the same cell.
                    if (courseCol < 0 && codeCol >= 0) {
                        courseCol = codeCol;
                    }
                    // The flat list of every td in the table, used by the two fallback passes.
                    Elements cells = table.getElementsByTag("td");
                    int nextCourseId = 1;
                    int nextSlotId = 1;
                    for (Element row : table.getElementsByTag("tr")) {
                        // Rows that hold any th are header rows; rows with fewer than three td
                        // cells are skipped as well.
                        if (!row.getElementsByTag("th").isEmpty()) {
                            continue;
                        }
                        Elements rowCells = row.getElementsByTag("td");
                        if (rowCells.size() < 3) {
                            continue;
                        }
                        // Each field is read only when its column was found and exists in this
                        // row; otherwise it is an empty string.
                        String courseText = courseCol >= 0 && courseCol < rowCells.size() ? rowCells.get(courseCol).text().trim() : "";
                        String code = codeCol >= 0 && codeCol < rowCells.size() ? rowCells.get(codeCol).text().trim() : "";
                        String title = titleCol >= 0 && titleCol < rowCells.size() ? rowCells.get(titleCol).text().trim() : "";
                        String type = typeCol >= 0 && typeCol < rowCells.size() ? rowCells.get(typeCol).text().trim() : "";
                        String credits = creditsCol >= 0 && creditsCol < rowCells.size() ? rowCells.get(creditsCol).text().trim() : "";
                        String slot = slotCol >= 0 && slotCol < rowCells.size() ? rowCells.get(slotCol).text().trim() : "";
                        String faculty = facultyCol >= 0 && facultyCol < rowCells.size() ? rowCells.get(facultyCol).text().trim() : "";
                        if (courseText.isEmpty() && code.isEmpty()) {
                            // No usable headers: guess code and course text from the cell contents.
                            for (Element cell : rowCells) {
                                String value = cell.text().trim();
                                // A bare code of 3 to 4 letters, 3 to 4 digits and an optional
                                // letter, such as "CSE1001". A hyphenated cell that contains such
                                // a code, such as "CSE1001 - Problem Solving", becomes the course
                                // text. There is no break, so later matching cells overwrite
                                // earlier ones.
                                if (value.matches("^[A-Za-z]{3,4}\\d{3,4}[A-Za-z]?$")) {
                                    code = value;
                                } else if (value.contains("-") && value.matches(".*[A-Za-z]{3,4}\\d{3,4}.*")) {
                                    courseText = value;
                                }
                            }
                        }
                        if (slot.isEmpty()) {
                            for (Element cell : rowCells) {
                                String value = cell.text().trim();
                                // Takes the first cell with a "+" or a letter followed by digits,
                                // such as "A1+TA1", but skips anything shaped like a course code,
                                // so "CSE1001" is not mistaken for a slot.
                                if ((value.contains("+") || value.matches(".*[A-Za-z]\\d+.*"))
                                        && !value.matches(".*[A-Za-z]{3,4}\\d{3,4}.*")) {
                                    slot = value;
                                    break;
                                }
                            }
                        }
                        Course course;
                        // Hyphenated course text is handed whole to createCourse; a row with
                        // neither code nor text gives no course.
                        if (!courseText.isEmpty() && courseText.contains("-")) {
                            course = VtopHtmlParser.createCourse(nextCourseId, courseText, credits, slot, faculty);
                            nextCourseId++;
                        } else if (code.isEmpty() && courseText.isEmpty()) {
                            course = null;
                        } else {
                            if (code.isEmpty()) {
                                // The code falls back to the first whitespace-separated word of
                                // the course text.
                                code = courseText.split("\\s+")[0].trim();
                            }
                            if (title.isEmpty()) {
                                title = !courseText.isEmpty() ? courseText : code;
                            }
                            course = new Course();
                            course.id = nextCourseId++;
                            course.code = code;
                            course.title = title;
                            course.type = VtopHtmlParser.courseType(type);
                            try {
                                String[] parts = credits.split("\\s+");
                                // Uses the last word of the credits cell, so "2 0 2 0 3" gives
                                // 3.0. An empty or non-numeric cell makes parseDouble throw, and
                                // the value falls back to 3.0.
                                course.credits = Double.parseDouble(parts[parts.length - 1]);
                            } catch (Exception ex) {
                                course.credits = 3.0;
                            }
                            String[] slotParts = slot.split("-");
                            // The venue is the part after the first hyphen of the slot text, so
                            // "A1+TA1 - SJT101" gives "SJT101", and a slot with no hyphen gives an
                            // empty venue. The faculty is the text before the first hyphen.
                            course.venue = slotParts.length > 1 ? slotParts[1].trim() : "";
                            course.faculty = faculty.split("-")[0].trim();
                        }
                        if (course != null) {
                            String courseCode = course.code;
                            // Courses with a null or empty code, including any built by
                            // createCourse, are dropped along with their slots.
                            if (courseCode != null && !courseCode.isEmpty()) {
                                if (!type.trim().isEmpty()) {
                                    // A non-empty type cell overrides the type that createCourse
                                    // derived.
                                    course.type = VtopHtmlParser.courseType(type);
                                }
                                if (classIdCol >= 0 && classIdCol < rowCells.size()) {
                                    course.vtopClassId = rowCells.get(classIdCol).text().trim();
                                }
                                if (systemCol >= 0 && systemCol < rowCells.size()) {
                                    course.courseSystem = rowCells.get(systemCol).text().trim();
                                } else if ((type + " " + courseText).toUpperCase(Locale.US).matches("(?s).*\\bACE\\b.*")) {
                                    course.courseSystem = "ACE";
                                }
                                courses.add(course);
                                // The slots are tied to the course by its id. nextSlotId moves
                                // forward by the number of slots returned, so the next course's
                                // slots are numbered after these.
                                ArrayList<Slot> courseSlots = VtopHtmlParser.parseSlots(course.id, nextSlotId, slot);
                                slots.addAll(courseSlots);
                                nextSlotId = courseSlots.size() + nextSlotId;
                            }
                        }
                    }
                    // Fallback: walk the flat cell list in steps of one row.
                    if (courses.size() == beforeCourses && !cells.isEmpty() && !headers.isEmpty() && courseCol >= 0 && creditsCol >= 0
                            && slotCol >= 0 && facultyCol >= 0) {
                        String firstHeader = headers.get(0).text();
                        Locale locale = Locale.US;
                        // If the first header mentions "invoice", the offset and the stride both
                        // drop by one. A first cell that mentions "invoice" raises the offset by
                        // one. For example, with 10 plain headers the offset is 0 and the stride
                        // is 10, so the course cells are read at courseCol, courseCol+10, and so
                        // on.
                        int headerShift = firstHeader.toLowerCase(locale).contains("invoice") ? -1 : 0;
                        int offset = (cells.get(0).text().toLowerCase(locale).contains("invoice") ? 1 : 0) + headerShift;
                        int stride = headers.size() + headerShift;
                        // Stops at the first row whose course, credits, slot or faculty index
                        // falls past the end of the cell list.
                        while (true) {
                            int courseIndex = courseCol + offset;
                            if (courseIndex >= cells.size()) {
                                break;
                            }
                            int creditsIndex = creditsCol + offset;
                            if (creditsIndex >= cells.size()) {
                                break;
                            }
                            int slotIndex = slotCol + offset;
                            if (slotIndex >= cells.size()) {
                                break;
                            }
                            int facultyIndex = facultyCol + offset;
                            if (facultyIndex >= cells.size()) {
                                break;
                            }
                            String courseText = cells.get(courseIndex).text().replace("\t", "").replace("\n", " ").trim();
                            String creditsText = cells.get(creditsIndex).text().replace("\t", "").replace("\n", " ").trim();
                            String slotText = cells.get(slotIndex).text().replace("\t", "").replace("\n", "").trim();
                            String facultyText = cells.get(facultyIndex).text().replace("\t", "").replace("\n", "").trim();
                            // A blank course cell adds no course, but the walk still moves on to
                            // the next row.
                            if (!courseText.isEmpty()) {
                                Course course = VtopHtmlParser.createCourse(nextCourseId, courseText, creditsText, slotText, facultyText);
                                courses.add(course);
                                ArrayList<Slot> courseSlots = VtopHtmlParser.parseSlots(course.id, nextSlotId, slotText);
                                slots.addAll(courseSlots);
                                nextSlotId = courseSlots.size() + nextSlotId;
                                nextCourseId++;
                            }
                            // The column indexes are advanced in place; they are not read again
                            // after this loop.
                            courseCol += stride;
                            creditsCol += stride;
                            slotCol += stride;
                            facultyCol += stride;
                        }
                    }
                    // Last resort: look for cells that look like course codes.
                    if (courses.size() == beforeCourses) {
                        // Last resort: any cell containing 3 to 4 letters and 3 to 4 digits, which
                        // may be separated by spaces, starts a course.
                        for (int index = 0; index < cells.size(); index++) {
                            String text = cells.get(index).text().trim();
                            if (text.matches(".*[A-Za-z]{3,4}\\s*\\d{3,4}.*")) {
                                int next = index + 1;
                                // Credits come from the next cell, or "3" when the match is the
                                // last cell.
                                String creditsText = next < cells.size() ? cells.get(next).text().trim() : "3";
                                String slotText = "";
                                String facultyText = "";
                                // Scans at most the seven cells after the match: the first
                                // slot-like value becomes the slot, and the first non-empty,
                                // non-numeric value that is not taken as the slot becomes the
                                // faculty.
                                for (; next < Math.min(index + 8, cells.size()); next++) {
                                    String value = cells.get(next).text().trim();
                                    if (slotText.isEmpty() && (value.contains("+") || value.matches(".*[A-Za-z]\\d+.*"))) {
                                        slotText = value;
                                    } else if (facultyText.isEmpty() && !value.isEmpty() && !value.matches("^[0-9.]+$")) {
                                        facultyText = value;
                                    }
                                }
                                Course course = VtopHtmlParser.createCourse(nextCourseId, text, creditsText, slotText, facultyText);
                                courses.add(course);
                                ArrayList<Slot> courseSlots = VtopHtmlParser.parseSlots(course.id, nextSlotId, slotText);
                                slots.addAll(courseSlots);
                                nextSlotId = courseSlots.size() + nextSlotId;
                                nextCourseId++;
                            }
                        }
                    }
                } else {
                    Log.w("VTOPHtmlParsers", "parseCoursesAndSlots: No course table found in response");
                }
            }
        }

        // Counts the courses added by whichever path ran, JSON or any HTML pass.
        int parsedCount = monitor.courses.size() - beforeCourses;
        if (parsedCount == 0) {
            Log.w("NativeSyncBridge", "Task COURSES: 0 courses parsed from response; retained " + monitor.cachedCourses.size() + " cached courses from Room DB");
            // The failure keeps the response's status code, which can be a success code here, and
            // the cached courses stay in place.
            return TaskResult.failure("Zero courses parsed from response", 10L, resp.statusCode);
        }
        return TaskResult.success(10L);
    }
}
