/*
 * Stand-in for the university portal's native host (VtopClient.DEFAULT_BASE_URL), which can't be
 * reached here, and the program that serves the other stand-ins of outside hosts. A plain JDK
 * HTTP server: it signs in the one student of student.properties (POST /vtop/login with username
 * and password; the answer sets the session cookie and carries the page's _csrf), refuses requests
 * without that session as the portal does, and answers the endpoints of app/sync's tasks from the
 * data file, in the JSON (and, for the spotlight, HTML) shapes VtopJsonParsers, VtopHtmlParser and
 * ExamScheduleParser read.
 *
 * Run: java -cp target/classes portal.PortalServer [port [data file]] (after mvn compile; port 8080,
 * data stubs/portal/student.properties), or start(0) from a test.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance per started server holds the loaded data and the sessions that login issues. The
 * static helpers at the end (fields, form, body, escape, send) are also called by EventsHub and
 * CyrerioStatistics.
 */
public final class PortalServer {
    /**
     * A relative path, resolved against the working directory, so main and start(port) find the
     * file only when run from the folder that holds stubs.
     */
    public static final Path DEFAULT_DATA = Paths.get("stubs", "portal", "student.properties");

    /**
     * Loaded once in start and only read afterwards. Keys are flat: student.*, semester,
     * course.N.*, and numbered lists such as exam.N, calendar.N, leave.N, receipt.N and
     * spotlight.N.
     */
    final Properties data;
    /** Session cookie value to the csrf token issued with it. */
    final Map<String, String> sessions = new ConcurrentHashMap<>();

    PortalServer(Properties data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        // A non-numeric first argument makes parseInt throw before anything is served. Port 0
        // takes a free port, and the line below prints it.
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
        System.out.println("Portal stand-in on http://localhost:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        return start(port, DEFAULT_DATA);
    }

    /** Serves on the loopback address; port 0 takes a free port (server.getAddress().getPort()). */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        // Loading through a UTF-8 Reader lets the data file hold non-Latin-1 text.
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        // Bound to the loopback address only, so only this machine can connect. A backlog of 0
        // leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The portal contexts are registered before the others. All of them are registered before
        // start, so the first request already finds every path.
        new PortalServer(data).register(server);
        // The other stand-ins this program serves are registered here, each by its own
        // static register(server).
        HostelDocument.register(server);
        StatisticsService.register(server);
        EventsHub.register(server);
        CyrerioStatistics.register(server);
        ReleaseHost.register(server);
        server.start();
        return server;
    }

    /**
     * HttpServer picks the context with the longest matching path prefix. Every portal path except
     * /vtop/login goes through endpoint(), so only login is open without a session. For example,
     * json("data", cgpa()) answers {"data":{"cgpa":...,"creditEarned":...}}.
     */
    void register(HttpServer server) {
        server.createContext("/vtop/login", this::login);
        endpoint(server, "/students/studentRegisteredCourse", p -> json("studentRegisteredCourse", courses(p)));
        endpoint(server, "/login/vitian/viewAttendanceCal", p -> json("attendanceCalData", attendance(p)));
        endpoint(server, "/login/vitian/activeSemMarkView", p -> json("activeSemMarkView", marks(p)));
        // Shares marks() with activeSemMarkView, so both paths give the same rows for the current
        // semester.
        endpoint(server, "/login/vitian/gradeDetailsBySemId", p -> json("gradeDetailsBySemId", marks(p)));
        endpoint(server, "/login/vitian/gradePageMarkBySemIdCourseId", p -> json("gradePageMarkBySemIdCourseId", courseMarks(p)));
        endpoint(server, "/login/vitian/cgpaView", p -> json("data", cgpa()));
        // Gives the same answer as cgpaView; cgpa() ignores the parameters, including the
        // semester.
        endpoint(server, "/examinations/examGradeView/StudentGradeHistory", p -> json("data", cgpa()));
        endpoint(server, "/login/vitian/examScheduleView", p -> json("examSchedule", exams(p)));
        endpoint(server, "/login/vitian/academicCalendar", p -> json("calendarEvents", calendar(p)));
        endpoint(server, "/login/vitian/studentHostelLeaveHistory", p -> json("leaveHistory", leaves()));
        endpoint(server, "/login/vitian/viewReceipt", p -> json("viewReceiptData", receipts()));
        endpoint(server, "/login/vitian/proctorDetail", p -> json("data", staff("proctor")));
        endpoint(server, "/login/vitian/hodDeanInfo", p -> json("data", staff("hod")));
        endpoint(server, "/login/vitian/myProfileInfo", p -> json("data", profile()));
        // spotlight answers HTML, which endpoint() detects by the leading "<" and sends as
        // text/html.
        endpoint(server, "/login/vitian/myNotificationDt", this::spotlight);
    }

