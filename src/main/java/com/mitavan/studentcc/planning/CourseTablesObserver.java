/*
 * Bridges Room table invalidation to an RxJava stream: a change to the courses table or to any
 * table passed in pushes a signal, unless the emitter is already disposed.
 */
package com.mitavan.studentcc.planning;

import java.util.Set;

public final class CourseTablesObserver extends androidx.room.InvalidationTracker.Observer {public final io.reactivex.rxjava3.core.ObservableEmitter emitter;

   public CourseTablesObserver(String[] arrayOfTables1, io.reactivex.rxjava3.core.ObservableEmitter emitter1) { super("courses", arrayOfTables1); emitter = emitter1; }

    @Override
    public final void onInvalidated(Set<String> set) {
        var emitter1 = emitter;
        if (!emitter1.isDisposed()) emitter1.onNext(1);

    }
}
