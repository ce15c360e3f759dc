package com.mitavan.studentcc.interfaces;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import java.util.List;

/**
 * Writes return Completable and reads return Single, not plain lists or values.
 */
public interface AttendanceDao {
    Completable insertAll(List list);

    Completable delete();

    Single getAll();
}
