/*
 * Supplies SQL that deletes every row of marks, with no placeholders.
 */
package app.dao;

public final class MarksClearStatement extends i1.n_2 {
    public MarksClearStatement(i1.j_2 roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String c() {
        return "DELETE FROM marks";
    }
}
