/*
 * Supplies an unconditional DELETE that removes every row of the courses table.
 */
package app.dao;

public final class DeleteCoursesStatement extends i1.n_2 {
    public DeleteCoursesStatement(i1.j_2 roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public String c() {
        return "DELETE FROM courses";
    }
}