    // ── sessions ──────────────────────────────────────────────────────────────

    void login(HttpExchange exchange) throws IOException {
        // The username is trimmed and compared ignoring case, while the password must match
        // exactly.
        Map<String, String> form = form(body(exchange));
        if (!data.getProperty("student.regNo").equalsIgnoreCase(form.getOrDefault("username", "").trim())
                || !data.getProperty("student.password").equals(form.get("password"))) {
            // A failed sign-in still answers 200. It is told apart from success by the
            // vtopLoginForm form and its message, and no cookie is set.
            send(exchange, 200, "text/html", "<html><body><form id=\"vtopLoginForm\">"
                    + "<p>Invalid User Id / Password</p></form></body></html>");
            return;
        }
        // The session is 32 upper-case hex digits and the csrf a dashed UUID. No code here removes
        // a session, so every earlier sign-in stays valid while the server runs.
        String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        String csrf = UUID.randomUUID().toString();
        sessions.put(session, csrf);
        // Path=/ makes the client send the cookie to every endpoint path.
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/; HttpOnly");
        // The page carries the csrf that form posts must echo as _csrf, and the registration
        // number in authorizedIDX.
        send(exchange, 200, "text/html", "<html><body><form id=\"logoutForm\">"
                + "<input type=\"hidden\" name=\"_csrf\" value=\"" + csrf + "\"/></form>"
                + "<input type=\"hidden\" id=\"authorizedIDX\" value=\"" + data.getProperty("student.regNo") + "\"/>"
                + "</body></html>");
    }

