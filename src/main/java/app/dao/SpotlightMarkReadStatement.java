/*
 * Supplies SQL that sets is_read to 1 on every spotlight row whose is_read is exactly 0, with no
 * placeholders.
 */
package app.dao;

public final class SpotlightMarkReadStatement extends i1.n_2 {
    public SpotlightMarkReadStatement(i1.j_2 roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String c() {
        return "UPDATE spotlight SET is_read = 1 WHERE is_read IS 0";
    }
}
