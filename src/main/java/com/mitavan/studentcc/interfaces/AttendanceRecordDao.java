/*
 * Reactive store for attendance records: writes return Completable and reads return Single, with
 * per-course delete and fetch and a separate deleteEstimated.
 */
package com.mitavan.studentcc.interfaces;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import java.util.List;

public interface AttendanceRecordDao {
    Completable insert(List list);

    Completable deleteAll();

    Completable deleteByCourse(int courseId);

    Single getByCourse(int courseId);

    Completable deleteEstimated();

    Single getAll();
}
