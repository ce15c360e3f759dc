/*
 * Fetches the user's profile with a single form post and stores the results in the monitor's
 * extras map. A JSON body is parsed into a map of fields, all of which are merged into extras. An
 * HTML body yields only a name. Session expiry gives a failure, and any other problem leaves
 * extras unchanged and reports success with 10.
 */
package app.sync;

import android.util.Log;

import app.listeners.DispatchListener;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProfileTask extends SyncBridge.ProgressTask {

    public final SyncBridge owner;
    public final AtomicBoolean sessionExpired;

    public ProfileTask(SyncBridge owner, Set<SyncSection> completed, AtomicInteger totalProgress,
            int totalSteps, DispatchListener listener, AtomicBoolean sessionExpired) {
        super(SyncSection.PROFILE, completed, totalProgress, totalSteps, listener, false);
        this.owner = owner;
        this.sessionExpired = sessionExpired;
    }

    @Override
    public final TaskResult fetch(SessionState state) {
        try {
            HashMap<String, String> profileParams = SyncBridge.buildRequestParams(state);
            VtopClient.Response response = owner.client.postForm("/login/vitian/myProfileInfo", profileParams,
                    state.getSessionToken(), 1);
            if (SyncBridge.isSessionExpired(response, sessionExpired)) {
                return TaskResult.failure("Session Expired", 10, 401);
            }
            // An unsuccessful or blank response stores nothing and falls through to the success
            // result.
            if (!response.successful || response.body == null
                    || response.body.trim().isEmpty()) {
            } else {
                String rawResponse = response.body;
                if (rawResponse.trim().isEmpty()) {
                } else {
                    boolean isJson = VtopJsonParsers.looksLikeJson(rawResponse);
                    StagedData monitor = (StagedData) state.monitor;
                    if (isJson) {
                        java.util.HashMap<String, String> profile = VtopJsonParsers.parseProfile(rawResponse);
                        // putAll overwrites any extras keys that the parsed profile also contains,
                        // while keys absent from the profile are kept.
                        monitor.extras.putAll(profile);
                    } else {
                        String name = VtopHtmlParser.parseName(rawResponse);
                        // When no name can be parsed, any existing "name" entry is left in place.
                        if (name != null) {
                            monitor.extras.put("name", name);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w("NativeSyncBridge", "Optional PROFILE task encountered notice: " + e.getMessage());
        }
        return TaskResult.success(10);
    }
}
