package app.dao;

public final class AttendanceRecordDeleteByCourseStatement extends i1.n_2 {

    public AttendanceRecordDeleteByCourseStatement(final i1.j_2 database) {
        super(database);
    }

    @Override
    public String c() {
        // Takes one parameter, the course id. Rows whose course_id is NULL never match =.
        return "DELETE FROM attendance_records WHERE course_id = ?";
    }
}
