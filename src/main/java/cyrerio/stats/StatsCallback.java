/*
 * Completes an RxJava single from one OkHttp call. It maps transport failures, body limits, HTTP
 * status and the parsed body onto either a ClassStats or a coded CyrerioException. Each path
 * checks isDisposed first, so nothing is emitted after the subscriber has gone.
 */
package cyrerio.stats;

import io.reactivex.rxjava3.core.SingleEmitter;

import okhttp3.ResponseBody;
import okhttp3.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one HTTP response, or a failure with none, into either one statistics value or one
 * CyrerioException on the emitter.
 */
public final class StatsCallback implements okhttp3.Callback {
    public final SingleEmitter target;

    public StatsCallback(SingleEmitter target) {
        this.target = target;
    }

    @Override
    public final void onFailure(okhttp3.Call call, IOException e) {
        SingleEmitter emitter = this.target;
        if (!emitter.isDisposed()) {
            // Every transport failure becomes code 3, whatever its cause.
            emitter.onError(new CyrerioClient.CyrerioException(3, "Cannot reach CyreRio class statistics."));
        }
    }

    @Override
    public final void onResponse(okhttp3.Call call, Response response) {
        SingleEmitter emitter = this.target;
        CyrerioClient.CyrerioException failure;
        // try-with-resources closes the response on every path, including the early return when
        // the emitter is already disposed.
        try (response) {
            if (emitter.isDisposed()) return;
            ResponseBody body = response.body();
            // contentLength is -1 when the length is unknown, so such bodies pass this check and
            // are measured after reading.
            if (body == null || body.contentLength() > CyrerioClient.MAX_RESPONSE_BYTES) {
                throw new CyrerioClient.CyrerioException(2, "CyreRio returned an invalid statistics response.");
            }
            String rawBody = response.body().string();
            if (rawBody.getBytes(StandardCharsets.UTF_8).length > CyrerioClient.MAX_RESPONSE_BYTES) {
                throw new CyrerioClient.CyrerioException(2, "CyreRio returned an oversized statistics response.");
            }
            int code = response.code();
            // The size checks come first, so an oversized 404 still ends as code 2. A 500 counts
            // as no samples only when isNoStatistics recognises its error message.
            if (code == 404 || (code == 500 && isNoStatistics(rawBody))) {
                throw new CyrerioClient.CyrerioException(1, "No CyreRio samples are available for this class yet.");
            }
            if (code < 200 || code >= 300) {
                // For example, 503 and 429 give code 3, while 403 gives code 4.
                throw new CyrerioClient.CyrerioException(code >= 500 || code == 429 ? 3 : 4, "CyreRio class statistics are currently unavailable.");
            }
            ClassStats stats = CyrerioClient.parseStats(rawBody);
            if (!emitter.isDisposed()) emitter.onSuccess(stats);
            return;
        } catch (CyrerioClient.CyrerioException e) {
            failure = e;
        } catch (IOException e) {
            if (!emitter.isDisposed()) emitter.onError(new CyrerioClient.CyrerioException(3, "Cannot read CyreRio class statistics."));
            return;
        } catch (RuntimeException e) {
            if (!emitter.isDisposed()) emitter.onError(new CyrerioClient.CyrerioException(2, "CyreRio returned invalid statistics."));
            return;
        }
        if (!emitter.isDisposed()) emitter.onError(failure);
    }

    private static boolean isNoStatistics(String body) {
        try {
            // A body that is not a JSON object, or that has no error field, gives false and so is
            // handled as an ordinary failure.
            String message = new JSONObject(body).optString("error", "");
            return message.contains("No data found for classID")
                    || "Class statistics not found".equals(message);
        } catch (JSONException ignored) {
            return false;
        }
    }
}
