/*
 * Supplies, through c(), SQL that deletes every row of the leave table.
 */
package app.dao;

public final class LeaveDeleteAllQuery extends i1.n_2 {
    public LeaveDeleteAllQuery(i1.j_2 roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String c() {
        return "DELETE FROM leave";
    }
}
