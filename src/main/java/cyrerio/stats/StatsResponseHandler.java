/*
 * Turns one HTTP response for class statistics into a single success or error delivered to the
 * callback. It checks the body size twice, maps status codes to NO_DATA, TEMPORARY or PERMANENT
 * errors, and otherwise parses the JSON into stats. Every error path reports a
 * StatsApi.UpdateStatus, and each delivery is skipped when the callback's a() check returns true.
 */
package cyrerio.stats;

import e4.r_2;

import j5.e_2;
import j5.y_2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatsResponseHandler implements e_2 {

    public final r_2 callback;

    public StatsResponseHandler(r4.b_2.a_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void b(y_2 response) {
        // The try-with-resources closes the response on every path, including early returns and
        // errors.
        try (response) {
            var bounded = (r4.b_2.a_2) callback;
            if (bounded.a()) return;

            var body = response.k;
            if (body == null || body.e() > 65536L) {
                throw new StatsApi.UpdateStatus(StatsApi.Kind.INVALID_PAYLOAD,
                        "CyreRio returned an invalid statistics response.");
            }

            var json = response.n().n();
            // The body is checked twice against 65536: once through body.e() before reading, then
            // by the UTF-8 byte count of the string that was read.
            if (json.getBytes(StandardCharsets.UTF_8).length > 65536L) {
                throw new StatsApi.UpdateStatus(StatsApi.Kind.INVALID_PAYLOAD,
                        "CyreRio returned an oversized statistics response.");
            }

            int httpCode = response.c;
            // A 404, or a 500 whose JSON error text names missing class data, becomes NO_DATA
            // before the general status check, so it is not reported as a temporary failure.
            boolean noData = httpCode == 404;
            if (httpCode == 500) {
                try {
                    String error = new JSONObject(json).optString("error", "");
                    if (error.contains("No data found for classID") || error.equals("Class statistics not found")) {
                        noData = true;
                    }
                } catch (JSONException ignored) {
                }
            }
            if (noData) {
                throw new StatsApi.UpdateStatus(StatsApi.Kind.NO_DATA,
                        "No CyreRio samples are available for this class yet.");
            }
            if (!response.f()) {
                // Any other unsuccessful status is TEMPORARY for 5xx and 429 and PERMANENT
                // otherwise: 503 is TEMPORARY, 403 is PERMANENT.
                var failure = httpCode >= 500 || httpCode == 429
                        ? StatsApi.Kind.TEMPORARY
                        : StatsApi.Kind.PERMANENT;
                throw new StatsApi.UpdateStatus(failure, "CyreRio class statistics are currently unavailable.");
            }

            var stats = StatsApi.parse(json);
            if (!bounded.a()) bounded.c(stats);
        } catch (StatsApi.UpdateStatus error) {
            var bounded = (r4.b_2.a_2) callback;
            if (!bounded.a()) bounded.d(error);
        } catch (IOException error) {
            var bounded = (r4.b_2.a_2) callback;
            if (!bounded.a()) bounded.d(new StatsApi.UpdateStatus(
                StatsApi.Kind.TEMPORARY, "Cannot read CyreRio class statistics."));
        } catch (RuntimeException error) {
            var bounded = (r4.b_2.a_2) callback;
            if (!bounded.a()) bounded.d(new StatsApi.UpdateStatus(
                StatsApi.Kind.INVALID_PAYLOAD, "CyreRio returned invalid statistics."));
        }
    }

    @Override
    public final void a() {
        var bounded = (r4.b_2.a_2) callback;
        if (!bounded.a()) bounded.d(new StatsApi.UpdateStatus(
            StatsApi.Kind.TEMPORARY, "Cannot reach CyreRio class statistics."));
    }
}
