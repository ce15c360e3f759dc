/*
 * Applies one computed snapshot of the mess ledger to MessTrackerFragment's views: it swaps the
 * expense list into the adapter and writes the balance and daily allowance in rupees to two
 * decimals. Because it touches views, it has to run on the main thread.
 */
package app.screens;

import app.ui.ExpenseAdapter;

import java.util.List;

public final class AllowanceUpdateTask implements Runnable {
    public final MessTrackerFragment fragment;
    public final List expenses;
    public final float balance;
    public final float dailyAllowance;
    public final int days;

    @Override
    public void run() {
        ExpenseAdapter adapter = this.fragment.expenseAdapter;
        // The adapter gets this list by reference, and notifyDataSetChanged then rebinds every
        // row.
        adapter.expenses = this.expenses;
        adapter.notifyDataSetChanged();
        this.fragment.balanceView.setText(String.format("₹%.2f", Float.valueOf(this.balance)));
        // For example, 123.456f over 7 days shows "Daily Allowance: ₹123.46 (for 7 days)".
        this.fragment.dailyLimitView.setText(String.format("Daily Allowance: ₹%.2f (for %d days)", this.dailyAllowance, this.days));
    }

    public AllowanceUpdateTask(MessTrackerFragment messTrackerFragment, List list, float f, float f2, int i) {
        this.fragment = messTrackerFragment;
        this.expenses = list;
        this.balance = f;
        this.dailyAllowance = f2;
        this.days = i;
    }
}
