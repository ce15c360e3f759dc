/*
 * Computes this month's remaining mess balance and a daily spending limit, and hands them to the
 * UI. Mode 0 reads the month's expenses from the database on the calling thread, derives the
 * balance from the first expense carrying one or from the monthly limit, and posts an
 * AllowanceUpdateTask to the UI thread. Any other mode shows an "Expense Added" toast and queues a
 * mode 0 task on the owner's executor.
 */
package app.screens;

import android.app.Activity;
import android.widget.Toast;

import com.mitavan.studentcc.models.MessExpense;

import java.util.Calendar;
import java.util.List;

public final class ExpenseTask implements Runnable {
    public final MessTrackerFragment owner;
    public final int mode;

    public ExpenseTask(MessTrackerFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // The range runs from the first of the current month at midnight to now.
                Calendar monthStart = Calendar.getInstance();
                monthStart.set(Calendar.DAY_OF_MONTH, 1);
                monthStart.set(Calendar.HOUR_OF_DAY, 0);
                monthStart.set(Calendar.MINUTE, 0);
                monthStart.set(Calendar.SECOND, 0);
                long startMonth = monthStart.getTimeInMillis();
                long endTime = System.currentTimeMillis();

                // blockingGet waits for the query, so mode 0 must not run on the main thread; the
                // other mode queues it on the executor for that reason.
                List<MessExpense> expenses = (List<MessExpense>) owner.database.messExpenseDao()
                        .getExpensesBetween(startMonth, endTime).blockingGet();

                // When no limit is saved, 7800 is used.
                final float budgetLimit = owner.prefs.getFloat("monthly_limit", 7800f);

                // Use the first expense that carries a balance,
                // then subtract any expenses dated after it.
                MessExpense statementExpense = null;
                // The first match in list order wins; expenses with zero or negative balance are
                // ignored.
                for (MessExpense e : expenses) {
                    if (e.balanceRemaining > 0) {
                        statementExpense = e;
                        break;
                    }
                }

                float currentBalance;
                if (statementExpense != null) {
                    currentBalance = (float) statementExpense.balanceRemaining;
                    for (MessExpense e : expenses) {
                        // Only expenses strictly later are subtracted: a balance of 3000 followed
                        // by expenses of 200 and 150 gives 2650, while one with the same timestamp
                        // is not subtracted.
                        if (e.date > statementExpense.date) {
                            currentBalance -= e.amount;
                        }
                    }
                } else {
                    // No balance recorded — fall back to the monthly limit minus all expenses
                    float totalSpent = 0;
                    for (MessExpense e : expenses) totalSpent += e.amount;
                    // With the default limit of 7800 and 2000 spent, the balance is 5800.
                    currentBalance = budgetLimit - totalSpent;
                }

                final float remainingBalance = currentBalance;

                int maxDay = monthStart.getActualMaximum(Calendar.DAY_OF_MONTH);
                int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                // Today is included: on day 28 of a 30-day month, 3 days remain, so a balance of
                // 300 gives a daily limit of 100.
                int daysLeft = maxDay - currentDay + 1;

                float dailyLimit = daysLeft > 0 ? (remainingBalance / daysLeft) : 0;

                Activity activity = owner.getActivity();
                // If the fragment is detached there is no activity, and the computed figures are
                // dropped.
                if (activity != null) {
                    activity.runOnUiThread(
                            new AllowanceUpdateTask(owner, expenses, remainingBalance, dailyLimit, daysLeft));
                }
                break;
            default:
                Toast.makeText(owner.requireContext(), "Expense Added", Toast.LENGTH_SHORT).show();
                owner.executor.execute(new ExpenseTask(owner, 0));
                break;
        }
    }
}
