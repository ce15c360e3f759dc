/*
 * Runnable that carries one computed set of expense figures into a MessTrackerFragment's views
 * when run. The list and numbers are fixed at construction.
 */
package app.calendar;

import app.screens.MessTrackerFragment;
import app.ui.ExpenseAdapter;

import java.util.List;

public final class AllowanceUpdater implements Runnable {
    public final MessTrackerFragment holder;
    public final List items;
    public final float amount;
    public final float dailyAllowance;
    public final int days;

    public AllowanceUpdater(final MessTrackerFragment messTrackerFragment, final List itemsToDraw, final float thisMonthSpent, final float daily_allowance, final int daysLeftInMonth) {
        holder = messTrackerFragment;
        items = itemsToDraw;
        amount = thisMonthSpent;
        dailyAllowance = daily_allowance;
        days = daysLeftInMonth;
    }

    @Override
    public final void run() {
        MessTrackerFragment messTrackerFragment = holder;
        ExpenseAdapter expenseAdapter = messTrackerFragment.expenseAdapter;
        // The adapter is notified only after its list is swapped, so the redraw uses the new
        // items.
        expenseAdapter.expenses = items;
        expenseAdapter.notifyDataSetChanged();
        messTrackerFragment.balanceView.setText(String.format("₹%.2f", amount));
        // For example, 150.5 and 12 give "Daily Allowance: ₹150.50 (for 12 days)".
        messTrackerFragment.dailyLimitView.setText(String.format("Daily Allowance: ₹%.2f (for %d days)", dailyAllowance, days));
    }
}
