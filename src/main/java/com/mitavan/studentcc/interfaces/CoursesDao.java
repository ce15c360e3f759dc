package com.mitavan.studentcc.interfaces;

import java.util.List;

public interface CoursesDao {
    m4.e_2 deleteAll();

    m4.e_2 insertAll(List list);

    r4.b_2 getAll();

    r4.b_2 getByCode(String code);

    m4.e_2 updateAll(List list);

    r4.b_2 getAllSorted();

    r4.b_2 getById(int id);

    /**
     * Overwrites title, code and type of the course with this id in one call.
     */
    m4.e_2 updateCourse(int id, String title, String code, String type);

    r4.b_2 getByTitle(String title);

    r4.b_2 getCount();
}
