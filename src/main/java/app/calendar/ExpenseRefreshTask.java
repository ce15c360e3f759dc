/*
 * Kind 0 works out this month's remaining mess balance and daily budget from stored expenses and
 * posts them to the UI thread through ExpenseSummaryUpdater; any other kind shows "Expense Added"
 * and queues a kind 0 run on the fragment's executor. Kind 0 reads the database and preferences
 * inline, so it is the kind meant to run on the executor.
 */
package app.calendar;

import android.app.Activity;
import android.widget.Toast;

import com.mitavan.studentcc.models.MessExpense;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public final class ExpenseRefreshTask implements Runnable {
	public final int kind;
	public final app.calendar.ExpenseFragment fragment;

	public ExpenseRefreshTask(app.calendar.ExpenseFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0: {
				final int MODE_DEFAULT = app.calendar.ExpenseFragment.MODE_DEFAULT;
				Calendar cal = Calendar.getInstance();
				// Fields 5, 11, 12 and 13 are day of month, hour of day, minute and second, so the
				// query starts at day 1, 00:00:00 of the current month.
				cal.set(5, 1);
				cal.set(11, 0);
				cal.set(12, 0);
				cal.set(13, 0);
				long monthStart = cal.getTimeInMillis();
				List<MessExpense> monthExpenses = (List) fragment.database.messExpenseDao().getExpensesBetween(monthStart, System.currentTimeMillis()).d();
				float defaultLimit = fragment.prefs.getFloat("monthly_limit", 7800.0f);
				// The first record with a remaining balance anchors the current balance
				Iterator iterator = monthExpenses.iterator();
				MessExpense explicitRecord;
				do {
					if (!iterator.hasNext()) {
						explicitRecord = null;
						break;
					}
					explicitRecord = (MessExpense) iterator.next();
				} while (!(explicitRecord.balanceRemaining > 0.0D));
				float currentBalance;
				if (explicitRecord != null) {
					currentBalance = (float) explicitRecord.balanceRemaining;
					for (MessExpense ex : monthExpenses) {
						// Only expenses dated strictly after the anchor are subtracted: an anchor
						// of 5000 with later expenses of 200 and 300 gives 4500.
						if (ex.date > explicitRecord.date) {
							currentBalance = (float) ((double) currentBalance - ex.amount);
						}
					}
				} else {
					float spent = 0.0f;
					for (MessExpense ex : monthExpenses) {
						spent = (float) ((double) spent + ex.amount);
					}
					// With no anchor, the monthly limit minus everything spent is used: 7800 -
					// 1300 = 6500.
					currentBalance = defaultLimit - spent;
				}
				// Today is counted as a remaining day: in a 30-day month on day 28 this gives 30 -
				// 28 + 1 = 3, so a balance of 4500 gives a budget of 1500 per day.
				int remainingDays = cal.getActualMaximum(5) - Calendar.getInstance().get(5) + 1;
				float dailyBudget = remainingDays > 0 ? currentBalance / (float) remainingDays : 0.0f;
				Activity activity = fragment.getActivity();
				// Without an activity there is no UI thread to post to, so the computed figures
				// are dropped.
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new ExpenseSummaryUpdater(fragment, monthExpenses, currentBalance, dailyBudget, remainingDays));
				return;
			}
			default: {
				final int MODE_DEFAULT = app.calendar.ExpenseFragment.MODE_DEFAULT;
				Toast.makeText(fragment.requireContext(), "Expense Added", 0).show();
				fragment.executor.execute(new app.calendar.ExpenseRefreshTask(fragment, 0));
			}
		}
	}
}
