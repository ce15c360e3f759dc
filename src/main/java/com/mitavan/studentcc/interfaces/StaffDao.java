/*
 * Staff store grouped by a type string: getDistinctTypes lists the types and getByType fetches one
 * group.
 */
package com.mitavan.studentcc.interfaces;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import java.util.List;

public interface StaffDao {
    Completable deleteAll();

    Completable insertAll(List list);

    Single getByType(String type);

    Single getDistinctTypes();
}
