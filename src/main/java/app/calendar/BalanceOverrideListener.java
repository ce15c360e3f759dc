/*
 * Reads the add-expense dialog's amount, balance and items fields and records a mess expense
 * through the fragment. Empty amount or balance counts as 0, text that is not a number cancels
 * with a toast, and nothing is saved unless the amount is positive.
 */
package app.calendar;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

public final class BalanceOverrideListener implements DialogInterface.OnClickListener {
	public final app.calendar.ExpenseFragment fragment;
	public final EditText amountInput;
	public final EditText balanceInput;
	public final EditText itemsInput;

	public BalanceOverrideListener(app.calendar.ExpenseFragment fragment, EditText amountInput, EditText balanceInput, EditText itemsInput) {
		this.fragment = fragment;
		this.amountInput = amountInput;
		this.balanceInput = balanceInput;
		this.itemsInput = itemsInput;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final int MODE_DEFAULT = app.calendar.ExpenseFragment.MODE_DEFAULT;
		String amountStr = amountInput.getText().toString();
		String balanceStr = balanceInput.getText().toString();
		String itemsStr = itemsInput.getText().toString();
		float amount;
		float balance;
		try {
			amount = amountStr.isEmpty() ? 0.0f : Float.parseFloat(amountStr);
			balance = balanceStr.isEmpty() ? 0.0f : Float.parseFloat(balanceStr);
		} catch (NumberFormatException e) {
			Toast.makeText(amountInput.getContext(), "Invalid number", Toast.LENGTH_SHORT).show();
			return;
		}
		// A zero or negative amount returns silently; a balance of 0 is still saved, but
		// ExpenseRefreshTask only uses records with a balance above 0 as its anchor.
		if (amount > 0.0f) {
			fragment.saveMessExpense(itemsStr, amount, balance);
		}
	}
}
