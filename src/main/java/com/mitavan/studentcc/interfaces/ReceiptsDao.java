/*
 * Receipt store with clear, bulk insert and read-all; writes as Completable, reads as Single.
 */
package com.mitavan.studentcc.interfaces;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import java.util.List;

public interface ReceiptsDao {
    Completable deleteAll();

    Completable insertAll(List list);

    Single getAll();
}
