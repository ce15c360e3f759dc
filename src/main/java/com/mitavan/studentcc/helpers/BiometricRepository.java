/*
 * Pulls the student's biometric punch records from the VTOP site one day at a time and caches them
 * in app preferences. syncBiometrics walks backwards from today over at most seven days. For each
 * day it posts a form body with the session token, the date and the student id, and hands each
 * accepted response page to parseRecords. Results are gathered per date in fetch order. If at
 * least one day succeeded, they are written as one JSON object under "records_by_date" together
 * with a sync timestamp.
 */
package com.mitavan.studentcc.helpers;

import android.content.Context;
import android.util.Log;

import com.mitavan.studentcc.models.BiometricRecord;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class BiometricRepository {

    public static final MediaType FORM_MEDIA_TYPE =
            MediaType.get("application/x-www-form-urlencoded; charset=UTF-8");

    /**
     * Built once at class load in the static block below, so every sync call shares this one
     * instance.
     */
    public static OkHttpClient HTTP_CLIENT;

    static {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(15L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(20L, TimeUnit.SECONDS);
        clientBuilder.retryOnConnectionFailure(true);
        HTTP_CLIENT = clientBuilder.build();
    }

    /**
     * Fetches biometric records of the last days from the active VTOP session and
     * stores them in the local cache. Returns the number of records fetched (0 or more)
     * or -1 when no day could be fetched.
     */
    public static int syncBiometrics(Context context, String csrf, String sid, String cookie, String userAgent) {
        // The csrf token, sid and cookie must all be non-empty. userAgent is optional and is only
        // sent when non-empty.
        if (context == null || csrf == null || csrf.isEmpty() || sid == null || sid.isEmpty() || cookie == null || cookie.isEmpty()) return -1;

        // The base is a constant, so both adjustments below leave it unchanged. They only keep the
        // path ending in exactly one "/vtop" with no trailing slash if the constant is edited.
        String baseUrl = "https://vtopcc.vit.ac.in/vtop";
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        if (!baseUrl.endsWith("/vtop")) {
            baseUrl = baseUrl.concat("/vtop");
        }
        String listUrl = baseUrl + "/getStudViewBioList";
        String referer = baseUrl + "/content";
        // Origin is the base with "/vtop" removed, leaving only scheme and host.
        String origin = baseUrl.substring(0, baseUrl.length() - "/vtop".length());

        int daysToFetch = 14;
        // daysToFetch is clamped to the range 1..7, so 14 becomes max(1, min(7, 14)) = 7. The loop
        // then covers today and the six previous days.
        int safeDays = Math.max(1, Math.min(7, daysToFetch));

        Map<String, List<BiometricRecord>> recordsByDate = new LinkedHashMap<>();
        int totalFetched = 0;
        int successDays = 0;

        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < safeDays; i++) {
            // The same label serves as the request's fromDate, the cache key and each record's
            // dateLabel. Locale.US keeps English month abbreviations whatever the device language
            // is.
            String ddmmmiyyyy = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(cal.getTime());
            try {
                // x is the current time in GMT, formatted like an HTTP date and recomputed for
                // each day's request. The initializer block sets the zone before format runs.
                String x = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US) {{
                    setTimeZone(TimeZone.getTimeZone("GMT"));
                }}.format(new Date());

                // Every field value is URL-encoded as UTF-8 to match the form media type declared
                // above.
                String body = "_csrf=" + URLEncoder.encode(csrf, StandardCharsets.UTF_8.name())
                        + "&fromDate=" + URLEncoder.encode(ddmmmiyyyy, StandardCharsets.UTF_8.name())
                        + "&authorizedID=" + URLEncoder.encode(sid, StandardCharsets.UTF_8.name())
                        + "&x=" + URLEncoder.encode(x, StandardCharsets.UTF_8.name());

                Request.Builder builder = new Request.Builder();
                builder.url(listUrl);
                builder.method("POST", RequestBody.create(FORM_MEDIA_TYPE, body));
                builder.addHeader("Cookie", cookie);
                builder.addHeader("X-Requested-With", "XMLHttpRequest");
                builder.addHeader("Referer", referer);
                builder.addHeader("Origin", origin);
                if (userAgent != null && !userAgent.isEmpty()) {
                    builder.addHeader("User-Agent", userAgent);
                }

                Request request = builder.build();

                // try-with-resources closes the response even when the page is rejected or nothing
                // is read.
                try (Response response = HTTP_CLIENT.newCall(request).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        String html = response.body().string();
                        // A page carrying the login form or captcha markers means the session is
                        // no longer valid. That day is neither stored nor counted as a success.
                        if (html.contains("vtopLoginForm") || html.contains("captchaBlock")) {
                            // session expired or intercepted
                        } else {
                            // A day that parses to zero rows still counts as a success, so the
                            // method can return 0 instead of -1.
                            List<BiometricRecord> dayRecords = parseRecords(html, ddmmmiyyyy);
                            recordsByDate.put(ddmmmiyyyy, dayRecords);
                            totalFetched += dayRecords.size();
                            successDays++;
                        }
                    }
                }
            } catch (Exception e) {
                // A failure on one day is only logged, and the loop moves on to the next day.
                Log.w("BiometricRepository", "Error fetching biometric for " + ddmmmiyyyy + ": " + e.getMessage());
            }
            // Stepping back sits after the try/catch so failed days still advance the calendar;
            // otherwise every iteration would request the same date.
            cal.add(Calendar.DAY_OF_YEAR, -1);
        }

        // When no day succeeded nothing is written, so any earlier cache stays as it was.
        if (successDays > 0) {
            Context appContext = context.getApplicationContext();
            try {
                JSONObject json = new JSONObject();
                // Keys keep fetch order, newest date first. dateLabel is not stored per record
                // because the key already holds it.
                for (Map.Entry<String, List<BiometricRecord>> entry : recordsByDate.entrySet()) {
                    JSONArray recordArray = new JSONArray();
                    for (BiometricRecord rec : entry.getValue()) {
                        JSONObject recObj = new JSONObject();
                        recObj.put("slNo", rec.slNo);
                        recObj.put("venue", rec.venue);
                        recObj.put("punchTime", rec.punchTime);
                        recObj.put("status", rec.status);
                        recordArray.put(recObj);
                    }
                    json.put(entry.getKey(), recordArray);
                }

                // The whole map replaces the previous value, so dates not fetched in this run
                // disappear from the cache. apply() writes in the background.
                appContext.getSharedPreferences("biometric_cache_v1", Context.MODE_PRIVATE)
                        .edit()
                        .putString("records_by_date", json.toString())
                        .putLong("last_synced_at", System.currentTimeMillis())
                        .apply();
            } catch (Exception e) {
                Log.w("BiometricRepository", "Failed to save biometric cache: " + e.getMessage());
            }
            // A failed cache write is only logged; the fetched count is still returned.
            return totalFetched;
        }
        return -1;
    }

    /**
     * Extracts record rows from page text. html must be non-null because trim() is called on it.
     * Blank or "no records" pages give an empty immutable list; otherwise the result is a mutable
     * list.
     */
    public static List<BiometricRecord> parseRecords(String html, String dateLabel) {
        if (html.trim().isEmpty()) return Collections.emptyList();
        // The lower-cased copy is used only for the "no records" phrase check; cells are read from
        // the original text.
        String lower = html.toLowerCase(Locale.US);
        if (lower.contains("no record(s) found") || lower.contains("no records found")) {
            return Collections.emptyList();
        }

        List<BiometricRecord> records = new ArrayList<>();
        try {
            Elements tables = Jsoup.parse(html).select("table");
            for (Element table : tables) {
                Elements rows = table.select("tr");
                for (Element row : rows) {
                    Elements cells = row.select("td, th");
                    // A row needs at least venue and punch-time cells after the serial number. A
                    // fourth cell, when present, becomes the status.
                    if (cells.size() < 3) continue;

                    String slText = cells.get(0).text().trim();
                    String venue = cells.get(1).text().trim();
                    String punchTime = cells.get(2).text().trim();
                    String status = cells.size() >= 4 ? cells.get(3).text().trim() : "";

                    // Header rows, recognised by their labels in any letter case, are skipped
                    // instead of being parsed as data.
                    if (slText.equalsIgnoreCase("Sl.No")
                            || slText.equalsIgnoreCase("Sl. No")
                            || venue.equalsIgnoreCase("Venue")
                            || punchTime.equalsIgnoreCase("Punch Time")) {
                        continue;
                    }

                    int slNo;
                    try {
                        // Non-digits are stripped, so "3." gives 3. Text with no digits makes
                        // parseInt("") throw, and the row then gets its position, records.size() +
                        // 1.
                        slNo = Integer.parseInt(slText.replaceAll("[^0-9]", ""));
                    } catch (NumberFormatException e) {
                        slNo = records.size() + 1;
                    }

                    // A row is kept if either venue or punch time has text; rows empty in both are
                    // dropped.
                    if (!venue.isEmpty() || !punchTime.isEmpty()) {
                        records.add(new BiometricRecord(slNo, venue.isEmpty() ? "" : venue, punchTime, status, dateLabel));
                    }
                }
                // Tables are scanned until one of them yields records, then the rest are ignored.
                // Earlier tables without data rows do not stop the search.
                if (!records.isEmpty()) break;
            }
        } catch (Exception e) {
            // On a parse error the records gathered so far are still returned.
            Log.w("BiometricRepository", "Failed to parse biometric HTML: " + e.getMessage());
        }
        return records;
    }
}
