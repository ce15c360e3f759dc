/*
 * Supplies SQL that marks matching marks as read; the IS comparisons let a null argument match a
 * NULL column, which = would not.
 */
package app.dao;

public final class MarkReadStatement extends i1.n_2 {
    public MarkReadStatement(i1.j_2 roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String c() {
        return "UPDATE marks SET is_read = 1 WHERE course_id = ? AND title IS ? AND score IS ? AND max_score IS ? AND weightage IS ? AND max_weightage IS ? AND status IS ?";
    }
}
