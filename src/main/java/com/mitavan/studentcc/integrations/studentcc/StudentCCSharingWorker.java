package com.mitavan.studentcc.integrations.studentcc;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import consent.SharingManager;

/**
 * Worker that takes the current key from SharingManager and turns one chained call's outcome into
 * a work result.
 */
public final class StudentCCSharingWorker extends Worker {
    @Override
    public final ListenableWorker.Result doWork() {
        try {
            SharingManager sharingManager = SharingManager.getInstance(a);
            SharingManager.SharingKey sharingKey = sharingManager.currentKey();
            // Result.b_2 only when the chain yields true and b.c is below 5; anything else gives
            // Result.c_2.
            return ((Boolean) new r4.k_2(new com.google.firebase.crashlytics.internal.metadata.a_2(8, sharingManager, sharingKey), 0).h(sharingManager.scheduler).d()).booleanValue() && b.c < 5 ? new ListenableWorker.Result.b_2() : new ListenableWorker.Result.c_2();
        } catch (RuntimeException e) {
            // A null Boolean fails to unbox here, so it ends in Result.c_2 too.
            return new ListenableWorker.Result.c_2();
        }
    }

    public StudentCCSharingWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }
}
