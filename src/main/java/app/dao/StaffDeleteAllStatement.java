/*
 * Provides its i1.n_2 base with SQL that deletes every row of staff, with no parameters to bind.
 */
package app.dao;

public final class StaffDeleteAllStatement extends i1.n_2 {
    public StaffDeleteAllStatement(i1.j_2 database) {
        super(database);
    }

    @Override
    public final String c() {
        return "DELETE FROM staff";
    }
}
