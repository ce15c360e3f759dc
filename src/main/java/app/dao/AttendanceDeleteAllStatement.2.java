/*
 * Supplies the SQL that removes every attendance record, with nothing to bind.
 */
package app.dao;

public final class AttendanceDeleteAllStatement extends k0.q_2 {
    public AttendanceDeleteAllStatement(k0.m_2 database) {
        super(database);
    }

    @Override
    public final String c() {
        return "DELETE FROM attendance_records";
    }
}
