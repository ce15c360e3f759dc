package app.sync;

import android.util.Log;

import com.google.crypto.tink.shaded.protobuf.T_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class VtopClient {
    /**
     * Static, so every VtopClient shares one connection pool.
     */
    public static final R2.b_2 connectionPool = new R2.b_2(TimeUnit.MINUTES);
    public final j5.t_2 httpClient;
    public final String baseUrl;
    public String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.0.0 Safari/537.36";

    public static final class Response {
        public final int statusCode;
        public final String body;
        public final String contentType;
        public final boolean successful;

        public Response(int statusCode, String body, String contentType) {
            this.statusCode = statusCode;
            // A null body becomes "", so isAuthFailure and callers never see null.
            this.body = body == null ? "" : body;
            // Only 2xx counts; for example 204 is successful and 304 is not.
            this.successful = statusCode >= 200 && statusCode < 300;
            this.contentType = contentType == null ? "unknown" : contentType;
        }

        // Detects auth failures by status code or by login-page markers in the body
        public final boolean isAuthFailure() {
            String lowerCase = this.body.toLowerCase();
            // Login-page detection needs both markers, so a body with only one of them does not
            // count. A 200 response carrying the login page still counts as a failure.
            return this.statusCode == 401 || this.statusCode == 403 || lowerCase.contains("not authorized") || lowerCase.contains("session expired") || lowerCase.contains("login to continue") || (lowerCase.contains("vtop: login") && lowerCase.contains("passwd"));
        }
    }

    public VtopClient() {
        this.baseUrl = "https://vtopcc5.vit.ac.in";
        j5.t_2.b_2 builder = new j5.t_2.b_2();
        builder.t = k5.c_2.b(3500L, TimeUnit.MILLISECONDS);
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.u = k5.c_2.b(25L, timeUnit);
        builder.v = k5.c_2.b(20L, timeUnit);
        builder.q = true;
        builder.p = true;
        builder.r = true;
        // The pool, DNS and listener factory must all be set before the client is built. A null
        // pool or factory stops construction with NullPointerException.
        R2.b_2 pool = connectionPool;
        if (pool != null) {
            builder.n = pool;
            // VtopEventListener writes the last connected address into
            // PreferredAddressDns.preferredAddress.
            builder.o = new PreferredAddressDns();
            j5.m_2.b_2 factory = VtopEventListener.listenerFactory;
            if (factory != null) {
                builder.f = factory;
                this.httpClient = new j5.t_2(builder);
                return;
            }
            throw new NullPointerException("eventListenerFactory == null");
        }
        throw new NullPointerException("connectionPool == null");
    }

    public static void logRequest(String path, int attempt, String contentType, HashMap params, String cookie) {
        Locale locale = Locale.US;
        if (!params.isEmpty()) {
            for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                if (entry.getValue() != null) {
                    if (((String) entry.getValue()).trim().isEmpty()) {
                    }
                }
                String key = (String) entry.getKey();
            }
        }
        if (cookie != null) {
            cookie.trim();
        }
    }

    public static void logResponse(String path, int attempt, Response response, String note) {
        int statusCode = response.statusCode;
        String body = response.body;
        if (!(statusCode == 401 || statusCode == 403 || statusCode == 415 || statusCode == 404)) {
            if (statusCode < 200 || statusCode >= 300) {
                new StringBuilder("HTTP ").append(statusCode);
            } else {
                new StringBuilder("Success (").append(body.isEmpty() ? "empty body" : body.length() + " chars").append(")");
            }
        }
        if (body != null) {
            try {
                int byteLength = body.getBytes("UTF-8").length;
            } catch (Exception ignored) {
            }
        }
        Locale locale = Locale.US;
    }

    // Tries a JSON post first and falls back to a form post when the server answers 415
    public final Response fetchCgpaPage(String cookie, HashMap params) throws IOException {
        // The JSON result is accepted only with a 2xx status, a non-empty body and no auth
        // markers. Of the other outcomes, only 415 is retried as a form post, and auth failures
        // come back unchanged. An IOException from the JSON post propagates without any retry.
        Response jsonResponse = postJson("/login/vitian/cgpaView", params, cookie);
        if (jsonResponse.successful && !jsonResponse.body.isEmpty() && !jsonResponse.isAuthFailure()) {
            logResponse("/login/vitian/cgpaView", 1, jsonResponse, "Completed successfully");
            return jsonResponse;
        }
        int statusCode = jsonResponse.statusCode;
        if (statusCode == 415) {
            logResponse("/login/vitian/cgpaView", 1, jsonResponse, "Retrying with application/x-www-form-urlencoded due to HTTP 415 Unsupported Media Type");
            try {
                Response formResponse = postForm("/login/vitian/cgpaView", params, cookie, 2);
                logResponse("/login/vitian/cgpaView", 2, formResponse, "Fallback completed");
                // The fallback result is returned whatever its status.
                return formResponse;
            } catch (IOException e) {
                Log.w("VTOPNetClient", "[Attempt #2] Fallback failed for /login/vitian/cgpaView: " + e.getMessage());
                // The warning is logged first, then the same exception is rethrown, so callers
                // still see the failure.
                throw e;
            }
        } else {
            logResponse("/login/vitian/cgpaView", 1, jsonResponse,
                    statusCode == 401 ? "No retry: HTTP 401 indicates authorization failure or unmapped route; content-type fallback is not applicable" :
                    androidx.datastore.preferences.protobuf.s_2.b("No retry: status ", statusCode, " does not indicate a media-type mismatch"));
            return jsonResponse;
        }
    }

    public final Response postForm(String path, HashMap params, String cookie, int attempt) throws IOException {
        boolean startsWith = path.startsWith("http");
        String base = this.baseUrl;
        String url = startsWith ? path : T_2.o(base, "/").append(path.startsWith("/") ? path.substring(1) : path).toString();
        logRequest(path, attempt, "application/x-www-form-urlencoded; charset=UTF-8", params, cookie);
        ArrayList names = new ArrayList();
        ArrayList values = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
            // Entries with a null key or value are left out of the body instead of failing.
            if (entry.getKey() != null && entry.getValue() != null) {
                String name = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (name == null) {
                    throw new NullPointerException("name == null");
                } else if (value != null) {
                    // Names and values are added in pairs, which keeps the two lists index-aligned
                    // for the form body.
                    names.add(j5.q_2.a(name, 0, name.length(), " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
                    values.add(j5.q_2.a(value, 0, value.length(), " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
                } else {
                    throw new NullPointerException("value == null");
                }
            }
        }
        j5.n_2 formBody = new j5.n_2(names, values);
        j5.w_2.a_2 requestBuilder = new j5.w_2.a_2();
        requestBuilder.e(url);
        requestBuilder.b("POST", formBody);
        String agent = this.userAgent;
        if (agent == null) {
            agent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.0.0 Safari/537.36";
        }
        requestBuilder.c.c("User-Agent", agent);
        requestBuilder.c.c("X-Requested-With", "XMLHttpRequest");
        // Referer and Origin always come from baseUrl, even when path is an absolute URL.
        requestBuilder.c.c("Referer", base + "/content");
        requestBuilder.c.c("Origin", base);
        requestBuilder.c.c("Accept", "*/*");
        requestBuilder.c.c("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        requestBuilder.c.c("S-API-KEY", "YOUR_API_KEY");
        // A blank cookie sends no Cookie header; a non-blank one is sent untrimmed.
        if (cookie != null && !cookie.trim().isEmpty()) {
            requestBuilder.c.c("Cookie", cookie);
        }
        j5.w_2 request = requestBuilder.a();
        j5.t_2 client = this.httpClient;
        client.getClass();
        // Runs synchronously; network IOExceptions reach the caller.
        j5.y_2 httpResponse = j5.v_2.d(client, request, false).b();
        Response response;
        try {
            int code = httpResponse.c;
            j5.A_2 responseBody = httpResponse.k;
            String bodyText = responseBody != null ? responseBody.n() : "";
            String contentType = httpResponse.e("Content-Type");
            response = new Response(code, bodyText, contentType);
            logResponse(path, attempt, response, "Completed");
        } catch (Throwable th) {
            try {
                httpResponse.close();
            } catch (Throwable suppressed) {
                th.addSuppressed(suppressed);
            }
            throw th;
        }
        httpResponse.close();
        return response;
    }

    public final Response postJson(String path, HashMap params, String cookie) throws IOException {
        String url;
        // A path starting with "http" is used as given. Otherwise one leading slash is dropped, so
        // "/x" and "x" both give baseUrl + "/x".
        if (path.startsWith("http")) {
            url = path;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(this.baseUrl);
            builder.append("/");
            builder.append(path.startsWith("/") ? path.substring(1) : path);
            url = builder.toString();
        }
        logRequest(path, 1, "application/json; charset=UTF-8", params, cookie);
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                try {
                    // A value that put rejects is dropped and the remaining fields are still sent.
                    jsonObject.put((String) entry.getKey(), entry.getValue());
                } catch (Exception ignored) {
                }
            }
        }
        // Empty params send "{}".
        String json = jsonObject.toString();
        j5.x_2 requestBody = B0.i_2.e(j5.s_2.b("application/json; charset=utf-8"), json);
        j5.w_2.a_2 requestBuilder = new j5.w_2.a_2();
        requestBuilder.e(url);
        requestBuilder.b("POST", requestBody);
        String agent = this.userAgent;
        if (agent == null) {
            agent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.0.0 Safari/537.36";
        }
        requestBuilder.c.c("User-Agent", agent);
        requestBuilder.c.c("Accept", "application/json, text/plain, */*");
        requestBuilder.c.c("Content-Type", "application/json; charset=UTF-8");
        requestBuilder.c.c("S-API-KEY", "YOUR_API_KEY");
        if (cookie != null && !cookie.trim().isEmpty()) {
            requestBuilder.c.c("Cookie", cookie);
        }
        j5.w_2 request = requestBuilder.a();
        j5.t_2 client = this.httpClient;
        client.getClass();
        j5.y_2 httpResponse = j5.v_2.d(client, request, false).b();
        Response response;
        try {
            int code = httpResponse.c;
            j5.A_2 responseBody = httpResponse.k;
            String bodyText = responseBody != null ? responseBody.n() : "";
            String contentType = httpResponse.e("Content-Type");
            response = new Response(code, bodyText, contentType);
        } catch (Throwable th) {
            try {
                httpResponse.close();
            } catch (Throwable suppressed) {
                th.addSuppressed(suppressed);
            }
            throw th;
        }
        httpResponse.close();
        return response;
    }
}
