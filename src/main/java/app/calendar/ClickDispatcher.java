/*
 * Dispatches the expense screen's button clicks by kind. Kinds 0 and 1 hand off to the fragment's
 * two result launchers, kind 3 opens the confirm dialog with empty values, and kind 2 and the
 * default build number dialogs whose positive button goes to BalanceDialogListener kinds 0 and 1.
 */
package app.calendar;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import tk.fenrenix.vtopchennai.R;

public final class ClickDispatcher implements View.OnClickListener {
	public final int kind;
	public final app.calendar.ExpenseFragment fragment;

	public ClickDispatcher(app.calendar.ExpenseFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 0: {
				fragment.captureLauncher.a(null);
				return;
			}
			case 1: {
				fragment.pickImageLauncher.a("image/*");
				return;
			}
			case 2: {
				final int MODE_DEFAULT = app.calendar.ExpenseFragment.MODE_DEFAULT;
				AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
				builder.setTitle("Manual Balance Override");
				builder.setMessage("Enter your current balance to override the tracker.");
				// The add-expense layout is reused; setVisibility(8) hides the amount and items
				// fields so only the balance field remains.
				View dialogView = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_add_mess_expense, null);
				EditText input = dialogView.findViewById(R.id.edit_text_amount);
				EditText input2 = dialogView.findViewById(R.id.edit_text_balance);
				EditText input3 = dialogView.findViewById(R.id.edit_text_items);
				input.setVisibility(8);
				input3.setVisibility(8);
				input2.setHint("Current Balance");
				builder.setView(dialogView);
				// Only the balance field is passed, so BalanceDialogListener kind 0 parses just
				// that value.
				builder.setPositiveButton("Override", new app.calendar.BalanceDialogListener(fragment, input2, 0));
				builder.setNegativeButton("Cancel", null);
				builder.show();
				return;
			}
			case 3: {
				final int MODE_DEFAULT = app.calendar.ExpenseFragment.MODE_DEFAULT;
				fragment.showConfirmDialog("", 0.0f, 0.0f);
				return;
			}
			default: {
				final int MODE_DEFAULT = app.calendar.ExpenseFragment.MODE_DEFAULT;
				AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
				builder.setTitle("Set Monthly Points Limit");
				EditText input = new EditText(fragment.requireContext());
				input.setInputType(8194);
				// The field is prefilled with the stored monthly limit, or 7800 when none is saved
				// yet.
				input.setText(String.valueOf(fragment.prefs.getFloat("monthly_limit", 7800.0f)));
				builder.setView(input);
				builder.setPositiveButton("Save", new app.calendar.BalanceDialogListener(fragment, input, 1));
				builder.setNegativeButton("Cancel", null);
				builder.show();
			}
		}
	}
}
