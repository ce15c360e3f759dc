/*
 * A single callback class whose kind field selects what accept and apply do. subscribe yields an
 * ApiClient draft for the current Firebase user, signing in anonymously first when nobody is
 * signed in. then activates the fetched remote config; accept logs pipeline errors; apply either
 * classifies authentication errors or checks server acknowledgements; lookup resolves host names.
 * sneakyThrow lets checked exceptions escape these interface methods without being declared.
 */
package com.mitavan.studentcc.helpers;

import android.util.Log;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import consent.ApiClient;
import consent.StatsClient;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import cyrerio.stats.StatsRepository;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class MultiCallback
        implements SuccessContinuation, Consumer, ApiClient.HostResolver,
                Function, StatsClient.Clock, StatsRepository.Clock,
                SingleOnSubscribe<ApiClient.Draft> {
    /**
     * For accept, a kind without a case does nothing; for apply, it returns 1.
     */
    public final int kind;

    public MultiCallback(int kind) {
        this.kind = kind;
    }

    /**
     * Errors from the sign-in task, and runtime errors thrown while starting it, go to the emitter
     * through tryOnError. That call drops them instead of throwing if the subscriber has already
     * gone.
     */
    @Override public void subscribe(SingleEmitter<ApiClient.Draft> e) { // anonymous sign-in
        try {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser current = auth.getCurrentUser();
            if (current != null) ApiClient.emitForUser(current, e);
            else auth.signInAnonymously()
                    .addOnSuccessListener(result -> ApiClient.emitForUser(result.getUser(), e))
                    .addOnFailureListener(e::tryOnError);
        } catch (RuntimeException error) { e.tryOnError(error); }
    }
    /**
     * Ignores the value it continues from and returns the activation task.
     */
    @Override public Task then(Object t) {
        return RemoteConfigHelper.remoteConfig.activate();
    }
    @Override public void accept(Object t) {
        switch (kind) {
        case 1: ((List) t).size(); break;
        case 2: Log.e("HostelDataHelper", "Error getting today's laundry schedule from database", (Throwable) t); break;
        case 3: ((List) t).size(); break;
        case 4: Log.e("HostelDataHelper", "Error getting next laundry schedule from database", (Throwable) t); break;
        case 19: Log.w("TimetableReminders", "Could not schedule class reminders", (Throwable) t); break;
        case 20: Log.w("ClassReminder", "Dated class unavailable", (Throwable) t); break;
        case 25: Log.w("TimetableWidget", "Unable to update dated timetable", (Throwable) t); break;
        case 26: Log.w("TimetableWidget", "Unable to refresh dated timetable", (Throwable) t); break;
        default: break;
        }
    }
    @Override public Object apply(Object r) {
        try {
            ApiClient.ApiErrorType errorType = ApiClient.ApiErrorType.INVALID_PAYLOAD;
            switch (kind) {
            case 12: {
                Throwable error = (Throwable) r;
                ApiClient.ApiException failure;
                // An ApiException passes through unchanged. Any other error is classified by its
                // cause chain: a FirebaseNetworkException anywhere gives TEMPORARY, and reaching a
                // null cause or a self-referencing cause gives AUTHENTICATION.
                if (!(error instanceof ApiClient.ApiException)) {
                    // Follow the cause chain looking for a network failure
                    while (true) {
                        if (error != null) {
                            if (error instanceof FirebaseNetworkException) {
                                failure = new ApiClient.ApiException(ApiClient.ApiErrorType.TEMPORARY,
                                        "Cannot reach StudentCC authentication. Your saved totals will retry when connected.");
                                break;
                            }
                            Throwable cause = error.getCause();
                            if (cause != error) {
                                error = cause;
                                continue;
                            }
                        }
                        failure = new ApiClient.ApiException(ApiClient.ApiErrorType.AUTHENTICATION,
                                "StudentCC authentication is unavailable.");
                        break;
                    }
                } else {
                    failure = (ApiClient.ApiException) error;
                }
                // The failure is returned as an errored Single rather than thrown.
                return Single.error(failure);
            }
            // The reply must be a JSON string whose source is "studentcc" and whose status is
            // "saved". Malformed JSON, a missing key or any other value becomes an INVALID_PAYLOAD
            // ApiException.
            case 14: {
                try {
                    JSONObject payload = new JSONObject((String) r);
                    if (!"studentcc".equals(payload.getString("source")) || !"saved".equals(payload.getString("status"))) {
                        throw new JSONException("Academic summary was not acknowledged");
                    }
                } catch (JSONException invalid) {
                    throw new ApiClient.ApiException(errorType, "Cannot confirm the academic summary was saved.");
                }
                return Boolean.TRUE;
            }
            // Uses the same check for a withdrawal, expecting status "withdrawn". It then passes
            // deletedContributions to ApiClient.readInt with the arguments 0 and
            // Integer.MAX_VALUE.
            case 15: {
                try {
                    JSONObject payload = new JSONObject((String) r);
                    if (!"studentcc".equals(payload.getString("source")) || !"withdrawn".equals(payload.getString("status"))) {
                        throw new JSONException("Unexpected withdrawal response");
                    }
                    return ApiClient.readInt(payload, "deletedContributions", 0, Integer.MAX_VALUE);
                } catch (JSONException invalid) {
                    throw new ApiClient.ApiException(errorType, "Cannot confirm contribution removal.");
                }
            }
            default: return 1;
            }
        } catch (Throwable thrown) {
            // Any throwable leaves apply unchanged, including a ClassCastException from an input
            // of the wrong type.
            throw sneakyThrow(thrown);
        }
    }
    /**
     * A null host name is reported as UnknownHostException. So is a NullPointerException from
     * getAllByName, with the original kept as the cause. The checked exception is then rethrown
     * without being declared.
     */
    @Override public List lookup(String hostname) { // HostResolver
        try {
            if (hostname == null) throw new UnknownHostException("hostname == null");
            try { return Arrays.asList(InetAddress.getAllByName(hostname)); }
            catch (NullPointerException e) {
                UnknownHostException unknownHost = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                unknownHost.initCause(e);
                throw unknownHost;
            }
        } catch (UnknownHostException thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased at run time, so the cast does nothing and the original throwable is
        // thrown as it is. The return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
