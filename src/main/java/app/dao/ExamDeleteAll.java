/*
 * Holds the fixed SQL that removes every row from exams.
 */
package app.dao;

public final class ExamDeleteAll extends i1.n_2 {
    public ExamDeleteAll(i1.j_2 database) {
        super(database);
    }

    @Override
    public final String c() {
        return "DELETE FROM exams";
    }
}
