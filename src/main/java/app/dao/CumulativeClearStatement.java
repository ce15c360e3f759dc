/*
 * Supplies SQL that deletes every row of cumulative_marks, with no placeholders to bind.
 */
package app.dao;

public final class CumulativeClearStatement extends i1.n_2 {
    public CumulativeClearStatement(i1.j_2 roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String c() {
        return "DELETE FROM cumulative_marks";
    }
}
