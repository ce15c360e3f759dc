/*
 * Supplies parameterless SQL that deletes every row of the courses table.
 */
package app.dao;

import k0.m_2;
import k0.q_2;

public final class CourseDeleteAllStatement extends q_2 {
    public CourseDeleteAllStatement(m_2 database) {
        super(database);
    }

    @Override
    public String c() {
        return "DELETE FROM courses";
    }
}
