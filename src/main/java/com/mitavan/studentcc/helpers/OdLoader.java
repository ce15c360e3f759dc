package com.mitavan.studentcc.helpers;

import android.content.Intent;
import android.util.Log;

import com.mitavan.studentcc.models.OfficialOdSummary;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

/**
 * Runs an OD refresh. Kind 0 is the home screen's fetch: the summary (or the error) goes to the
 * subscriber. Kind 1 is the refresh after a sync: it runs on its own and tells the screens
 * through OD_COUNT_UPDATED.
 */
public final class OdLoader implements SingleOnSubscribe<OfficialOdSummary>, Runnable {
    public final OfficialOdRepository repository;
    public final int kind;

    public OdLoader(OfficialOdRepository repository, int kind) {
        this.repository = repository;
        this.kind = kind;
    }

    @Override
    public final void subscribe(SingleEmitter<OfficialOdSummary> emitter) {
        try {
            OfficialOdSummary summary = repository.refresh();
            if (kind == 1) broadcast();
            emitter.onSuccess(summary);
        } catch (Throwable t) {
            emitter.tryOnError(t);
        }
    }

    @Override
    public final void run() {
        try {
            repository.refresh();
            if (kind == 1) broadcast();
        } catch (Throwable t) {
            Log.w("OdLoader", "OD refresh failed", t);
        }
    }

    private void broadcast() {
        Intent intent = new Intent("OD_COUNT_UPDATED");
        intent.setPackage(repository.appContext.getPackageName());
        repository.appContext.sendBroadcast(intent);
    }
}
