/*
 * Builds the HTTP client for class statistics from an origin kept in app preferences, and turns a
 * JSON statistics body into a ClassStats. parseStats and requireDouble are static and shared: the
 * response callback parses network bodies with them, and the preference cache re-reads stored
 * entries through parseStats.
 */
package cyrerio.stats;

import android.content.Context;

import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class CyrerioClient {

    /**
     * This is 64 KiB (65,536 bytes). The callback checks both the declared body length and the
     * decoded body size against it.
     */
    static final long MAX_RESPONSE_BYTES = 64L * 1024L;

    public static final class CyrerioException extends IOException {
        /**
         * parseStats and StatsCallback set this to 1 for no samples yet and 2 for invalid or
         * oversized data. They set 3 for network, read, 5xx or 429 failures, and 4 for any other
         * non-2xx status.
         */
        public final int code;
        public CyrerioException(int c, String m) { super(m); code = c; }
    }

    public final HttpUrl baseUrl;
    public final OkHttpClient http;

    /** The origin is the setting "cyrerio_base_url" (app preferences), by default CyreRio's own. */
    public CyrerioClient(Context context) {
        HttpUrl origin = null;
        try {
            // HttpUrl.get throws IllegalArgumentException for a malformed URL. It is swallowed
            // here so that the null check below reports it.
            origin = HttpUrl.get(context.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE)
                    .getString("cyrerio_base_url", "https://stats-api.example/"));
        } catch (IllegalArgumentException ignored) {
        }
        // If the origin cannot be built, construction fails here rather than on the first
        // request.
        if (origin == null) {
            throw new IllegalArgumentException("CyreRio origin is required");
        }
        baseUrl = origin;
        // Calls enqueued beyond four in total, or beyond two to one host, wait in the dispatcher's
        // queue.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(4); // R8 folded the constant; value is a guess
        dispatcher.setMaxRequestsPerHost(2); // R8 folded the constant; value is a guess
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.dispatcher(dispatcher);
        builder.cookieJar(CookieJar.NO_COOKIES);
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(8L, unit);
        builder.readTimeout(8L, unit);
        builder.writeTimeout(8L, unit);
        builder.callTimeout(12L, unit);
        // With redirects off, a 3xx answer reaches the callback as an ordinary non-2xx status and
        // ends as code 4.
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        http = builder.build();
    }

    public static ClassStats parseStats(String body) throws CyrerioException {
        try {
            JSONObject j = new JSONObject(body);
            double m = requireDouble(j, "mean");
            double v = requireDouble(j, "variance");
            double s = requireDouble(j, "sd");
            double n = requireDouble(j, "count");
            // This CyrerioException is an IOException, so the catch below does not take it, and an
            // empty class keeps code 1 rather than becoming code 2.
            if (n == 0.0) {
                throw new CyrerioException(1, "No CyreRio samples are available for this class yet.");
            }
            // The count must be a whole number from 1 to Integer.MAX_VALUE. Values such as 12.5,
            // -3 and 3e9 all fail here and end as code 2.
            if (n < 1.0 || n > Integer.MAX_VALUE || n != Math.rint(n)) {
                throw new IllegalArgumentException("Invalid sample count");
            }
            if (j.has("marksBasis") && requireDouble(j, "marksBasis") != ClassStats.MARKS_BASIS) {
                throw new IllegalArgumentException("Unsupported marks basis");
            }
            return new ClassStats(m, v, s, (int) n);
        } catch (JSONException | IllegalArgumentException e) {
            throw new CyrerioException(
                    2,
                    "CyreRio returned statistics incompatible with internal marks out of "
                            + ClassStats.MARKS_BASIS
                            + ".");
        }
    }

    public static double requireDouble(JSONObject j, String k) throws JSONException {
        // get throws JSONException for a missing key. The instanceof test refuses a number sent as
        // a string such as "4.5", and the finiteness check refuses NaN or infinite values.
        Object v = j.get(k);
        if (!(v instanceof Number)) throw new JSONException("Expected numeric " + k);
        double d = ((Number) v).doubleValue();
        if (!Double.isFinite(d)) throw new JSONException("Expected finite " + k);
        return d;
    }
}
