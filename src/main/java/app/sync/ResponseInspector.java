/*
 * Classifies an HTTP response body and logs one summary line for it through java.util.logging.
 * inspect trims the body and raises an auth/error flag from status 401 or 403 or from marker
 * phrases. It then picks a format from the body's first and last characters or from HTML tag
 * markers, and builds a structure description with org.json or jsoup. Everything is packed into an
 * InspectionResult, whose toString becomes the log message. Counters is a separate synchronized
 * tally of string keys that inspect does not touch.
 */
package app.sync;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseInspector {

    /**
     * Immutable snapshot of one inspected response; method is fixed to "POST", and a null content
     * type is stored as "unknown".
     */
    public static final class InspectionResult {
        public final String method;
        public final String url;
        public final int status;
        public final int byteCount;
        public final boolean authError;
        public final String format;
        public final String clientType;
        public final String structure;

        public InspectionResult(String url, int status, String contentType, int byteCount, String format, String structure, boolean authError) {
            this.url = url;
            this.method = "POST";
            this.status = status;
            this.clientType = contentType == null ? "unknown" : contentType;
            this.byteCount = byteCount;
            this.format = format;
            this.structure = structure;
            this.authError = authError;
        }

        @Override
        public final String toString() {
            Locale locale = Locale.US;
            return "[" + this.method + " " + this.url + "] Status: " + this.status + " | Type: " + this.clientType + " | Bytes: " + this.byteCount + " | Format: " + this.format + " | Structure: " + this.structure + " | Auth/Error: " + this.authError;
        }
    }

    /**
     * Every method locks the same instance, so the getOrDefault-then-put in increment cannot lose
     * a count when two threads increment the same key.
     */
    public static final class Counters {
        public final HashMap counts = new HashMap();

        /**
         * Returns "none" for an empty tally, otherwise pairs such as "json: 2, html: 1" in HashMap
         * iteration order, which is unspecified.
         */
        public final synchronized String summarize() {
            if (this.counts.isEmpty()) {
                return "none";
            }
            StringBuilder sb = new StringBuilder();
            for (Map.Entry entry : (Set<Map.Entry>) this.counts.entrySet()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append((String) entry.getKey());
                sb.append(": ");
                sb.append(entry.getValue());
            }
            return sb.toString();
        }

        /**
         * Sums every stored count as an int, so an empty tally gives 0.
         */
        public final synchronized int total() {
            int sum;
            sum = 0;
            for (Integer count : (Collection<Integer>) this.counts.values()) {
                sum += count.intValue();
            }
            return sum;
        }

        public final synchronized void increment(String key) {
            // Null and empty keys share the single "unknown" slot, so increment(null) followed by
            // increment("") leaves "unknown: 2".
            if (key == null || key.isEmpty()) {
                key = "unknown";
            }
            this.counts.put(key, Integer.valueOf(((Integer) this.counts.getOrDefault(key, 0)).intValue() + 1));
        }
    }

    // Classifies a response body as empty, JSON, HTML or raw text and summarises its structure
    public static void inspect(int status, String url, String contentType, String body) {
        String text = body == null ? "" : body;
        String format;
        String structure;
        String trimmed = text.trim();
        String lowerCase = trimmed.toLowerCase(Locale.US);
        // Matching uses the lower-cased trimmed body, so the phrases are case-insensitive. The
        // login-page marker needs both phrases. "server error" and "access denied" also set the
        // flag, even when the status is, say, 200 or 500.
        boolean authError = status == 401 || status == 403 || lowerCase.contains("session expired") || lowerCase.contains("not authorized") || lowerCase.contains("login to continue") || (lowerCase.contains("vtop: login") && lowerCase.contains("passwd")) || lowerCase.contains("invalid session") || lowerCase.contains("server error") || lowerCase.contains("access denied");
        if (trimmed.isEmpty()) {
            format = "EMPTY";
            structure = "No body content";
        } else {
            // Only the outer characters are checked, so "{not json}" is classed JSON and then
            // described through the catch below as "Malformed JSON (...)".
            if ((trimmed.startsWith("{") && trimmed.endsWith("}")) || (trimmed.startsWith("[") && trimmed.endsWith("]"))) {
                format = "JSON";
                try {
                    // Arrays are summarised by item count only. Object keys are sorted, so
                    // {"b":1,"a":2} gives "Keys: [a, b]" whatever order the parser returns.
                    if (trimmed.startsWith("[")) {
                        structure = "Root Array with " + new JSONArray(trimmed).length() + " items";
                    } else {
                        JSONObject jsonObject = new JSONObject(trimmed);
                        ArrayList keyList = new ArrayList();
                        Iterator keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            keyList.add((String) keys.next());
                        }
                        Collections.sort(keyList);
                        structure = "Keys: " + keyList.toString();
                    }
                } catch (Exception e) {
                    structure = "Malformed JSON (" + e.getMessage() + ")";
                }
            } else if (lowerCase.contains("<html") || lowerCase.contains("<table") || lowerCase.contains("<div") || lowerCase.contains("<!doctype")) {
                format = "HTML";
                try {
                    org.jsoup.nodes.Document document = org.jsoup.Jsoup.parse(trimmed);
                    org.jsoup.select.Elements tables = document.select("table");
                    if (tables.isEmpty()) {
                        org.jsoup.select.Elements titles = document.select("title");
                        // With no table elements, the combined text of all title elements is
                        // reported, or "No title" when there is none.
                        structure = "No tables, Title: '" + (titles.isEmpty() ? "No title" : titles.text().trim()) + "'";
                    } else {
                        StringBuilder sb = new StringBuilder();
                        sb.append(tables.size());
                        sb.append(" table(s): ");
                        // The prefix counts every table, but at most the first three are
                        // described; five tables give "5 table(s): " followed by three bracketed
                        // entries.
                        for (int index = 0; index < Math.min(3, tables.size()); index++) {
                            org.jsoup.nodes.Element table = tables.get(index);
                            org.jsoup.nodes.Attributes attributes = table.attributes();
                            String id = attributes != null ? attributes.get("id") : "";
                            String cssClass = table.attr("class").trim();
                            // select("tr") counts every descendant row, so rows of a nested table
                            // are counted in the outer table as well.
                            int rowCount = table.select("tr").size();
                            if (index > 0) {
                                sb.append(", ");
                            }
                            sb.append("[id='");
                            sb.append(id);
                            sb.append("' class='");
                            sb.append(cssClass);
                            sb.append("' rows=");
                            sb.append(rowCount);
                            sb.append("]");
                        }
                        structure = sb.toString();
                    }
                } catch (Exception e2) {
                    structure = "HTML parsing error (" + e2.getMessage() + ")";
                }
            } else {
                // text.length() is taken on the untrimmed body and counts UTF-16 chars; the same
                // value is passed as byteCount below.
                structure = "Length: " + text.length();
                format = "RAW_TEXT";
            }
        }
        java.util.logging.Logger.getLogger(ResponseInspector.class.getName()).info(
                new InspectionResult(url, status, contentType, text.length(), format, structure, authError).toString());
    }
}
