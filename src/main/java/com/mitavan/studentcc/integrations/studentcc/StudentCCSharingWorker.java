package com.mitavan.studentcc.integrations.studentcc;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import consent.SharingManager;

import io.reactivex.rxjava3.core.Single;

/**
 * Worker that takes the current key from SharingManager and turns one chained call's outcome into
 * a work result.
 */
public final class StudentCCSharingWorker extends Worker {
    @Override
    public final ListenableWorker.Result doWork() {
        try {
            SharingManager sharingManager = SharingManager.getInstance(getApplicationContext());
            SharingManager.SharingKey sharingKey = sharingManager.currentKey();
            // Result.retry() only when the chain yields true (a temporary failure) and fewer than 5
            // attempts ran; anything else gives Result.success().
            return ((Boolean) Single.fromCallable(new com.google.firebase.crashlytics.internal.metadata.a_2(9, sharingManager, sharingKey)).subscribeOn(sharingManager.scheduler).blockingGet()).booleanValue() && getRunAttemptCount() < 5 ? ListenableWorker.Result.retry() : ListenableWorker.Result.success();
        } catch (RuntimeException e) {
            // A null Boolean fails to unbox here, so it ends in Result.success() too.
            return ListenableWorker.Result.success();
        }
    }

    public StudentCCSharingWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }
}
