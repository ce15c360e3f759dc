package com.mitavan.studentcc.interfaces;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import java.util.List;

public interface CoursesDao {
    Completable insertCourses(List list);

    Completable deleteAll();

    Single getCourses();

    Single getByCourseCode(String code);

    Completable insertSlots(List list);

    Single getAllSlots();

    Single getCourseDataBySlot(int slot);

    /**
     * Overwrites vtop_class_id, semester_id and course_system of the course with this id in one call.
     */
    Completable updateVtopClassId(int courseId, String vtopClassId, String semesterId, String courseSystem);

    Single getCourseIdByCode(String code);

    Single getDistinctCodes();
}
