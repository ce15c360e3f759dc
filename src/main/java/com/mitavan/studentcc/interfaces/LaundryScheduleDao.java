package com.mitavan.studentcc.interfaces;

import java.util.ArrayList;

/**
 * Updates return n4.e_2, unlike inserts and deletes, which return m4.e_2.
 */
public interface LaundryScheduleDao {
    m4.e_2 insertAll(ArrayList list);

    n4.e_2 updateByBlock(String block, String date, String status);

    r4.b_2 getByBlock(String block);

    n4.e_2 updateById(int id, String date, String status);

    m4.e_2 deleteByBlock(String block);
}
