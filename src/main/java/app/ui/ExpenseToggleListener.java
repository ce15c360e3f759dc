/*
 * Toggles one expense row. It stores the opposite of the state captured at bind time under the
 * captured position, then notifies the adapter so the row rebinds and receives a listener holding
 * the new state.
 */
package app.ui;

import android.view.View;

public final class ExpenseToggleListener implements View.OnClickListener {
    public final ExpenseAdapter adapter;
    public final boolean expanded;
    public final int position;

    public ExpenseToggleListener(ExpenseAdapter adapter, boolean isExpanded, int position) {
        this.adapter = adapter;
        expanded = isExpanded;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        ExpenseAdapter adapter = this.adapter;
        boolean newExpanded = !expanded;
        adapter.expandedStates.put(position, newExpanded);
        adapter.notifyItemChanged(position);
    }
}
