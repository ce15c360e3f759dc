/*
 * Supplies the fixed SQL that deletes every row of the timetable table.
 */
package app.dao;

public final class TimetableDeleteStatement extends i1.n_2 {
    public TimetableDeleteStatement(i1.j_2 roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public String c() {
        return "DELETE FROM timetable";
    }
}
