package com.mitavan.studentcc.interfaces;

import java.util.List;

/**
 * Writes return m4.e_2 and reads return r4.b_2, not plain lists or values.
 */
public interface AttendanceDao {
    m4.e_2 insertAll(List list);

    m4.e_2 delete();

    r4.b_2 getAll();
}
