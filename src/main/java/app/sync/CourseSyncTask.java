/*
 * Fetches the student's registered courses and the slots derived from them, and adds both to the
 * shared SyncData lists for later sync tasks such as the timetable build. fetch posts the
 * registration number and semester to the studentRegisteredCourse endpoint with the session
 * cookie. An expired session, an HTTP error or an empty body each return a failure without
 * parsing. A JSON body goes to VtopJsonParsers, while an HTML body goes through a table search, a
 * header-mapped row pass and two cell-level fallbacks. Success is returned only when this response
 * added at least one course to ctx.courses.
 */
package app.sync;

import android.util.Log;

import app.analytics.MultiCallback;

import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Slot;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fetches the registered courses (VTOP {@code studentRegisteredCourse}) for the sync framework.
 *
 * <p>Parses both the JSON format and raw VTOP HTML tables.
 * Uses {@link PortalParser#parseCourse} and {@link PortalParser#parseSlots}
 * for field extraction (Course ID format, slot line format).
 */
public final class CourseSyncTask extends NativeSyncBridge.ProgressTask 
{
    /**
     * Its netClient sends the course request; the instance is supplied by the caller and shared
     * with it.
     */
    public final NativeSyncBridge client;
    
    /**
     * Shared flag handed to NativeSyncBridge.markIfSessionExpired, so a session expiry seen here
     * is visible to whoever else holds the same AtomicBoolean.
     */
    public final AtomicBoolean authFlag;

    public CourseSyncTask(NativeSyncBridge client, Set<SyncSection> completed,
                          AtomicInteger superProgress, int totalFetchTasks,
                          MultiCallback listener, AtomicBoolean authFlag) 
    {
        
        // Registers this task under SyncSection.COURSES with the shared completed set and progress
        // counter, so its progress counts toward totalFetchTasks.
        super(SyncSection.COURSES, completed, superProgress, totalFetchTasks, listener, true);
        this.client = client;
        this.authFlag = authFlag;
    }

    @Override
    public final TaskResult fetch(SyncState state) {
        // LinkedHashMap keeps the parameters in insertion order when the request body is built.
        Map<String, String> courseParams = new LinkedHashMap<>();
        courseParams.put("regNo", state.getRegNo());
        // The semester sub-ID is sent under both semesterId and semesterSubId.
        courseParams.put("semesterId", state.getSemesterSubId());
        courseParams.put("semesterSubId", state.getSemesterSubId());

        
        HttpClient.HttpResponse res = client.netClient.postJsonLogged("/students/studentRegisteredCourse", state.getCookie(), courseParams);

        // A session failure is checked before the success test below, so an unauthorized response
        // never reaches the parsers and ctx.courses is left as it was.
        if (NativeSyncBridge.markIfSessionExpired(res, authFlag)) 
        {
            // Log that we're falling back to cache
            Log.w("NativeSyncBridge", "Task COURSES: Session " +
                    "unauthorized (HTTP " + res.statusCode + "); retained " + 
                    state.context.cachedCourses.size() + " cached courses from Room DB");
            // Every result from fetch carries 10L, with the HTTP status attached to failures.
            return TaskResult.failure("Session Unauthorized (HTTP " 
                    + res.statusCode + ")", 10L, res.statusCode);
        }
        // The body must be non-null and contain something other than whitespace; otherwise control
        // falls to the HTTP-error or empty-body branches at the end.
        if (res.isSuccess && res.body != null && !res.body.trim().isEmpty()) 
        {
            SyncData ctx = state.context;
            // Counts taken before parsing let the code measure only what this response adds, since
            // ctx.courses and ctx.slots may already hold entries.
            int coursesBefore = ctx.courses.size();
            int slotsBefore = ctx.slots.size();
            
            // JSON and HTML share the same ctx lists, so the zero-course check after this if/else
            // applies to both formats.
            if (VtopJsonParsers.looksLikeJson(res.body)) 
            {
                // JSON format support
                VtopJsonParsers.parseCoursesAndSlots(res.body, ctx.courses, ctx.slots, ctx);
                
            } 
            else 
            {
                // HTML parse path with multiple selector attempts and header-aware column mapping.
                List<Course> courses = ctx.courses;
                // courses and slots are the same list objects as ctx.courses and ctx.slots, so
                // every add below writes straight into the shared SyncData.
                List<Slot> slots = ctx.slots;
                
                
                if (res.body.trim().isEmpty()) 
                {
                    Log.w("VTOPHtmlParsers", "parseCoursesAndSlots: HTML is null or empty");
                }
                else 
                {
                    // Parse the entire document
                    ec.i_2 doc = bc.d_2.b(res.body);
                    
                    // Target the specific table by ID
                    ec.i_2 table = doc.J("studentDetailsList");
                    // When the element found under studentDetailsList fails the equalsIgnoreCase
                    // check against "table", the first entry of its K("table") result replaces it.
                    // An empty result clears table so the keyword search below runs.
                    if (table != null && !table.d.a.equalsIgnoreCase("table")) 
                    {
                        gc.c_2 innerTables = table.K("table");
                        if (!innerTables.isEmpty())
                        {
                            table = innerTables.get(0);
                        }
                        else
                        {
                            table = null;
                        }
                    }
                    
                    // Fallback: If no specific table, find the one containing course data
                    if (table == null) 
                    {
                        gc.c_2 allTables = doc.K("table");
                        for (ec.i_2 candidate : allTables) 
                        {
                            // The first table whose lowercased text contains "course" and also
                            // "slot" or "faculty" is chosen; break stops at that first match.
                            String candidateText = candidate.R().toLowerCase(Locale.US);
                            // Check if table contains course indicators
                            if ((candidateText.contains("course") && (candidateText.contains("slot") || candidateText.contains("faculty")))) 
                            {
                                table = candidate;
                                break;
                            }
                        }
                    }
                    
                    if (table != null) 
                    {
                        // headers, rows and cells are all taken from the same chosen table. The
                        // header indices found below are later used as positions into each row's
                        // td list, and then into the flat cells list.
                        gc.c_2 headers = table.K("th");
                        gc.c_2 rows = table.K("tr");
                        gc.c_2 cells = table.K("td");
    
                        // -1 marks a column whose header was not found; every read below checks
                        // for a value of at least 0 and below the cell count before using the
                        // index.
                        int codeColumn = -1;
                        int courseCodeColumn = -1;
                        int titleColumn = -1;
                        int typeColumn = -1;
                        int creditsColumn = -1;
                        int slotsColumn = -1;
                        int facultyColumn = -1;
                        int vtopClassIdColumn = -1;
                        int courseSystemColumn = -1;
    
                        // Pass 1: Find Headers (Case-Insensitive and flexible)
                        for (int columnIndex = 0; columnIndex < headers.size(); columnIndex++) 
                        {
                            // The else-if order decides the column for headers that match more
                            // than one test. "Course Code" skips the exact "course" test and sets
                            // courseCodeColumn, while "Class Nbr" is caught first as the class ID
                            // column. If two headers match the same test, the later one wins.
                            String headerText = headers.get(columnIndex).R().toLowerCase(Locale.US).trim();
                            
                            if (headerText.contains("class") && (headerText.contains("nbr") || headerText.contains("number") || headerText.contains("id"))) 
                            {
                                vtopClassIdColumn = columnIndex;
                            }
                            else if (headerText.contains("course") && headerText.contains("system")) 
                            {
                                courseSystemColumn = columnIndex;
                            }
                            else if (headerText.equals("course")) 
                            {
                                codeColumn = columnIndex;
                            }
                            else if (headerText.equals("course code") || (headerText.contains("code") && headerText.contains("course"))) 
                            {
                                courseCodeColumn = columnIndex;
                            }
                            else if (headerText.equals("course title") || (headerText.contains("title") && headerText.contains("course"))) 
                            {
                                titleColumn = columnIndex;
                            }
                            else if (headerText.equals("course type") || (headerText.contains("type") && headerText.contains("course"))) 
                            {
                                typeColumn = columnIndex;
                            }
                            else if (headerText.equals("l t p j c") || headerText.contains("credit")) 
                            {
                                creditsColumn = columnIndex;
                            }
                            else if (headerText.contains("slot")) 
                            {
                                slotsColumn = columnIndex;
                            }
                            else if (headerText.contains("faculty")) 
                            {
                                facultyColumn = columnIndex;
                            }
                        }
                        
                        // Some screens label the course column "course code"; use it when no "course" column exists.
                        if (codeColumn < 0 && courseCodeColumn >= 0) codeColumn = courseCodeColumn;
    
                        // Pass 2: Parse Data Rows using the header-aware column map above.
                        int courseId = 1;
                        // courseId and slotIdx both start at 1 and run on across all three parsing
                        // passes, so IDs stay unique within this response.
                        int slotIdx = 1;
                        for (ec.i_2 row : rows) 
                        {
                            // A row holding any th is treated as a header row and gives no course.
                            if (!row.K("th").isEmpty()) continue; // Skip header row
                            
                            gc.c_2 tds = row.K("td");
                            
                            // --- DATA EXTRACTION LOGIC ---
                            String codeCellText = "", courseCodeCellText = "", titleCellText = "", slotCellText = "";
                            String typeCellText = "", creditCellText = "", facultyCellText = "";
                            
                            // Rows with fewer than three td cells, such as spacers or summary
                            // rows, are ignored.
                            if (tds.size() >= 3) 
                            {
                                // 1. Extract specific columns by index
                                if (codeColumn >= 0 && codeColumn < tds.size()) codeCellText = tds.get(codeColumn).R().trim();
                                if (courseCodeColumn >= 0 && courseCodeColumn < tds.size()) courseCodeCellText = tds.get(courseCodeColumn).R().trim();
                                if (titleColumn >= 0 && titleColumn < tds.size()) titleCellText = tds.get(titleColumn).R().trim();
                                if (typeColumn >= 0 && typeColumn < tds.size()) typeCellText = tds.get(typeColumn).R().trim();
                                if (creditsColumn >= 0 && creditsColumn < tds.size()) creditCellText = tds.get(creditsColumn).R().trim();
                                if (slotsColumn >= 0 && slotsColumn < tds.size()) slotCellText = tds.get(slotsColumn).R().trim();
                                if (facultyColumn >= 0 && facultyColumn < tds.size()) facultyCellText = tds.get(facultyColumn).R().trim();
    
                                
                                // 2. Regex Fallbacks (If standard columns failed, scan raw cells)
                                if (codeCellText.isEmpty() && courseCodeCellText.isEmpty()) // Look for "BCSE101L" pattern
                                { 
                                    for (ec.i_2 td : tds)
                                    {
                                        String rawTdText = td.R();
                                        rawTdText = rawTdText.trim();
                                        // A whole cell such as "BCSE101L" becomes the course code.
                                        // A cell such as "BCSE101L - DBMS" contains a dash and a
                                        // code-like run, so it becomes codeCellText. There is no
                                        // break, so the last matching cell in the row wins.
                                        if (rawTdText.matches("^[A-Za-z]{3,4}\\d{3,4}[A-Za-z]?$")) 
                                        {
                                            courseCodeCellText = rawTdText;
                                        }
                                        else if (rawTdText.contains("-")) 
                                        {
                                            if (rawTdText.matches(".*[A-Za-z]{3,4}\\d{3,4}.*")) codeCellText = rawTdText;
                                        }
                                    }
                                }
                                
                                if (slotCellText.isEmpty()) // Look for slot pattern ("A1+TA1 - LH101")
                                { 
                                    for (ec.i_2 td : tds) 
                                    {
                                        String rawTdText = td.R(); 
                                        rawTdText = rawTdText.trim();
                                        // Slot-like means a "+" or a letter followed by digits,
                                        // without a 3–4 letter plus 3–4 digit run. "A1+TA1 -
                                        // LH101" qualifies because "LH101" has only two letters,
                                        // while "BCSE101L" is rejected. break keeps the first
                                        // match.
                                        if ((rawTdText.contains("+") || rawTdText.matches(".*[A-Za-z]\\d+.*")) && !rawTdText.matches(".*[A-Za-z]{3,4}\\d{3,4}.*")) 
                                        {
                                            slotCellText = rawTdText;
                                            break;
                                        }
                                    }
                                }
    
                                // 3. Parsing & Object Construction
                                Course course = null;
                                // If the "Course" cell contains the full registration ID (e.g. "BCSE101L - DBMS"), use the dedicated parser
                                if (!codeCellText.isEmpty() && codeCellText.contains("-")) 
                                {
                                    // A dash in the course cell means the full registration text
                                    // is present, so PortalParser.parseCourse handles it. The
                                    // post-increment gives this course the current ID before
                                    // advancing.
                                    course = PortalParser.parseCourse(courseId++, codeCellText, creditCellText, slotCellText, facultyCellText);
                                } 
                                // Otherwise construct manually from separate columns
                                else if (!courseCodeCellText.isEmpty() || !codeCellText.isEmpty()) 
                                {
                                    // Here codeCellText has no dash. For "BCSE101L Database
                                    // Systems", the first whitespace token gives code "BCSE101L"
                                    // and the whole cell becomes the title when no title column
                                    // was read.
                                    String code = courseCodeCellText.isEmpty() ? codeCellText.split("\\s+")[0].trim() : courseCodeCellText;
                                    String title = titleCellText.isEmpty() ? (!codeCellText.isEmpty() ? codeCellText : code) : titleCellText;
                                    
                                    course = new Course();
                                    course.id = courseId++;
                                    course.code = code;
                                    course.title = title;
                                    course.type = PortalParser.classifyCourseType(typeCellText);
                                    
                                    // Parse credits (Take the last number found, often total credits)
                                    try 
                                    {
                                        // "3 0 0 0 3" splits into five parts and the last gives
                                        // 3.0. An empty cell splits to one empty string,
                                        // parseDouble throws, and the catch sets 3.0.
                                        String[] creditParts = creditCellText.split("\\s+");
                                        // LTPJC format: "3 0 0 0 3" -> Total is index 4
                                        course.credits = Double.parseDouble(creditParts[creditParts.length - 1]);
                                    }
                                    catch (Exception ignored) 
                                    { 
                                        course.credits = 3.0; 
                                    }
                                    
                                    // "A1+TA1 - LH101" splits into "A1+TA1 " and " LH101", so the
                                    // venue is "LH101". Without a dash the venue is empty.
                                    String[] slotParts = slotCellText.split("-");
                                    // Venue is usually after the dash
                                    course.venue = slotParts.length > 1 ? slotParts[1].trim() : "";
                                    // Only the text before the first dash is kept, so "NAME -
                                    // DEPT" gives "NAME".
                                    course.faculty = facultyCellText.split("-")[0].trim(); 
                                }
    
                                // 4. Enrich with specific metadata columns
                                if (course != null && course.code != null && !course.code.isEmpty()) 
                                {   
                                    // 4a. Course Type
                                    if (!typeCellText.trim().isEmpty()) 
                                    {
                                        // Applied to both construction paths, so a non-blank type
                                        // cell also overrides whatever parseCourse set.
                                        course.type = PortalParser.classifyCourseType(typeCellText);
                                    }
                                    
                                    // 4b. Capture Crucial IDs
                                    if (vtopClassIdColumn >= 0 && vtopClassIdColumn < tds.size())
                                    {
                                        course.vtopClassId = tds.get(vtopClassIdColumn).R().trim(); 
                                    }
                                    
                                    if (courseSystemColumn >= 0 && courseSystemColumn < tds.size()) 
                                    {
                                        course.courseSystem = tds.get(courseSystemColumn).R().trim(); 
                                    } 
                                    else 
                                    {
                                        // Fallback: Detect ACE by keyword in type or course cell
                                        if ((typeCellText + " " + codeCellText).toUpperCase(Locale.US).matches("(?s).*\\bACE\\b.*")) 
                                        {
                                            course.courseSystem = "ACE";
                                        }
                                    }
    
                                    courses.add(course);
                                    // Parse slots for this course
                                    List<Slot> parsedSlots = PortalParser.parseSlots(course.id, slotIdx, slotCellText);
                                    slots.addAll(parsedSlots); 
                                    slotIdx += parsedSlots.size();
                                }
                            }
                        }
                        
                        // Fallback for tables where course data is spread across sibling td elements
                        // instead of one row per course.
                        if (courses.size() == coursesBefore && !cells.isEmpty() && !headers.isEmpty()
                                && codeColumn >= 0 && creditsColumn >= 0 && slotsColumn >= 0 && facultyColumn >= 0) {
                            // This pass runs only when the row pass added nothing and the code,
                            // credits, slots and faculty headers were all found. The cells are
                            // treated as one flat list with one course every stride cells. A
                            // leading "invoice" header is counted out of the stride and shifts
                            // indices back by one. If the first td also mentions invoice, the
                            // shift is undone. Example: six headers starting with Invoice and code
                            // at header 2 give stride 5 and code cells 1, 6, 11 and so on.
                            int invoiceOffset = headers.get(0).R().toLowerCase(Locale.US).contains("invoice") ? -1 : 0;
                            int stride = headers.size() + invoiceOffset;
                            if (cells.get(0).R().toLowerCase(Locale.US).contains("invoice")) invoiceOffset++;
                            // The loop stops as soon as any of the four indices runs past the end
                            // of cells, so a partial trailing group is ignored.
                            while (codeColumn + invoiceOffset < cells.size()
                                    && creditsColumn + invoiceOffset < cells.size()
                                    && slotsColumn + invoiceOffset < cells.size()
                                    && facultyColumn + invoiceOffset < cells.size()) {
                                // Newlines become spaces in the course and credits text but are
                                // removed from the slot and faculty text.
                                String courseData = cells.get(codeColumn + invoiceOffset).R()
                                        .replace("\t", "").replace("\n", " ").trim();
                                String creditsData = cells.get(creditsColumn + invoiceOffset).R()
                                        .replace("\t", "").replace("\n", " ").trim();
                                String slotsData = cells.get(slotsColumn + invoiceOffset).R()
                                        .replace("\t", "").replace("\n", "").trim();
                                String facultyData = cells.get(facultyColumn + invoiceOffset).R()
                                        .replace("\t", "").replace("\n", "").trim();
                                // An empty course cell creates no course, but the four indices
                                // still advance by stride below.
                                if (!courseData.isEmpty()) {
                                    Course course = PortalParser.parseCourse(courseId++, courseData, creditsData, slotsData, facultyData);
                                    courses.add(course);
                                    List<Slot> parsedSlots = PortalParser.parseSlots(course.id, slotIdx, slotsData);
                                    slots.addAll(parsedSlots);
                                    slotIdx += parsedSlots.size();
                                }
                                // The column variables are reused as moving cursors; they are not
                                // read again after this loop.
                                codeColumn += stride;
                                creditsColumn += stride;
                                slotsColumn += stride;
                                facultyColumn += stride;
                            }
                        }
                        
                        // This last resort runs when neither earlier pass added a course. Any td
                        // matching a code pattern, including the spaced form "BCSE 101L", starts a
                        // course.
                        if (courses.size() == coursesBefore) 
                        {
                            for (int cellIndex = 0; cellIndex < cells.size(); cellIndex++) 
                            {
                                String cellText = cells.get(cellIndex).R().trim();
                            
                                if (cellText.matches(".*[A-Za-z]{3,4}\\s*\\d{3,4}.*")) 
                                { 
                                    // The next cell's text, or "3" when the code cell is last, is
                                    // passed as the third argument to parseCourse.
                                    String titleData = cellIndex + 1 < cells.size() ? cells.get(cellIndex + 1).R().trim() : "3";
                                    String slotData = "", facultyData = "";
                                    
                                    // Looks at up to seven following cells. The first slot-like
                                    // cell becomes slotData, and the first other non-empty,
                                    // non-numeric cell becomes facultyData. With "A1+TA1", "4",
                                    // "NAME", the slot is "A1+TA1", "4" is skipped and the faculty
                                    // is "NAME".
                                    for (int j = cellIndex + 1; j < Math.min(cellIndex + 8, cells.size()); j++) 
                                    {
                                        String secondCellText = cells.get(j).R().trim();
                                        if (slotData.isEmpty() && (secondCellText.contains("+") || secondCellText.matches(".*[A-Za-z]\\d+.*"))) slotData = secondCellText;
                                        else if (facultyData.isEmpty() && !secondCellText.isEmpty() && !secondCellText.matches("^[0-9.]+$")) facultyData = secondCellText;
                                    }
                                    
                                    Course course = PortalParser.parseCourse(courseId++, cellText, titleData, slotData, facultyData);
                                    courses.add(course);
                                    List<Slot> parsedSlots = PortalParser.parseSlots(course.id, slotIdx, slotData);
                                    slots.addAll(parsedSlots);
                                    slotIdx += parsedSlots.size();
                                }
                            }
                        }
                    }
                    else
                    {
                        // With no table found nothing is added, so the zero-course check below
                        // returns a failure.
                        Log.w("VTOPHtmlParsers", "parseCoursesAndSlots: No course table found in response");
                    }
                }
            }
            // Only entries added by this response are counted, whichever parser ran.
            int courseCount = ctx.courses.size() - coursesBefore;
            int slotCount = ctx.slots.size() - slotsBefore;

            // A successful HTTP response that adds no course is still reported as a failure with
            // its status code.
            if (courseCount == 0) 
            {
                // Log when no courses were parsed
                Log.w("NativeSyncBridge", "Task COURSES: 0 courses " +
                        "parsed from response; retained " + 
                        ctx.cachedCourses.size() + " cached courses from Room DB");
                return TaskResult.failure("Zero courses parsed from response", 10L, res.statusCode);
            }
            // Return success to allow progression
            int cacheSize = ctx.cachedCourses.size();
            return TaskResult.success(10L);
        } 
        else if (!res.isSuccess)
        {
            // Reached when the body is missing or blank and the request was not successful. The
            // cache count is only logged; this path does not change the cache.
            Log.w("NativeSyncBridge", "Task COURSES: HTTP error " + res.statusCode + "; retained " + state.context.cachedCourses.size() + " cached courses from Room DB");
            return TaskResult.failure("HTTP error: " + res.statusCode, 10L, res.statusCode);
        }
        else 
        {
            // Reached when the request succeeded but the body is null or whitespace only.
            Log.w("NativeSyncBridge", "Task COURSES: Empty response body; retained " + state.context.cachedCourses.size() + " cached courses from Room DB");
            return TaskResult.failure("Empty response body from courses endpoint", 10L, res.statusCode);
        }
    }

}
