/*
 * Supplies SQL that sets vtop_class_id and semester_id on the courses row with a given id, leaving
 * course_system unchanged.
 */
package app.dao;

import k0.m_2;
import k0.q_2;

public final class UpdateClassIdsStatement extends q_2 {
    public UpdateClassIdsStatement(m_2 database) {
        super(database);
    }

    @Override
    public String c() {
        return "UPDATE courses SET vtop_class_id = ?, semester_id = ? WHERE id = ?";
    }
}
