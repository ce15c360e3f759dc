package com.mitavan.studentcc.interfaces;

import java.util.List;

public interface ExamsDao {
    m4.e_2 deleteAll();

    m4.e_2 insertAll(List list);

    r4.b_2 getByCourse(String courseCode);

    r4.b_2 getAll();

    r4.b_2 getUpcoming();

    /**
     * Range queries take long bounds; getCountBetween takes the same pair as getBetween.
     */
    r4.b_2 getBetween(long start, long end);

    r4.b_2 getCountBetween(long start, long end);
}
