/*
 * Supplies SQL deleting the leave row whose leave_id matches the single bound placeholder.
 */
package app.dao;

public final class LeaveDeleteByIdQuery extends i1.n_2 {
    public LeaveDeleteByIdQuery(i1.j_2 roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String c() {
        return "DELETE FROM leave WHERE leave_id = ?";
    }
}
