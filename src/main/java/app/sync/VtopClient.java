/*
 * Sends POST requests to one base URL and wraps each reply in a small Response holding status,
 * full body text and content type. Every instance builds its own OkHttpClient, but all of them
 * share the static connection pool, a PreferredAddressDns resolver and VtopEventListener's
 * factory. Keep-alive connections, the recorded preferred address and call numbering are therefore
 * shared across instances. postJson and postForm each build the URL, headers and body, read the
 * whole reply and close it. fetchCgpaPage chains them, sending JSON first and resending the same
 * parameters as a form only when the server answers 415.
 */
package app.sync;

import android.util.Log;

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
     * Keeps up to 5 idle connections alive for 5 minutes each; every client built by the
     * constructor reuses this one pool.
     */
    public static final okhttp3.ConnectionPool connectionPool = new okhttp3.ConnectionPool(5, 5L, TimeUnit.MINUTES);
    public final okhttp3.OkHttpClient httpClient;
    public final String baseUrl;
    /**
     * Mutable; when set to null, both post methods send the same default string instead.
     */
    public String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.0.0 Safari/537.36";

    /**
     * body is never null (it becomes empty), and contentType becomes "unknown" when the header is
     * absent. successful covers 2xx only, so 204 is true and 304 is false.
     */
    public static final class Response {
        public final int statusCode;
        public final String body;
        public final String contentType;
        public final boolean successful;

        public Response(int statusCode, String body, String contentType) {
            this.statusCode = statusCode;
            this.body = body == null ? "" : body;
            this.successful = statusCode >= 200 && statusCode < 300;
            this.contentType = contentType == null ? "unknown" : contentType;
        }

        // Detects auth failures by status code or by login-page markers in the body
        public final boolean isAuthFailure() {
            String lowerCase = this.body.toLowerCase();
            // A 200 reply carrying the login page also counts as a failure. This phrase list is
            // narrower than ResponseInspector's: it has no "invalid session", "server error" or
            // "access denied".
            return this.statusCode == 401 || this.statusCode == 403 || lowerCase.contains("not authorized") || lowerCase.contains("session expired") || lowerCase.contains("login to continue") || (lowerCase.contains("vtop: login") && lowerCase.contains("passwd"));
        }
    }

    /** The native API host; the setting "vtop_native_base_url" (app preferences) can point it elsewhere. */
    public static final String DEFAULT_BASE_URL = "https://vtopcc5.vit.ac.in";

    public VtopClient() {
        this(DEFAULT_BASE_URL);
    }

    /** baseUrl without a trailing slash, e.g. https://vtopcc5.vit.ac.in; paths are joined to it with one slash. */
    public VtopClient(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        // Connect attempts give up after 3.5 s, reads after 25 s and writes after 20 s.
        // retryOnConnectionFailure lets OkHttp try another route or address before the call fails.
        builder.connectTimeout(3500L, TimeUnit.MILLISECONDS);
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.readTimeout(25L, timeUnit);
        builder.writeTimeout(20L, timeUnit);
        builder.followSslRedirects(true);
        builder.followRedirects(true);
        builder.retryOnConnectionFailure(true);
        okhttp3.ConnectionPool pool = connectionPool;
        if (pool != null) {
            builder.connectionPool(pool);
            // VtopEventListener.connectEnd writes the last address that connected into
            // PreferredAddressDns.preferredAddress, which ties the listener to this resolver.
            builder.dns(new PreferredAddressDns());
            okhttp3.EventListener.Factory factory = VtopEventListener.listenerFactory;
            if (factory != null) {
                builder.eventListenerFactory(factory);
                this.httpClient = builder.build();
                return;
            }
            throw new NullPointerException("eventListenerFactory == null");
        }
        throw new NullPointerException("connectionPool == null");
    }

    public static void logRequest(String path, int attempt, String contentType, Map params, String cookie) {
        Locale locale = Locale.US;
        // params must not be null, because isEmpty is called on it before anything else.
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
        // response must not be null. Statuses 401, 403, 404 and 415 skip the status summary; other
        // codes take either the HTTP-code branch or the 2xx body-length branch.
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
    public final Response fetchCgpaPage(String cookie, Map params) throws IOException {
        // An IOException from this first attempt propagates directly, with no form retry.
        Response jsonResponse = postJson("/login/vitian/cgpaView", params, cookie);
        // The JSON reply is accepted only when it is 2xx, has a body and shows no auth markers. A
        // 200 login page falls through; since 200 is not 415, it is returned unchanged with a "No
        // retry" note.
        if (jsonResponse.successful && !jsonResponse.body.isEmpty() && !jsonResponse.isAuthFailure()) {
            logResponse("/login/vitian/cgpaView", 1, jsonResponse, "Completed successfully");
            return jsonResponse;
        }
        int statusCode = jsonResponse.statusCode;
        // Only 415 triggers the fallback, which reuses the same params and cookie as attempt 2. A
        // failure there is logged as a warning and rethrown.
        if (statusCode == 415) {
            logResponse("/login/vitian/cgpaView", 1, jsonResponse, "Retrying with application/x-www-form-urlencoded due to HTTP 415 Unsupported Media Type");
            try {
                Response formResponse = postForm("/login/vitian/cgpaView", params, cookie, 2);
                logResponse("/login/vitian/cgpaView", 2, formResponse, "Fallback completed");
                return formResponse;
            } catch (IOException e) {
                Log.w("VTOPNetClient", "[Attempt #2] Fallback failed for /login/vitian/cgpaView: " + e.getMessage());
                throw e;
            }
        } else {
            logResponse("/login/vitian/cgpaView", 1, jsonResponse,
                    statusCode == 401 ? "No retry: HTTP 401 indicates authorization failure or unmapped route; content-type fallback is not applicable" :
                    "No retry: status " + statusCode + " does not indicate a media-type mismatch");
            // Failed and auth-failure replies are returned rather than thrown, so callers must
            // check successful and isAuthFailure themselves.
            return jsonResponse;
        }
    }

    public final Response postForm(String path, Map params, String cookie, int attempt) throws IOException {
        boolean startsWith = path.startsWith("http");
        String base = this.baseUrl;
        // A path starting with "http" is used as is. Otherwise exactly one slash joins it to the
        // base, so "/a/b" and "a/b" both become base + "/a/b".
        String url = startsWith ? path : new StringBuilder(base).append("/").append(path.startsWith("/") ? path.substring(1) : path).toString();
        logRequest(path, attempt, "application/x-www-form-urlencoded; charset=UTF-8", params, cookie);
        ArrayList names = new ArrayList();
        ArrayList values = new ArrayList();
        okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
            // Entries with a null key or value are skipped. Keys and values must be Strings, or
            // the casts throw ClassCastException.
            if (entry.getKey() != null && entry.getValue() != null) {
                String name = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (name == null) {
                    throw new NullPointerException("name == null");
                } else if (value != null) {
                    // Names and values are added in pairs to the form body.
                    formBuilder.add(name, value);
                } else {
                    throw new NullPointerException("value == null");
                }
            }
        }
        okhttp3.FormBody formBody = formBuilder.build();
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("POST", formBody);
        String agent = this.userAgent;
        if (agent == null) {
            agent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.0.0 Safari/537.36";
        }
        requestBuilder.header("User-Agent", agent);
        requestBuilder.header("X-Requested-With", "XMLHttpRequest");
        // Referer and Origin always come from baseUrl, even when path is an absolute URL on
        // another host.
        requestBuilder.header("Referer", base + "/content");
        requestBuilder.header("Origin", base);
        requestBuilder.header("Accept", "*/*");
        requestBuilder.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        requestBuilder.header("S-API-KEY", "YOUR_API_KEY");
        // The Cookie header is sent only for a non-blank cookie; otherwise the request carries
        // none.
        if (cookie != null && !cookie.trim().isEmpty()) {
            requestBuilder.header("Cookie", cookie);
        }
        okhttp3.Request request = requestBuilder.build();
        okhttp3.OkHttpClient client = this.httpClient;
        client.getClass();
        // execute() blocks the calling thread until headers arrive or a timeout fires; on Android
        // it must not run on the main thread.
        okhttp3.Response httpResponse = client.newCall(request).execute();
        Response response;
        try {
            int code = httpResponse.code();
            okhttp3.ResponseBody responseBody = httpResponse.body();
            // string() reads the whole body into memory, decoding it with the charset from the
            // reply's content type (UTF-8 when none is given).
            String bodyText = responseBody != null ? responseBody.string() : "";
            String contentType = httpResponse.header("Content-Type");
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

    public final Response postJson(String path, Map params, String cookie) throws IOException {
        String url;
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
        // Unlike postForm, values may be any JSON-compatible object. An entry whose put throws,
        // such as a non-finite Double, is silently dropped from the body.
        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                try {
                    jsonObject.put((String) entry.getKey(), entry.getValue());
                } catch (Exception ignored) {
                }
            }
        }
        String json = jsonObject.toString();
        // The body is encoded with the UTF-8 charset named in the media type.
        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(okhttp3.MediaType.get("application/json; charset=utf-8"), json);
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("POST", requestBody);
        String agent = this.userAgent;
        if (agent == null) {
            agent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.0.0 Safari/537.36";
        }
        requestBuilder.header("User-Agent", agent);
        // The JSON request sends no X-Requested-With, Referer or Origin headers, and its Accept
        // header prefers JSON.
        requestBuilder.header("Accept", "application/json, text/plain, */*");
        requestBuilder.header("Content-Type", "application/json; charset=UTF-8");
        requestBuilder.header("S-API-KEY", "YOUR_API_KEY");
        if (cookie != null && !cookie.trim().isEmpty()) {
            requestBuilder.header("Cookie", cookie);
        }
        okhttp3.Request request = requestBuilder.build();
        okhttp3.OkHttpClient client = this.httpClient;
        client.getClass();
        okhttp3.Response httpResponse = client.newCall(request).execute();
        Response response;
        try {
            int code = httpResponse.code();
            okhttp3.ResponseBody responseBody = httpResponse.body();
            String bodyText = responseBody != null ? responseBody.string() : "";
            String contentType = httpResponse.header("Content-Type");
            // postJson does not call logResponse itself; fetchCgpaPage logs its outcome instead.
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
