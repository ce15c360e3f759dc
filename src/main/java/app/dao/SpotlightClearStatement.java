/*
 * Supplies SQL that deletes every row of spotlight, with no placeholders to bind.
 */
package app.dao;

public final class SpotlightClearStatement extends i1.n_2 {
    public SpotlightClearStatement(i1.j_2 roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String c() {
        return "DELETE FROM spotlight";
    }
}
