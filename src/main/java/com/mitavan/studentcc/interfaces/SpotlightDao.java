/*
 * Spotlight store that tracks read state: markAllAsRead, countUnread and getReadSignatures work on
 * it alongside bulk insert and delete.
 */
package com.mitavan.studentcc.interfaces;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import java.util.List;

public interface SpotlightDao {
    Completable insertAll(List list);

    Completable markAllAsRead();

    Completable delete();

    Single getAll();

    Single countUnread();

    Single getReadSignatures();
}
