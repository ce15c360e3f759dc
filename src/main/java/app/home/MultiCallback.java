/*
 * Bundles several unrelated callback implementations into one class; the int given to the
 * constructor decides which branch apply and accept run, while then and b ignore it. then
 * activates the fetched remote config, and b supplies a signed-in user to a contribution callback.
 * apply turns auth failures and server replies for contribution requests into results or typed
 * ContributionExceptions. accept logs or drops errors and results from background work. Every
 * branch casts value without checking, so a caller must build the instance with the kind that
 * matches the value type it will deliver.
 */
package app.home;

import android.util.Log;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mitavan.studentcc.helpers.RemoteConfigHelper;

import contributions.ContributionClient;
import contributions.ContributionQueue;
import contributions.FailureForwarder;
import contributions.SyncCoordinator;
import jobs.JobRunner;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared callback whose behaviour is selected by {@code kind}.
 */
public final class MultiCallback
        implements h4.d_2,
        SuccessContinuation,
        ContributionClient.AuthStep,
        h4.e_2,
        e4.t_2,
        ContributionQueue.Callback,
        JobRunner.Callback {

    /**
     * Set once at construction, so an instance always takes the same branch.
     */
    public final int kind;

    public MultiCallback(int kind) {
        this.kind = kind;
    }

    /**
     * Ignores the previous result and chains the remote config activation task onto it.
     */
    @Override
    public final Task then(Object ignored) {
        return RemoteConfigHelper.remoteConfig.activate();
    }

    @Override
    public final void b(r4.b_2.a_2 callback) {
        // An existing user is reused directly; only when none is signed in does it sign in
        // anonymously, with success and failure both routed to the same callback.
        try {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser user = auth.getCurrentUser();
            if (user != null) {
                ContributionClient.continueWithUser(user, callback);
                return;
            }
            auth.signInAnonymously()
                    .addOnSuccessListener(new com.google.firebase.firestore.core.d_2(callback, 3))
                    .addOnFailureListener(new FailureForwarder(callback, 0));
        } catch (RuntimeException exception) {
            // A runtime exception thrown while getting the auth instance or starting sign-in is
            // reported through callback.d instead of reaching the caller.
            callback.d(exception);
        }
    }

    @Override
    public final Object apply(Object value) {
        switch (kind) {
            case 15:
                // Kind 15 turns a sign-in failure into a ContributionException: one that already
                // is a ContributionException passes through unchanged, a FirebaseNetworkException
                // anywhere in its causes becomes TEMPORARY, and anything else becomes
                // AUTHENTICATION.
                Throwable failure = (Throwable) value;
                ContributionClient.ContributionException failureInfo = null;
                if (failure instanceof ContributionClient.ContributionException) {
                    failureInfo = (ContributionClient.ContributionException) failure;
                } else {
                    // look for a network failure along the cause chain
                    Throwable cursor = failure;
                    while (cursor != null) {
                        if (cursor instanceof FirebaseNetworkException) {
                            failureInfo = new ContributionClient.ContributionException(
                                    ContributionClient.ErrorKind.TEMPORARY,
                                    "Cannot reach StudentCC authentication. "
                                            + "Your saved totals will retry when connected.");
                            break;
                        }
                        Throwable cause = cursor.getCause();
                        // A throwable whose cause is itself would loop forever, so the walk stops
                        // there; it also ends when getCause returns null.
                        if (cause == cursor) break;
                        cursor = cause;
                    }
                    if (failureInfo == null) {
                        failureInfo = new ContributionClient.ContributionException(
                                ContributionClient.ErrorKind.AUTHENTICATION,
                                "StudentCC authentication is unavailable.");
                    }
                }
                // The mapped exception is never null at this point and is handed to e4.q_2.e.
                return e4.q_2.e(failureInfo);
            case 17:
                try {
                    // Kind 17 accepts the reply only if both source and status match the expected
                    // strings; a missing key also makes getString throw JSONException, so
                    // malformed text, absent fields and wrong values all end as INVALID_PAYLOAD.
                    JSONObject response = new JSONObject((String) value);
                    if (!"studentcc".equals(response.getString("source"))
                            || !"saved".equals(response.getString("status")))
                        throw new JSONException("Academic summary was not acknowledged");
                    return true;
                } catch (JSONException exception) {
                    throw new ContributionClient.ContributionException(
                            ContributionClient.ErrorKind.INVALID_PAYLOAD,
                            "Cannot confirm the academic summary was saved.");
                }
            case 18:
                try {
                    // Kind 18 checks the reply the same way but expects status withdrawn, and
                    // returns the number of removed contributions.
                    JSONObject response = new JSONObject((String) value);
                    if (!"studentcc".equals(response.getString("source"))
                            || !"withdrawn".equals(response.getString("status")))
                        throw new JSONException("Unexpected withdrawal response");
                    // The bounds passed for deletedContributions are 0 and Integer.MAX_VALUE.
                    return ContributionClient.readBoundedInt(response, "deletedContributions",
                            0, Integer.MAX_VALUE);
                } catch (JSONException exception) {
                    throw new ContributionClient.ContributionException(
                            ContributionClient.ErrorKind.INVALID_PAYLOAD,
                            "Cannot confirm contribution removal.");
                }
            default:
                // Every other kind, including 0, returns the boxed Integer 1 whatever the input.
                return 1;
        }
    }

    @Override
    public final void accept(Object value) {
        // Each kind casts value to the type its producer emits; several branches only cast and
        // return, so those values are consumed with no output.
        switch (kind) {
            case 1:
                Throwable marksError = (Throwable) value;
                return;
            case 2:
                Throwable skipError = (Throwable) value;
                return;
            case 4:
                List<?> plannerResults = (List<?>) value;
                plannerResults.size();
                return;
            case 5:
                Throwable todayError = (Throwable) value;
                // Kinds 5 and 7 log database failures at error level; kinds 22, 23, 26 and 28 log
                // at warning level.
                Log.e("HostelDataHelper", "Error getting today's laundry schedule from database", todayError);
                return;
            case 6:
                List<?> nextResults = (List<?>) value;
                nextResults.size();
                return;
            case 7:
                Throwable nextError = (Throwable) value;
                Log.e("HostelDataHelper", "Error getting next laundry schedule from database", nextError);
                return;
            case 8:
                Throwable plannerError = (Throwable) value;
                return;
            case 9:
                var sem = (SyncCoordinator.Result) value;
                return;
            case 10:
                Throwable loadError = (Throwable) value;
                return;
            case 11:
                var att = (SyncCoordinator.Result) value;
                return;
            case 12:
                Throwable refreshError = (Throwable) value;
                return;
            case 22:
                Throwable alarmError = (Throwable) value;
                Log.w("TimetableReminders", "Could not schedule class reminders", alarmError);
                return;
            case 23:
                Throwable receiverError = (Throwable) value;
                Log.w("ClassReminder", "Dated class unavailable", receiverError);
                return;
            case 24:
                Throwable componentError = (Throwable) value;
                return;
            case 25:
                Throwable treeError = (Throwable) value;
                return;
            case 26:
                Throwable profileError = (Throwable) value;
                // Only the message is logged here, without the stack trace that the other logging
                // branches include.
                Log.w("VTOPService", "Biometric sync notice: " + profileError.getMessage());
                return;
            case 27:
                Throwable attendanceError = (Throwable) value;
                return;
            case 28:
                Throwable widgetError = (Throwable) value;
                android.util.Log.w("AttendanceWidget", "Unable to update attendance widget", widgetError);
                return;
            default:
                // Any kind not listed, such as 0, 3 or 15, is treated as a Throwable and logged
                // under the widget tag, so a non-Throwable value with such a kind fails with
                // ClassCastException.
                Throwable sessionError = (Throwable) value;
                android.util.Log.w("AttendanceWidget", "Unable to update attendance widget", sessionError);
        }
    }
}
