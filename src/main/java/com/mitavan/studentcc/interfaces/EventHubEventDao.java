/*
 * Clears and bulk-inserts event hub rows, each as a Completable.
 */
package com.mitavan.studentcc.interfaces;

import io.reactivex.rxjava3.core.Completable;
import java.util.List;

public interface EventHubEventDao {
    Completable deleteAll();

    Completable insertAll(List list);
}
