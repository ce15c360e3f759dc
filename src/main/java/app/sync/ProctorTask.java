/*
 * Fetches dean/HOD details and then proctor details with two form posts that share the same
 * parameters. Each non-blank successful body is parsed as JSON or HTML into staff entries,
 * labelled "DeanHOD" or "Proctor" and appended to the monitor's staff list. Session expiry on
 * either request ends the task with a failure.
 */
package app.sync;

import android.util.Log;

import app.listeners.DispatchListener;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProctorTask extends SyncBridge.ProgressTask {

    public final SyncBridge owner;
    public final AtomicBoolean sessionExpired;

    public ProctorTask(SyncBridge owner, Set<SyncSection> completed, AtomicInteger totalProgress,
            int totalSteps, DispatchListener listener, AtomicBoolean sessionExpired) {
        super(SyncSection.PROCTOR, completed, totalProgress, totalSteps, listener, false);
        this.owner = owner;
        this.sessionExpired = sessionExpired;
    }

    @Override
    public final TaskResult fetch(SessionState state) {
        try {
            // The same parameter map is reused for the second request, so it must not be changed
            // between the two calls.
            HashMap<String, String> hodParams = SyncBridge.buildRequestParams(state);
            VtopClient.Response hodResponse = owner.client.postForm("/login/vitian/hodDeanInfo", hodParams,
                    state.getSessionToken(), 1);
            if (SyncBridge.isSessionExpired(hodResponse, sessionExpired)) {
                return TaskResult.failure("Session Expired", 10, 401);
            }
            if (hodResponse.successful) {
                String hod = hodResponse.body;
                if (hod != null && !hod.trim().isEmpty()) {
                    StagedData monitor = (StagedData) state.monitor;
                    List items = VtopJsonParsers.looksLikeJson(hod)
                            ? VtopJsonParsers.parseStaff(hod, "DeanHOD")
                            : VtopHtmlParser.parseStaff(hod, "DeanHOD");
                    monitor.staff.addAll(items);
                }
            }

            // The proctor request is sent even if the dean/HOD request was unsuccessful or blank.
            // Only a session expiry stops the task before this point.
            VtopClient.Response proctorResponse = owner.client.postForm("/login/vitian/proctorDetail", hodParams,
                    state.getSessionToken(), 1);
            if (SyncBridge.isSessionExpired(proctorResponse, sessionExpired)) {
                // The step value here is 20 rather than 10, because the first request has already
                // completed by this point.
                return TaskResult.failure("Session Expired", 20, 401);
            }
            if (proctorResponse.successful) {
                String proctor = proctorResponse.body;
                if (proctor != null && !proctor.trim().isEmpty()) {
                    StagedData monitor = (StagedData) state.monitor;
                    List items = VtopJsonParsers.looksLikeJson(proctor)
                            ? VtopJsonParsers.parseStaff(proctor, "Proctor")
                            : VtopHtmlParser.parseStaff(proctor, "Proctor");
                    monitor.staff.addAll(items);
                }
            }
        } catch (Exception e) {
            Log.w("NativeSyncBridge", "Optional PROCTOR task encountered notice: " + e.getMessage());
        }
        return TaskResult.success(20);
    }
}
