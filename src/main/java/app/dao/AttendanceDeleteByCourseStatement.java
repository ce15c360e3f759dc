/*
 * Supplies the SQL that removes one course's attendance records. Its single placeholder takes the
 * course id.
 */
package app.dao;

public final class AttendanceDeleteByCourseStatement extends k0.q_2 {
    public AttendanceDeleteByCourseStatement(k0.m_2 database) {
        super(database);
    }

    @Override
    public final String c() {
        return "DELETE FROM attendance_records WHERE course_id = ?";
    }
}
