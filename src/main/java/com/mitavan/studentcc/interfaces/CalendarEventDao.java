package com.mitavan.studentcc.interfaces;

import io.reactivex.rxjava3.core.Single;
import com.mitavan.studentcc.models.CalendarEvent;

import java.util.List;

/**
 * Unlike the other DAOs here, the writes are void while getAll returns Single.
 */
public interface CalendarEventDao {
    void insert(List<CalendarEvent> list);

    void deleteAll();

    Single getAll();
}
