/*
 * Supplies the SQL that removes only estimated rows. Both session and remarks must equal these
 * exact texts, so a row whose remarks differ is kept.
 */
package app.dao;

public final class AttendanceDeleteEstimatedStatement extends k0.q_2 {
    public AttendanceDeleteEstimatedStatement(k0.m_2 database) {
        super(database);
    }

    @Override
    public final String c() {
        return "DELETE FROM attendance_records WHERE session = 'Estimated' AND remarks = 'Estimated OD from course without detailed attendance'";
    }
}
