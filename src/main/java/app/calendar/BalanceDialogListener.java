/*
 * Handles the positive button of the two number dialogs on the expense screen. Kind 0 saves the
 * entered figure as a manual balance record; any other kind stores it as the monthly limit and
 * queues a summary refresh. In both, text that does not parse as a float, including an empty
 * field, only shows "Invalid number".
 */
package app.calendar;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

public final class BalanceDialogListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final app.calendar.ExpenseFragment fragment;
	public final EditText input;

	public BalanceDialogListener(app.calendar.ExpenseFragment fragment, EditText input, int kind) {
		this.kind = kind;
		this.fragment = fragment;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (kind) {
			case 0: {
				final int MODE_DEFAULT = app.calendar.ExpenseFragment.MODE_DEFAULT;
				try {
					float balance = Float.parseFloat(input.getText().toString());
					// Saved as an expense of 0 whose remaining balance is the entered value;
					// ExpenseRefreshTask anchors on such a record only when that balance is above
					// 0.
					fragment.saveMessExpense("Manual Balance Override", 0.0f, balance);
				} catch (NumberFormatException e) {
					Toast.makeText(fragment.requireContext(), "Invalid number", 0).show();
				}
				return;
			}
			default: {
				final int MODE_DEFAULT = app.calendar.ExpenseFragment.MODE_DEFAULT;
				try {
					float limit = Float.parseFloat(input.getText().toString());
					// The limit is written to preferences before the refresh is queued, so
					// ExpenseRefreshTask kind 0 reads the new value.
					fragment.prefs.edit().putFloat("monthly_limit", limit).apply();
					fragment.executor.execute(new app.calendar.ExpenseRefreshTask(fragment, 0));
					Toast.makeText(fragment.requireContext(), "Monthly limit updated", 0).show();
				} catch (NumberFormatException e) {
					Toast.makeText(fragment.requireContext(), "Invalid number", 0).show();
				}
			}
		}
	}
}
