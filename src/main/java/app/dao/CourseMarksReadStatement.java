/*
 * Supplies SQL that sets is_read to 1 for one course's marks whose is_read is exactly 0.
 */
package app.dao;

public final class CourseMarksReadStatement extends i1.n_2 {
    public CourseMarksReadStatement(i1.j_2 roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String c() {
        return "UPDATE marks SET is_read = 1 WHERE course_id = ? AND is_read IS 0";
    }
}