    /**
     * A portal endpoint: it needs the session cookie (else 401, the sign-in page's "session
     * expired"), the session's _csrf on form posts and the student's own number (else 403).
     */
    void endpoint(HttpServer server, String path, Function<Map<String, String>, String> answer) {
        server.createContext(path, exchange -> {
            // The body is read before any check, so the request stream is drained even when the
            // answer is 401 or 403.
            String body = body(exchange);
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            // Only the first Cookie header is searched, and within it the first JSESSIONID value
            // is used.
            Matcher cookie = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(cookies == null ? "" : cookies);
            // An unknown or missing session gives null, which is answered 401 before any parameter
            // is looked at.
            String csrf = cookie.find() ? sessions.get(cookie.group(1)) : null;
            if (csrf == null) {
                send(exchange, 401, "text/html", "<html><body>Your session expired. Login to continue.</body></html>");
                return;
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // JSON posts skip the _csrf check below; only form posts must carry the session's
            // token.
            boolean isJson = type != null && type.startsWith("application/json");
            Map<String, String> params = isJson ? jsonObject(body) : form(body);
            // regNo is preferred over authorizedID. When both are absent the empty string cannot
            // match the student's number, so the answer is 403.
            String regNo = params.getOrDefault("regNo", params.getOrDefault("authorizedID", ""));
            if ((!isJson && !csrf.equals(params.get("_csrf")))
                    || !data.getProperty("student.regNo").equalsIgnoreCase(regNo)) {
                send(exchange, 403, "text/html", "<html><body>You are not authorized to view this page.</body></html>");
                return;
            }
            String answerText = answer.apply(params);
            // Answers starting with "<" go out as HTML and the rest as JSON.
            send(exchange, 200, answerText.startsWith("<") ? "text/html" : "application/json", answerText);
        });
    }

    /** The semester asked for is the student's current one (an absent one counts as current). */
    boolean currentSemester(Map<String, String> params) {
        // semesterSubId is tried first, then semesterId, then semSubId. The chosen value is
        // trimmed and compared ignoring case with the data's semester.
        String asked = params.getOrDefault("semesterSubId", params.getOrDefault("semesterId", params.get("semSubId")));
        return asked == null || data.getProperty("semester").equalsIgnoreCase(asked.trim());
    }

    // ── answers ───────────────────────────────────────────────────────────────

    List<Object> courses(Map<String, String> params) {
        List<Object> rows = new ArrayList<>();
        // Because the semester test is part of the loop condition, any other semester yields an
        // empty list. Numbering stops at the first missing course.N.code, so a gap hides the later
        // courses.
        for (int n = 1; currentSemester(params) && data.getProperty("course." + n + ".code") != null; n++) {
            String c = "course." + n + ".";
            int attended = 0;
            int total = 0;
            // The attendance value is "date|status" entries joined by ";". For example, four days
            // with one Absent give attended 3 and total 4.
            for (String[] day : entries(data.getProperty(c + "attendance", ""))) {
                total++;
                // On-duty classes count as attended.
                if (!day[1].equalsIgnoreCase("Absent")) attended++;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("courseCode", data.getProperty(c + "code"));
            row.put("courseTitle", data.getProperty(c + "title"));
            row.put("courseType", data.getProperty(c + "type"));
            // Credits are parsed to Double so the JSON shows them as numbers, for example 4.0.
            row.put("credits", Double.valueOf(data.getProperty(c + "credits")));
            row.put("slotName", data.getProperty(c + "slot"));
            row.put("venue", data.getProperty(c + "venue"));
            row.put("facultyName", data.getProperty(c + "faculty"));
            row.put("courseId", data.getProperty(c + "courseId"));
            row.put("classId", data.getProperty(c + "classId"));
            row.put("attendedClass", attended);
            row.put("totalClass", total);
            // Rounded to a whole percent: 2 of 3 gives 66.67, then 67. With no classes the result
            // is 0.
            row.put("attendancePercentage", total == 0 ? 0 : Math.round(attended * 100.0 / total));
            rows.add(row);
        }
        return rows;
    }

    /** The numbered prefix ("course.2.") of the course with this portal course id, or null. */
    String courseById(String courseId) {
        for (int n = 1; data.getProperty("course." + n + ".code") != null; n++) {
            // A null courseId never equals a stored one, so a request without courseId ends with
            // null.
            if (data.getProperty("course." + n + ".courseId").equals(courseId)) return "course." + n + ".";
        }
        return null;
    }

    List<Object> attendance(Map<String, String> params) {
        List<Object> rows = new ArrayList<>();
        // A course asked for in another semester, or one not in the data, gives an empty list
        // rather than an error.
        String c = currentSemester(params) ? courseById(params.get("courseId")) : null;
        if (c == null) return rows;
        // For a slot such as "A1+TA1" every row gets "A1".
        String firstSlot = data.getProperty(c + "slot").split("\\+")[0];
        for (String[] day : entries(data.getProperty(c + "attendance", ""))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("attendanceDate", day[0]);
            row.put("attendanceSlot", firstSlot);
            row.put("attendanceStatus", day[1]);
            rows.add(row);
        }
        return rows;
    }

    List<Object> assessments(String c) {
        List<Object> rows = new ArrayList<>();
        // Each marks entry is "title|max|scored|weightage", for example "CAT1|50|40|15".
        for (String[] mark : entries(data.getProperty(c + "marks", ""))) {
            double max = Double.parseDouble(mark[1]);
            double scored = Double.parseDouble(mark[2]);
            double weightage = Double.parseDouble(mark[3]);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("markTitle", mark[0]);
            row.put("maxMark", max);
            row.put("scoredMark", scored);
            row.put("weightage", weightage);
            // Scaled to the weightage and rounded to two places. For 17 of 30 at weightage 10 the
            // value is 5.666…, which becomes 566.67 after ×100, rounds to 567 and divides back to
            // 5.67.
            row.put("weightageMark", Math.round(scored * weightage / max * 100) / 100.0);
            row.put("status", "Present");
            rows.add(row);
        }
        return rows;
    }

    List<Object> marks(Map<String, String> params) {
        List<Object> rows = new ArrayList<>();
        for (int n = 1; currentSemester(params) && data.getProperty("course." + n + ".code") != null; n++) {
            String c = "course." + n + ".";
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("courseCode", data.getProperty(c + "code"));
            row.put("courseType", data.getProperty(c + "type"));
            // The portal's classNbr key is filled from the data's classId.
            row.put("classNbr", data.getProperty(c + "classId"));
            row.put("markList", assessments(c));
            rows.add(row);
        }
        return rows;
    }

    List<Object> courseMarks(Map<String, String> params) {
        String c = currentSemester(params) ? courseById(params.get("courseId")) : null;
        return c == null ? new ArrayList<>() : assessments(c);
    }

    Map<String, Object> cgpa() {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("cgpa", Double.valueOf(data.getProperty("student.cgpa")));
        row.put("creditEarned", Double.valueOf(data.getProperty("student.creditsEarned")));
        return row;
    }

    List<Object> exams(Map<String, String> params) {
        List<Object> rows = new ArrayList<>();
        if (!currentSemester(params)) return rows;
        // Each exam.N value needs six "|" fields: code, type, date, time, venue and seat.
        for (String[] exam : numbered("exam")) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("courseCode", exam[0]);
            row.put("examType", exam[1]);
            row.put("examDate", exam[2]);
            row.put("examTime", exam[3]);
            row.put("venue", exam[4]);
            row.put("seatNumber", exam[5]);
            rows.add(row);
        }
        return rows;
    }

    /** The events of the month asked for (yearMonth yyyy-MM), or all of them. */
    List<Object> calendar(Map<String, String> params) {
        List<Object> rows = new ArrayList<>();
        // Without yearMonth the prefix is "", which every date starts with, so all events are
        // returned. With "2024-03" only dates starting that way are kept. No semester check
        // applies here.
        String month = params.getOrDefault("yearMonth", "");
        for (String[] event : numbered("calendar")) {
            if (!event[0].startsWith(month)) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("calendarDate", event[0]);
            row.put("eventTitle", event[1]);
            rows.add(row);
        }
        return rows;
    }

    List<Object> leaves() {
        List<Object> rows = new ArrayList<>();
        // Each leave.N value needs six fields: id, type, status, from, to and reason.
        for (String[] leave : numbered("leave")) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("leaveId", leave[0]);
            row.put("leaveType", leave[1]);
            row.put("leaveStatus", leave[2]);
            row.put("leaveFromDate", leave[3]);
            row.put("leaveToDate", leave[4]);
            row.put("leaveReason", leave[5]);
            rows.add(row);
        }
        return rows;
    }

