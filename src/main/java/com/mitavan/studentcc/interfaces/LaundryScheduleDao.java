/*
 * Stores laundry schedules keyed by block; per-room lookups return Flowable while the whole-block
 * read returns Single.
 */
package com.mitavan.studentcc.interfaces;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import java.util.ArrayList;

public interface LaundryScheduleDao {
    Completable insertAll(ArrayList list);

    Flowable getByBlockDateAndRoom(String block, String date, String roomNumber);

    Single getByBlock(String block);

    /**
     * afterDate is an int, while block and roomNumber are Strings.
     */
    Flowable getNextByBlockAndRoom(int afterDate, String block, String roomNumber);

    Completable deleteByBlock(String block);
}
