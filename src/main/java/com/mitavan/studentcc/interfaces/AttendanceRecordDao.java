package com.mitavan.studentcc.interfaces;

import java.util.List;

/**
 * Rows are addressed by an int id; deleteAll and clearAll are separate calls.
 */
public interface AttendanceRecordDao {
    m4.e_2 insertAll(List list);

    m4.e_2 deleteAll();

    m4.e_2 deleteById(int id);

    r4.b_2 getById(int id);

    m4.e_2 clearAll();

    r4.b_2 getAll();
}