    List<Object> receipts() {
        List<Object> rows = new ArrayList<>();
        for (String[] receipt : numbered("receipt")) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("receiptNumber", receipt[0]);
            // The amount stays a String, so write emits it quoted rather than as a number.
            row.put("receiptAmount", receipt[1]);
            row.put("receiptDate", receipt[2]);
            rows.add(row);
        }
        return rows;
    }

    Map<String, Object> staff(String who) {
        Map<String, Object> row = new LinkedHashMap<>();
        // Absent keys give "" here, whereas profile() passes null, which write emits as the quoted
        // text "null".
        row.put("empName", data.getProperty(who + ".name", ""));
        row.put("empEmail", data.getProperty(who + ".email", ""));
        row.put("empMobile", data.getProperty(who + ".mobile", ""));
        row.put("cabin", data.getProperty(who + ".cabin", ""));
        return row;
    }

    Map<String, Object> profile() {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("studentName", data.getProperty("student.name"));
        row.put("regNo", data.getProperty("student.regNo"));
        row.put("email", data.getProperty("student.email"));
        row.put("mobileNumber", data.getProperty("student.mobile"));
        row.put("school", data.getProperty("student.school"));
        row.put("program", data.getProperty("student.program"));
        return row;
    }

    String spotlight(Map<String, String> params) {
        StringBuilder html = new StringBuilder("<html><body><div id=\"spotlight\">");
        for (String[] item : numbered("spotlight")) {
            // An item is "title|link"; one without a link gets an empty href. params is unused, as
            // only the Function shape is needed.
            html.append("<a href=\"").append(escape(item.length > 1 ? item[1] : "")).append("\">")
                    .append(escape(item[0])).append("</a>");
        }
        return html.append("</div></body></html>").toString();
    }

    // ── data file, requests and JSON ─────────────────────────────────────────

    /** The "|" fields of prefix.1, prefix.2, ... while they exist. */
    List<String[]> numbered(String prefix) {
        List<String[]> rows = new ArrayList<>();
        // Stops at the first missing number, so prefix.1 and prefix.3 without prefix.2 return one
        // row.
        for (int n = 1; data.getProperty(prefix + "." + n) != null; n++) {
            rows.add(fields(data.getProperty(prefix + "." + n)));
        }
        return rows;
    }

    static List<String[]> entries(String value) {
        List<String[]> rows = new ArrayList<>();
        // An empty value splits into a single blank entry, which is skipped, giving an empty list.
        // A trailing ";" is harmless for the same reason.
        for (String entry : value.split(";")) {
            if (!entry.trim().isEmpty()) rows.add(fields(entry));
        }
        return rows;
    }

    static String[] fields(String entry) {
        // String.split drops trailing empty strings, so a last field left empty is not in the
        // array.
        String[] fields = entry.split("\\|");
        for (int i = 0; i < fields.length; i++) fields[i] = fields[i].trim();
        return fields;
    }

    static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        // An empty body gives no pairs. Pieces without "=" or with an empty name are skipped, and
        // a repeated name keeps its last value. For example, "username=ab+c&password=x%21" gives
        // username "ab c" and password "x!".
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The string fields of a flat JSON object, as the app's JSON posts send them. */
    static Map<String, String> jsonObject(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        // Only "string":"string" pairs match. Numbers, booleans and nulls are left out, and string
        // pairs inside nested objects are picked up as if they were top-level.
        Matcher field = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        while (field.find()) {
            // Removes the backslash in front of each escaped character, so \" becomes " and \\
            // becomes \.
            params.put(field.group(1).replaceAll("\\\\(.)", "$1"), field.group(2).replaceAll("\\\\(.)", "$1"));
        }
        return params;
    }

    static String json(String key, Object value) {
        StringBuilder out = new StringBuilder("{");
        write(out, key);
        out.append(':');
        write(out, value);
        return out.append('}').toString();
    }

    /**
     * Walks Maps and Lists recursively and writes Numbers through their toString, so a Double
     * prints 4.0 and a Long prints 75. Anything else, Booleans and null included, becomes a quoted
     * string.
     */
    static void write(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String separator = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(separator);
                write(out, String.valueOf(entry.getKey()));
                out.append(':');
                write(out, entry.getValue());
                separator = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String separator = "";
            for (Object item : (List<?>) value) {
                out.append(separator);
                write(out, item);
                separator = ",";
            }
            out.append(']');
        } else if (value instanceof Number) {
            out.append(value);
        } else {
            out.append('"');
            for (char ch : String.valueOf(value).toCharArray()) {
                if (ch == '"' || ch == '\\') out.append('\\').append(ch);
                else if (ch < 0x20) out.append(String.format("\\u%04x", (int) ch));
                else out.append(ch);
            }
            out.append('"');
        }
    }

    static String escape(String text) {
        // "&" is replaced first so the ampersands of the entities added next are not escaped
        // again. Escaping the quote is enough for values placed inside double-quoted attributes.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        // The charset is appended with no space, giving for example "text/html;charset=UTF-8", and
        // the text is encoded to match.
        send(exchange, status, type + ";charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The length is sent up front. With the JDK server a length of 0 means chunked encoding,
        // so an empty text still gets a (zero-length) body.
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the response stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
