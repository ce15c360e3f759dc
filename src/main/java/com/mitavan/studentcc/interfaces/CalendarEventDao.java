package com.mitavan.studentcc.interfaces;

import com.mitavan.studentcc.models.CalendarEvent;

import java.util.List;

/**
 * Unlike the other DAOs here, the writes are void while getAll returns r4.b_2.
 */
public interface CalendarEventDao {
    void insertAll(List<CalendarEvent> list);

    void deleteAll();

    r4.b_2 getAll();
}
