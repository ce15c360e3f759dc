package app.dao;

public final class AttendanceRecordDeleteAllStatement extends i1.n_2 {

    public AttendanceRecordDeleteAllStatement(final i1.j_2 database) {
        super(database);
    }

    @Override
    public String c() {
        // There is no WHERE clause and no parameter, so every row of attendance_records is
        // removed.
        return "DELETE FROM attendance_records";
    }
}
