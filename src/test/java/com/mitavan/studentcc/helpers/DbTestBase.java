package com.mitavan.studentcc.helpers;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Opens the database as the app does and runs DAO calls off the main thread, as the screens do.
 */
abstract class DbTestBase {
    Context context;
    AppDatabase db;

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        db = AppDatabase.getInstance(context);
    }

    @After
    public void close() {
        AppDatabase.resetInstance(context);
    }

    static void run(Completable c) {
        c.subscribeOn(Schedulers.io()).blockingAwait();
    }

    static void run(Runnable r) {
        run(Completable.fromAction(r::run));
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Single<?> s) {
        return (T) s.subscribeOn(Schedulers.io()).blockingGet();
    }
}
