/*
 * Builds one-line diagnostic log records for HTTP responses and ingestion runs, and keeps a
 * per-key error count that threads can share. logResponse trims and lowercases the body once and
 * derives an auth/error flag from the status and from phrases in the body. It then sorts the body
 * into empty, JSON, HTML or raw text and builds a short structure summary for that format.
 * Everything goes out as one INFO record through java.util.logging. ErrorTally is separate from
 * the logging methods and only adds up and reports counts.
 */
package app.sync;

public final class ResponseLogger {
    /**
     * Counts occurrences per key, and every method synchronizes on the tally so increments and
     * reads do not interleave.
     */
    public static final class ErrorTally {
        public final java.util.HashMap<String, Integer> counts = new java.util.HashMap<>();

        public final synchronized void increment(String k) {
            // Null and empty keys share the "unknown" bucket, so increment(null) followed by
            // increment("") gives unknown: 2.
            String key = (k == null || k.isEmpty()) ? "unknown" : k;
            this.counts.put(key, ((Integer) this.counts.getOrDefault(key, 0)).intValue() + 1);
        }

        public final synchronized int total() {
            int sum = 0;
            for (Object obj : this.counts.values()) {
                sum += ((Integer) obj).intValue();
            }
            return sum;
        }

        public final synchronized String summarize() {
            if (this.counts.isEmpty()) {
                return "none";
            }
            StringBuilder sb = new StringBuilder();
            // Entries come out in HashMap iteration order, which is unspecified, so the order of
            // the "key: n" pairs can differ between runs.
            for (java.util.Map.Entry<String, Integer> entry : this.counts.entrySet()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(entry.getKey()).append(": ").append(entry.getValue());
            }
            return sb.toString();
        }
    }

    public static void logResponse(int status, String url, String contentType, String rawBody) {
        int bodyLength;
        // A null body is treated as empty, so it is reported as EMPTY with a length of 0.
        String safeBody = rawBody == null ? "" : rawBody;
        bodyLength = safeBody.length();
        String trimmed = safeBody.trim();
        String normalized = trimmed.toLowerCase(java.util.Locale.US);
        String format;
        String structure;

        // Status codes and body phrases that indicate an expired session or a server-side failure
        boolean authError = status == 401 || status == 403
                || normalized.contains("session expired")
                || normalized.contains("not authorized")
                || normalized.contains("login to continue")
                || (normalized.contains("vtop: login") && normalized.contains("passwd"))
                || normalized.contains("invalid session")
                || normalized.contains("server error")
                || normalized.contains("access denied");

        if (trimmed.isEmpty()) {
            format = "EMPTY";
            structure = "No body content";
        } else if ((trimmed.startsWith("{") && trimmed.endsWith("}")) || (trimmed.startsWith("[") && trimmed.endsWith("]"))) {
            format = "JSON";
            try {
                if (trimmed.startsWith("[")) {
                    org.json.JSONArray arr = new org.json.JSONArray(trimmed);
                    structure = "Root Array with " + arr.length() + " items";
                } else {
                    org.json.JSONObject obj = new org.json.JSONObject(trimmed);
                    java.util.List<String> keys = new java.util.ArrayList<String>();
                    java.util.Iterator<String> keysIt = obj.keys();
                    while (keysIt.hasNext()) {
                        keys.add(keysIt.next());
                    }
                    // Sorting keeps the summary stable whatever order the parser gives the keys
                    // in, so {"b":1,"a":2} logs Keys: [a, b].
                    java.util.Collections.sort(keys);
                    structure = "Keys: " + keys.toString();
                }
            } catch (Exception jsonErr) {
                structure = "Malformed JSON (" + jsonErr.getMessage() + ")";
            }
        } else if (normalized.contains("<html") || normalized.contains("<table") || normalized.contains("<div") || normalized.contains("<!doctype")) {
            format = "HTML";
            try {
                org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(trimmed);
                org.jsoup.select.Elements tables = doc.select("table");
                if (tables.isEmpty()) {
                    org.jsoup.select.Elements titles = doc.select("title");
                    // text() joins the text of every matched title element.
                    String title = titles.isEmpty() ? "No title" : titles.text().trim();
                    structure = "No tables, Title: '" + title + "'";
                } else {
                    StringBuilder tBuilder = new StringBuilder();
                    tBuilder.append(tables.size()).append(" table(s): ");
                    // At most three tables are described: with five tables the prefix still reads
                    // 5 table(s), but only the first three are listed.
                    int maxToLog = Math.min(3, tables.size());
                    for (int i = 0; i < maxToLog; i++) {
                        org.jsoup.nodes.Element t = tables.get(i);
                        String id = t.attributes() != null ? t.attributes().get("id") : "";
                        String cl = t.attr("class").trim();
                        // select searches all descendants, so the rows of a nested table are also
                        // counted for the table that contains it.
                        int rows = t.select("tr").size();
                        if (i > 0) {
                            tBuilder.append(", ");
                        }
                        tBuilder.append("[id='").append(id).append("' class='").append(cl).append("' rows=").append(rows).append("]");
                    }
                    structure = tBuilder.toString();
                }
            } catch (Exception htmlErr) {
                structure = "HTML parsing error (" + htmlErr.getMessage() + ")";
            }
        } else {
            format = "RAW_TEXT";
            structure = "Length: " + bodyLength;
        }

        java.util.logging.Logger.getLogger(ResponseLogger.class.getName()).info(String.format(java.util.Locale.US,
                "[%s %s] Status: %d | Type: %s | Bytes: %d | Format: %s | Structure: %s | Auth/Error: %b",
                "POST", url, status, (contentType != null ? contentType : "unknown"), bodyLength, format, structure, authError));
    }

    /**
     * The format order differs from the parameter order: processed is logged as Extracted, skipped
     * as Rejected followed by details in parentheses, and fetchCompleted as Staged.
     */
    public static void logIngestionAudit(String group, String details, int processed, int skipped, int fetchCompleted) {
        java.util.logging.Logger.getLogger(ResponseLogger.class.getName()).info(String.format(java.util.Locale.US,
                "==> Task %s Ingestion Audit: Extracted=%d | Rejected=%d (%s) | Staged=%d",
                group, processed, skipped, details, fetchCompleted));
    }
}
