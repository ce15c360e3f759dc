package com.mitavan.studentcc.interfaces;

import java.util.List;

/**
 * Only bulk operations are declared: deleteAll, insertAll and getAll.
 */
public interface TimetableDao {
    m4.e_2 deleteAll();

    m4.e_2 insertAll(List list);

    r4.b_2 getAll();
}
