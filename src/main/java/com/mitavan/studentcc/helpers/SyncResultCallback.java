/*
 * Receives the outcome of the update check's Single and forwards it to
 * UpdateChecker.handleUpdateResult with the activity, state, force flag and listener. Mode 0 is
 * the success path and passes the emitted JSONObject with true; any other mode is the error path
 * and passes null with false.
 */
package com.mitavan.studentcc.helpers;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import io.reactivex.rxjava3.functions.Consumer;

public final class SyncResultCallback implements Consumer {
    public final int mode;
    public final AppCompatActivity activity;
    public final UpdateChecker.UpdateState state;
    public final boolean skipExtras;
    public final UpdateChecker.UpdateListener callbackState;

    public SyncResultCallback(AppCompatActivity activity, UpdateChecker.UpdateState updateState, boolean forceFullUpdate, UpdateChecker.UpdateListener dialogCallback, int i) {
        this.mode = i;
        this.activity = activity;
        this.state = updateState;
        this.skipExtras = forceFullUpdate;
        this.callbackState = dialogCallback;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                // A success value that is not a JSONObject throws ClassCastException here.
                JSONObject payload = (JSONObject) obj;
                UpdateChecker.handleUpdateResult(this.activity, this.state, payload, true, this.skipExtras, this.callbackState);
                return;
            default:
                // On the error path the received throwable is not passed on; only the failure flag
                // is.
                UpdateChecker.handleUpdateResult(this.activity, this.state, null, false, this.skipExtras, this.callbackState);
        }
    }
}
