/*
 * Stand-in for the marks-sharing statistics service (https://statistics.example, the setting
 * studentcc_api_base_url), which can't be reached here. Plain JDK HTTP server, state in memory:
 * it keeps the course totals (v1/contributions) and CGPA summaries (v1/academic-summary) each
 * participant sends, deletes a participant's data on withdraw (DELETE v1/contributions), and answers
 * v1/class-statistics (count, mean, variance, standard deviation) from the totals it holds.
 * Served by the portal stand-in's program (PortalServer).
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StatisticsService {
    /** One course total as sent: the class it belongs to and the total out of marksBasis. */
    static final class Contribution {
        final String key;
        final double total;
        final long at;

        Contribution(String key, double total, long at) {
            this.key = key;
            this.total = total;
            this.at = at;
        }
    }

    /** participant id -> (class key -> its latest total); participant id -> {atLeastNine, shareClassTally}. */
    final Map<String, Map<String, Contribution>> contributions = new HashMap<>();
    final Map<String, boolean[]> summaries = new HashMap<>();

    /** Adds the service's contexts to the server; each server keeps its own data. */
    public static void register(HttpServer server) {
        StatisticsService service = new StatisticsService();
        server.createContext("/v1/contributions", service::contributions);
        server.createContext("/v1/academic-summary", service::academicSummary);
        server.createContext("/v1/class-statistics", service::classStatistics);
    }

    void contributions(HttpExchange exchange) throws IOException {
        String participant = participant(exchange);
        if (participant == null) {
            send(exchange, 401, "{\"error\":\"sign-in required\"}");
            return;
        }
        if ("DELETE".equals(exchange.getRequestMethod())) {
            int deleted;
            synchronized (contributions) {
                Map<String, Contribution> removed = contributions.remove(participant);
                summaries.remove(participant);
                deleted = removed == null ? 0 : removed.size();
            }
            send(exchange, 200, "{\"source\":\"studentcc\",\"status\":\"withdrawn\",\"deletedContributions\":" + deleted + "}");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{\"error\":\"method\"}");
            return;
        }
        Map<String, Object> body = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String key = body == null ? null : classKey(str(body, "campus"), str(body, "semesterId"), str(body, "classId"), str(body, "stage"));
        Object total = body == null ? null : body.get("total");
        Object basis = body == null ? null : body.get("marksBasis");
        if (key == null || !(total instanceof Double) || !(basis instanceof Double) || basis(str(body, "stage")) != (Double) basis
                || (Double) total < 0 || (Double) total > (Double) basis || str(body, "courseCode") == null) {
            send(exchange, 400, "{\"error\":\"invalid contribution\"}");
            return;
        }
        synchronized (contributions) {
            contributions.computeIfAbsent(participant, p -> new HashMap<>())
                    .put(key, new Contribution(key, (Double) total, System.currentTimeMillis()));
        }
        send(exchange, 200, statistics(str(body, "campus"), str(body, "semesterId"), str(body, "classId"), str(body, "stage")));
    }

    void academicSummary(HttpExchange exchange) throws IOException {
        String participant = participant(exchange);
        if (participant == null) {
            send(exchange, 401, "{\"error\":\"sign-in required\"}");
            return;
        }
        Map<String, Object> body = "POST".equals(exchange.getRequestMethod())
                ? parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : null;
        if (body == null || !(body.get("cgpaAtLeastNine") instanceof Boolean)) {
            send(exchange, 400, "{\"error\":\"invalid summary\"}");
            return;
        }
        synchronized (contributions) {
            summaries.put(participant, new boolean[]{(Boolean) body.get("cgpaAtLeastNine"), Boolean.TRUE.equals(body.get("shareClassTally"))});
        }
        send(exchange, 200, "{\"source\":\"studentcc\",\"status\":\"saved\"}");
    }

    void classStatistics(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
            send(exchange, 401, "{\"error\":\"sign-in required\"}");
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String campus = query.get("campus"), semesterId = query.get("semesterId"), classId = query.get("classId"), stage = query.get("stage");
        if (classKey(campus, semesterId, classId, stage) == null) {
            send(exchange, 400, "{\"error\":\"invalid class\"}");
            return;
        }
        send(exchange, 200, statistics(campus, semesterId, classId, stage));
    }

    /** The class statistics of one class and stage, computed from the totals held now. */
    String statistics(String campus, String semesterId, String classId, String stage) {
        String key = classKey(campus, semesterId, classId, stage);
        int count = 0, nineCount = 0, tallies = 0;
        double sum = 0, squares = 0;
        long updatedAt = 0;
        synchronized (contributions) {
            for (Map.Entry<String, Map<String, Contribution>> participant : contributions.entrySet()) {
                Contribution c = participant.getValue().get(key);
                if (c == null) continue;
                count++;
                sum += c.total;
                squares += c.total * c.total;
                updatedAt = Math.max(updatedAt, c.at);
                boolean[] summary = summaries.get(participant.getKey());
                if (summary != null && summary[1]) {
                    tallies++;
                    if (summary[0]) nineCount++;
                }
            }
        }
        StringBuilder json = new StringBuilder("{\"source\":\"studentcc\",\"campus\":\"").append(campus)
                .append("\",\"semesterId\":\"").append(semesterId).append("\",\"classId\":\"").append(classId)
                .append("\",\"stage\":\"").append(stage).append("\",\"marksBasis\":").append((int) basis(stage))
                .append(",\"status\":\"").append(count > 0 ? "available" : "insufficient_data")
                .append("\",\"count\":").append(count).append(",\"minContributors\":1");
        if (count > 0) {
            double mean = sum / count;
            // Population variance: one contributor has none, and it never exceeds basis²/4.
            double variance = Math.max(0, squares / count - mean * mean);
            json.append(",\"mean\":").append(mean).append(",\"variance\":").append(variance)
                    .append(",\"sd\":").append(Math.sqrt(variance));
        }
        json.append(",\"updatedAt\":").append(updatedAt == 0 ? "null" : "\"" + DateTimeFormatter
                .ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(updatedAt)) + "\"");
        json.append(",\"cgpaAtLeastNineCount\":").append(tallies == 0 ? "null" : String.valueOf(nineCount));
        return json.append('}').toString();
    }

    /** A class and stage as one key, or null when a part is missing or malformed. */
    static String classKey(String campus, String semesterId, String classId, String stage) {
        String id = "[A-Za-z0-9][A-Za-z0-9_-]{0,79}";
        if (campus == null || !campus.matches("[A-Z]{2}") || semesterId == null || !semesterId.matches(id)
                || classId == null || !classId.matches(id) || basis(stage) < 0) return null;
        return campus + ":" + semesterId + ":" + classId + ":" + stage;
    }

    static double basis(String stage) {
        return "INTERNAL_60".equals(stage) ? 60 : "FINAL_100".equals(stage) ? 100 : -1;
    }

    /** The participant of an authenticated request (Bearer token and participant header), else null. */
    static String participant(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String participant = exchange.getRequestHeaders().getFirst("X-StudentCC-Participant");
        boolean signedIn = auth != null && auth.startsWith("Bearer ") && !auth.substring(7).trim().isEmpty();
        return signedIn && participant != null && !participant.trim().isEmpty() ? participant.trim() : null;
    }

    static String str(Map<String, Object> body, String name) {
        Object value = body.get(name);
        return value instanceof String ? (String) value : null;
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        PortalServer.send(exchange, code, "application/json", body);
    }

    /** Reads one flat JSON object (string, number, boolean and null values); null if it is not one. */
    static Map<String, Object> parse(String text) {
        Map<String, Object> values = new LinkedHashMap<>();
        int[] at = {0};
        try {
            expect(text, at, '{');
            if (peek(text, at) == '}') return values;
            while (true) {
                String name = string(text, at);
                expect(text, at, ':');
                char c = peek(text, at);
                Object value;
                if (c == '"') value = string(text, at);
                else {
                    int start = at[0];
                    while (at[0] < text.length() && ",} \t\r\n".indexOf(text.charAt(at[0])) < 0) at[0]++;
                    String word = text.substring(start, at[0]);
                    value = word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE
                            : word.equals("null") ? null : (Object) Double.valueOf(word);
                }
                values.put(name, value);
                if (peek(text, at) != ',') break;
                at[0]++;
            }
            expect(text, at, '}');
            return values;
        } catch (RuntimeException malformed) {
            return null;
        }
    }

    static char peek(String text, int[] at) {
        while (Character.isWhitespace(text.charAt(at[0]))) at[0]++;
        return text.charAt(at[0]);
    }

    static void expect(String text, int[] at, char c) {
        if (peek(text, at) != c) throw new IllegalArgumentException("expected " + c);
        at[0]++;
    }

    /**
     * An escape that JSON does not define, such as a backslash before q, yields the letter itself
     * here, where a JSON parser would reject the string.
     */
    static String string(String text, int[] at) {
        expect(text, at, '"');
        StringBuilder out = new StringBuilder();
        for (char c; (c = text.charAt(at[0]++)) != '"'; ) {
            if (c == '\\') {
                c = text.charAt(at[0]++);
                if (c == 'u') {
                    c = (char) Integer.parseInt(text.substring(at[0], at[0] + 4), 16);
                    at[0] += 4;
                } else if (c == 'n') c = '\n';
                else if (c == 't') c = '\t';
                else if (c == 'r') c = '\r';
                else if (c == 'b') c = '\b';
                else if (c == 'f') c = '\f';
            }
            out.append(c);
        }
        return out.toString();
    }
}
