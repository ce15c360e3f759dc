/*
 * Supplies the four-parameter update used by CourseUpdateCallable: three column values at indexes
 * 1 to 3, then the course id for the WHERE clause at index 4.
 */
package app.dao;

import k0.m_2;
import k0.q_2;

public final class UpdateCourseSystemStatement extends q_2 {
    public UpdateCourseSystemStatement(m_2 database) {
        super(database);
    }

    @Override
    public String c() {
        return "UPDATE courses SET vtop_class_id = ?, semester_id = ?, course_system = ? WHERE id = ?";
    }
}
