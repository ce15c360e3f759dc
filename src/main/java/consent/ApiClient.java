package consent;

import app.grades.AssessmentKey;

import com.google.firebase.auth.FirebaseUser;
import com.mitavan.studentcc.helpers.ContributionMapper;
import com.mitavan.studentcc.helpers.MultiCallback;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client for the StudentCC statistics and contribution service. The base URL comes from the
 * caller (a setting); requests carry the Firebase ID token of the (anonymous) sharing user and the
 * participant identity. Every failure reaches callers as an ApiException with an ApiErrorType.
 */
public final class ApiClient {
    /** Largest response body read, in bytes. */
    public static final long MAX_RESPONSE_BYTES = 64L * 1024L;

    public enum ApiErrorType { AUTHENTICATION, TEMPORARY, INVALID_PAYLOAD, NOT_CONFIGURED, PERMANENT }

    public static final class ApiException extends RuntimeException {
        public final ApiErrorType type;

        public ApiException(ApiErrorType type, String message) {
            super(message);
            this.type = type;
        }
    }

    /** DNS lookup used by the HTTP client. */
    public interface HostResolver {
        List lookup(String hostname);
    }

    /** A signed-in user's ID token and uid. */
    public static final class Draft {
        public final String token;
        public final String identity;

        public Draft(String token, String identity) {
            this.token = token;
            this.identity = identity;
        }
    }

    /** A checked draft together with the participant identity it is used for. */
    public static final class ContributionRecord {
        public final String participantId;
        public final String token;
        public final String identity;

        public ContributionRecord(String participantId, String token, String identity) {
            this.participantId = participantId;
            this.token = token;
            this.identity = identity;
        }
    }

    /** Adds the credentials of one ContributionRecord to requests. */
    public static final class Authenticator {
        public final ContributionRecord record;

        public Authenticator(ContributionRecord record) {
            this.record = record;
        }

        public void authenticate(Request.Builder request) {
            request.header("Authorization", "Bearer " + record.token);
            request.header("X-StudentCC-Participant", record.participantId);
        }
    }

    /** An authenticated session with this client; responseId is the sharing subject (the uid). */
    public final class Call {
        public final String responseId;
        public final Authenticator authenticator;

        public Call(ContributionRecord record) {
            responseId = record.identity;
            authenticator = new Authenticator(record);
        }

        public ApiClient client() {
            return ApiClient.this;
        }
    }

    /** Null when the endpoint does not parse, or is plain http without cleartext allowed. */
    public final HttpUrl baseUrl;
    public final OkHttpClient http;

    public ApiClient(String endpoint, boolean cleartext, HostResolver resolver) {
        HttpUrl parsed = endpoint == null ? null : HttpUrl.parse(endpoint.endsWith("/") ? endpoint : endpoint + "/");
        if (parsed != null && !parsed.isHttps() && !cleartext) parsed = null;
        baseUrl = parsed;
        http = new OkHttpClient.Builder()
                .dns(hostname -> {
                    List addresses = resolver.lookup(hostname);
                    @SuppressWarnings("unchecked") List<InetAddress> typed = (List<InetAddress>) addresses;
                    return typed;
                })
                .cookieJar(CookieJar.NO_COOKIES)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .callTimeout(20L, TimeUnit.SECONDS)
                .followRedirects(false)
                .followSslRedirects(false)
                .build();
    }

    /**
     * Signs in (reusing the current user), checks the token against the participant identity and,
     * when a subject was stored earlier, against that subject, then opens a Call.
     */
    public final Single<Call> newCall(String identity, String subject) {
        if (baseUrl == null) {
            return Single.error(new ApiException(ApiErrorType.NOT_CONFIGURED, "StudentCC is not configured."));
        }
        return Single.create((io.reactivex.rxjava3.core.SingleOnSubscribe<Draft>) new MultiCallback(13))
                .onErrorResumeNext(error -> (Single<Draft>) new MultiCallback(12).apply(error))
                .map(draft -> (ContributionRecord) new ContributionMapper(0, identity, subject).apply(draft))
                .map(Call::new);
    }

    /** Emits the user's ID token as a Draft. */
    public static void emitForUser(FirebaseUser user, SingleEmitter<Draft> emitter) {
        user.getIdToken(false)
                .addOnSuccessListener(result -> emitter.onSuccess(new Draft(result.getToken(), user.getUid())))
                .addOnFailureListener(emitter::tryOnError);
    }

    /**
     * Runs the request and emits the response body. 401/403 are AUTHENTICATION, 404 means the
     * service is not set up (NOT_CONFIGURED), 408/429/5xx and I/O failures are TEMPORARY, other
     * refusals PERMANENT, and an oversized or missing body INVALID_PAYLOAD.
     */
    public final Single<String> execute(Request request) {
        return Single.fromCallable(() -> {
            try (Response response = http.newCall(request).execute()) {
                int code = response.code();
                if (code == 401 || code == 403) {
                    throw new ApiException(ApiErrorType.AUTHENTICATION, "StudentCC rejected the sign-in.");
                }
                if (code == 404) {
                    throw new ApiException(ApiErrorType.NOT_CONFIGURED, "The StudentCC pool is being prepared.");
                }
                if (code == 408 || code == 429 || code >= 500) {
                    throw new ApiException(ApiErrorType.TEMPORARY, "StudentCC is temporarily unavailable.");
                }
                if (code < 200 || code >= 300) {
                    throw new ApiException(ApiErrorType.PERMANENT, "StudentCC refused the request.");
                }
                ResponseBody body = response.body();
                if (body == null || body.contentLength() > MAX_RESPONSE_BYTES) {
                    throw new ApiException(ApiErrorType.INVALID_PAYLOAD, "StudentCC returned an invalid response.");
                }
                String text = body.string();
                if (text.getBytes(StandardCharsets.UTF_8).length > MAX_RESPONSE_BYTES) {
                    throw new ApiException(ApiErrorType.INVALID_PAYLOAD, "StudentCC returned an oversized response.");
                }
                return text;
            } catch (IOException error) {
                ApiException failure = new ApiException(ApiErrorType.TEMPORARY, "Cannot reach StudentCC.");
                failure.initCause(error);
                throw failure;
            }
        });
    }

    /**
     * GETs the class statistics of one assessment key from the shared client with the given ID
     * token. Without a configured client the result is NOT_CONFIGURED.
     */
    public static Single<String> requestContributions(AssessmentKey key, String token) {
        StatsClient stats = StatsClient.instance;
        ApiClient api = stats == null ? null : stats.api;
        if (api == null || api.baseUrl == null) {
            return Single.error(new ApiException(ApiErrorType.NOT_CONFIGURED, "StudentCC is not configured."));
        }
        HttpUrl url = api.baseUrl.resolve("v1/class-statistics").newBuilder()
                .addQueryParameter("campus", key.campus)
                .addQueryParameter("semesterId", key.semesterId)
                .addQueryParameter("classId", key.classId)
                .addQueryParameter("stage", key.stage)
                .build();
        Request request = new Request.Builder().url(url)
                .header("Accept", "application/json")
                .header("Authorization", "Bearer " + token)
                .get().build();
        return api.execute(request);
    }

    /** Reads an int field that must lie in [min, max]; anything else is a JSONException. */
    public static int readInt(JSONObject json, String name, int min, int max) throws JSONException {
        Object value = json.get(name);
        if (!(value instanceof Number)) throw new JSONException("Expected integer " + name);
        double number = ((Number) value).doubleValue();
        if (number != Math.rint(number) || number < min || number > max) {
            throw new JSONException("Out of range " + name);
        }
        return (int) number;
    }
}
