/*
 * Sends POST requests to the VTOP server through one configured OkHttp client and wraps each reply
 * as an HttpResponse holding status, body and content type. postJson sends a JSON body and
 * postFormWithRetry a form-encoded one; both resolve relative paths against baseUrl, add headers
 * and an optional cookie, and close the response after reading it. fetchCgpa tries JSON first and
 * repeats the call as a form only when the server answers 415.
 */
package app.sync;

import android.util.Log;

import okhttp3.EventListener;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class HttpClient {
    public final String baseUrl;
    /**
     * Public and mutable; each request reads it at send time and falls back to the same default
     * string if it has been set to null.
     */
    public String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.0.0 Safari/537.36";
    public final OkHttpClient httpClient;
    /**
     * Static, so every HttpClient instance shares one pool that keeps up to five idle connections
     * for five minutes each.
     */
    public static final okhttp3.ConnectionPool connectionPool = new okhttp3.ConnectionPool(5, 5L, TimeUnit.MINUTES);

    public HttpClient() {
        baseUrl = "https://vtopcc5.vit.ac.in";
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Timeouts, then redirect and retry flags
        builder.connectTimeout(3500L, TimeUnit.MILLISECONDS);
        TimeUnit unit = TimeUnit.SECONDS;
        // A connect attempt gives up after 3.5 seconds, while reads and writes allow 25 and 20
        // seconds once connected.
        builder.readTimeout(25L, unit);
        builder.writeTimeout(20L, unit);
        builder.followSslRedirects(true);
        builder.followRedirects(true);
        builder.retryOnConnectionFailure(true);
        okhttp3.ConnectionPool pool = HttpClient.connectionPool;
        if (pool == null) {
            throw new NullPointerException("connectionPool == null");
        }
        builder.connectionPool(pool);
        // Host lookups go through PreferredAddressResolver, and every call reports its events to
        // DiagnosticListener.FACTORY instead of OkHttp's defaults.
        builder.dns(new PreferredAddressResolver());
        EventListener.Factory listenerFactory = DiagnosticListener.FACTORY;
        if (listenerFactory == null) {
            throw new NullPointerException("eventListenerFactory == null");
        }
        builder.eventListenerFactory(listenerFactory);
        httpClient = builder.build();
    }

    /**
     * Immutable result of one request; a null body becomes an empty string and a missing
     * Content-Type becomes "unknown", so callers can read both without null checks. Only 2xx
     * statuses count as success.
     */
    public static final class HttpResponse {
        public final String body;
        public final String contentType;
        public final boolean isSuccess;
        public final int statusCode;

        public HttpResponse(int statusCode, String body, String contentType) {
            this.statusCode = statusCode;
            this.body = body == null ? "" : body;
            this.isSuccess = statusCode >= 200 && statusCode < 300;
            this.contentType = contentType == null ? "unknown" : contentType;
        }

        /**
         * Flags a missing or expired session either from the status (401, 403) or from login-page
         * text in the body. The login-page test needs both "vtop: login" and "passwd", and
         * matching ignores case because the body is lowercased first.
         */
        public final boolean isAuthFailure() {
            String lower = this.body.toLowerCase();
            return this.statusCode == 401 || this.statusCode == 403 || lower.contains("not authorized") || lower.contains("session expired") || lower.contains("login to continue") || (lower.contains("vtop: login") && lower.contains("passwd"));
        }
    }

    /**
     * Returns the first response unchanged unless it failed with 415; any other failure, including
     * a 200 whose body reads as a login page, is only logged and returned, so callers must check
     * isSuccess and isAuthFailure themselves. Network errors on the first attempt propagate as
     * IOException.
     */
    public final HttpResponse fetchCgpa(String cookie, HashMap<String, String> params) throws IOException {
        HttpResponse response = postJson("/login/vitian/cgpaView", params, cookie);
        String reason;
        if (response.isSuccess && !response.body.isEmpty() && !response.isAuthFailure()) {
            reason = "Completed successfully";
        } else {
            int statusCode = response.statusCode;
            // Example: a 415 reply leads to a second, form-encoded call logged as attempt 2, and
            // that second response is returned whatever its status.
            if (statusCode == 415) {
                logResponse("/login/vitian/cgpaView", 1, response,
                        "Retrying with application/x-www-form-urlencoded due to HTTP 415 Unsupported Media Type");
                try {
                    HttpResponse secondResponse = postFormWithRetry(
                            "/login/vitian/cgpaView",
                            params,
                            cookie,
                            2);
                    logResponse("/login/vitian/cgpaView", 2, secondResponse, "Fallback completed");
                    return secondResponse;
                } catch (IOException fallbackError) {
                    Log.w("VTOPNetClient", "[Attempt #2] Fallback failed for /login/vitian/cgpaView: " + fallbackError.getMessage());
                    throw fallbackError;
                }
            }
            // Example: status 500 gives "No retry: status 500 does not indicate a media-type
            // mismatch"; a 200 that failed the body or auth check gets the same wording with 200.
            reason = statusCode == 401
                    ? "No retry: HTTP 401 indicates authorization failure or unmapped route; content-type fallback is not applicable"
                    : "No retry: status " + statusCode + " does not indicate a media-type mismatch";
        }
        logResponse("/login/vitian/cgpaView", 1, response, reason);
        return response;
    }

    /**
     * One JSON attempt logged as attempt 1 with reason "Completed"; unlike fetchCgpa it never
     * falls back to a form body on 415.
     */
    public final HttpResponse postJsonLogged(String path, String cookie, LinkedHashMap<String, String> params) throws IOException {
        HttpResponse internalResponse = postJson(path, params, cookie);
        logResponse(path, 1, internalResponse, "Completed");
        return internalResponse;
    }

    /**
     * Sends exactly one request; attempt only numbers the log lines, and any retry is up to the
     * caller, as fetchCgpa does with attempt 2.
     */
    public final HttpResponse postFormWithRetry(String path, HashMap<String, String> params, String cookie, int attempt) throws IOException {
        // Any path starting with "http" is used unchanged; otherwise one leading slash is dropped
        // and the rest is joined to baseUrl with a slash, so "/a/b" and "a/b" both give baseUrl +
        // "/a/b".
        String url = path.startsWith("http") ? path : new StringBuilder(this.baseUrl).append("/")
                .append(path.startsWith("/") ? path.substring(1) : path)
                .toString();
        logRequest(path, attempt, "application/x-www-form-urlencoded; charset=UTF-8", params, cookie);
        ArrayList<String> encodedNames = new ArrayList<>();
        ArrayList<String> encodedValues = new ArrayList<>();
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with a null key or value are left out of the form rather than failing the
            // request.
            if (entry.getKey() != null && entry.getValue() != null) {
                String name = entry.getKey();
                String value = entry.getValue();
                if (name == null) {
                    throw new NullPointerException("name == null");
                }
                if (value == null) {
                    throw new NullPointerException("value == null");
                }
                // FormBody.Builder encodes names and values with the same reserved set.
                formBuilder.add(name, value);
            }
        }
        FormBody internalBody = formBuilder.build();
        Request.Builder internalRequestBuilder = new Request.Builder();
        internalRequestBuilder.url(url);
        internalRequestBuilder.method("POST", internalBody);
        String string = this.userAgent;
        if (string == null) {
            string = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.0.0 Safari/537.36";
        }
        internalRequestBuilder.header("User-Agent", string);
        // These browser-style headers (XMLHttpRequest marker, Referer of the /content page,
        // Origin) are sent only on the form path; postJson omits them.
        internalRequestBuilder.header("X-Requested-With", "XMLHttpRequest");
        internalRequestBuilder.header("Referer", this.baseUrl + "/content");
        internalRequestBuilder.header("Origin", this.baseUrl);
        internalRequestBuilder.header("Accept", "*/*");
        internalRequestBuilder.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        internalRequestBuilder.header("S-API-KEY", "YOUR_S_API_KEY");
        // A null, empty or whitespace-only cookie sends no Cookie header at all.
        if (cookie != null && !cookie.trim().isEmpty()) {
            internalRequestBuilder.header("Cookie", cookie);
        }
        Request internalRequest = internalRequestBuilder.build();

        // execute() blocks the calling thread and throws IOException on network failure before any
        // response exists, so nothing needs closing in that case.
        Response response = this.httpClient.newCall(internalRequest).execute();
        HttpResponse internalResponse;
        try {
            int responseCode = response.code();
            ResponseBody body = response.body();
            String json = body != null ? body.string() : "";

            String header = response.header("Content-Type");
            internalResponse = new HttpResponse(responseCode, json, header);
            logResponse(path, attempt, internalResponse, "Completed");
        } catch (Throwable e) {
            try {
                response.close();
            } catch (Throwable closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
        response.close();
        return internalResponse;
    }

    /**
     * Builds a flat JSON object of string values from params and sends one request; unlike
     * postFormWithRetry it does not call logResponse, so the callers log the result.
     */
    public final HttpResponse postJson(String path, HashMap<String, String> params, String cookie) throws IOException {
        String url = path.startsWith("http") ? path : this.baseUrl + "/" + (path.startsWith("/") ? path.substring(1) : path);
        logRequest(path, 1, "application/json; charset=UTF-8", params, cookie);
        JSONObject json = new JSONObject();
        // Null keys or values are skipped, and entries that JSONObject.put rejects are dropped
        // silently instead of failing the request.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (Exception ignored) {
                // Entries that cannot be added are skipped
            }
        }
        String jsonBody = json.toString();
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), jsonBody);
        Request.Builder internalRequestBuilder = new Request.Builder();
        internalRequestBuilder.url(url);
        internalRequestBuilder.method("POST", body);
        String string = this.userAgent;
        if (string == null) {
            string = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.0.0 Safari/537.36";
        }
        internalRequestBuilder.header("User-Agent", string);
        internalRequestBuilder.header("Accept", "application/json, text/plain, */*");
        internalRequestBuilder.header("Content-Type", "application/json; charset=UTF-8");
        internalRequestBuilder.header("S-API-KEY", "YOUR_S_API_KEY");
        if (cookie != null && !cookie.trim().isEmpty()) {
            internalRequestBuilder.header("Cookie", cookie);
        }
        Request internalRequest = internalRequestBuilder.build();

        Response response = this.httpClient.newCall(internalRequest).execute();
        HttpResponse internalResponse;
        try {
            int responseCode = response.code();
            ResponseBody body2 = response.body();
            String responseJson = body2 != null ? body2.string() : "";
            String header = response.header("Content-Type");
            internalResponse = new HttpResponse(responseCode, responseJson, header);
        } catch (Throwable e) {
            try {
                response.close();
            } catch (Throwable closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
        response.close();
        return internalResponse;
    }

    // Prepares request diagnostics; the computed values are not emitted.
    public static void logRequest(String path, int attempt, String contentType, HashMap<String, String> params, String cookie) {
        String.format(Locale.US, "[Attempt #%d] %s %s | Content-Type: %s | Params: [", Integer.valueOf(attempt), "POST", path,
                contentType);
        if (!params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String entryValue = entry.getValue();
                if (entryValue != null) {
                    entryValue.trim();
                }
                String key = entry.getKey();
            }
        }
        if (cookie != null) {
            cookie.trim();
        }
    }

    // Prepares a response summary; the formatted text is not emitted.
    public static void logResponse(String path, int attempt, HttpResponse response, String reason) {
        int statusCode = response.statusCode;
        String body = response.body;
        String classification;
        // Specific statuses are checked before the 2xx range, so 401, 403, 404 and 415 get fixed
        // labels; other codes become "Success (N chars)", "Success (empty body)" or "HTTP N", e.g.
        // 200 with a 12-char body gives "Success (12 chars)" and 500 gives "HTTP 500".
        if (statusCode == 401) {
            classification = "Unauthorized / unmapped route (HTTP 401)";
        } else if (statusCode == 403) {
            classification = "Forbidden (HTTP 403)";
        } else if (statusCode == 415) {
            classification = "Unsupported Media Type (HTTP 415)";
        } else if (statusCode == 404) {
            classification = "Not Found (HTTP 404)";
        } else {
            StringBuilder builder;
            if (statusCode >= 200 && statusCode < 300) {
                builder = new StringBuilder("Success (");
                builder.append(body.isEmpty() ? "empty body" : body.length() + " chars");
                builder.append(")");
            } else {
                builder = new StringBuilder("HTTP ");
                builder.append(statusCode);
            }
            classification = builder.toString();
        }
        int byteCount;
        try {
            // Counts UTF-8 bytes, not characters, so "é" counts 2; if encoding throws, the
            // character count is used instead.
            byteCount = body != null ? body.getBytes("UTF-8").length : 0;
        } catch (Exception e) {
            byteCount = body.length();
        }
        String.format(Locale.US,
                "[Response #%d] %s %s | Status: %d | Content-Type: %s | Bytes: %d | Classification: %s | Next: %s",
                Integer.valueOf(attempt), "POST", path, Integer.valueOf(statusCode), response.contentType, Integer.valueOf(byteCount), classification, reason);
    }
}
