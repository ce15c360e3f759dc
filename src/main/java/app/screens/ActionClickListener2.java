/*
 * Turns a tap into one of five actions on a MessTrackerFragment, chosen by the code passed to the
 * constructor. Codes 0 and 1 start the fragment's camera and image-picker launchers, and code 3
 * calls confirmExpense directly. Code 2 and any other code build an AlertDialog instead. Their
 * positive buttons hand the input field to a BalanceLimitDialogListener, with mode 0 for the
 * balance override and mode 1 for the monthly limit.
 */
package app.screens;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import tk.fenrenix.vtopchennai.R;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int action;
    public final MessTrackerFragment fragment;

    @Override
    public final void onClick(View view) {
        int action = this.action;
        MessTrackerFragment fragment = this.fragment;
        // Codes 0 to 3 have their own cases. Every other value, including negatives, falls through
        // to the monthly-limit dialog.
        switch (action) {
            case 0:
                // The camera launcher gets null as its input.
                fragment.cameraLauncher.launch(null);
                return;
            case 1:
                fragment.uploadLauncher.launch("image/*");
                return;
            case 2: {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.requireContext());
                dialogBuilder.setTitle("Manual Balance Override");
                dialogBuilder.setMessage("Enter your current balance to override the tracker.");
                // Reuses the expense dialog layout, inflated with no parent. Hiding the amount and
                // items fields leaves only the balance field visible.
                View inflate = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_add_mess_expense, null);
                EditText amountInput = inflate.findViewById(R.id.edit_text_amount);
                EditText balanceInput = inflate.findViewById(R.id.edit_text_balance);
                EditText itemsInput = inflate.findViewById(R.id.edit_text_items);
                amountInput.setVisibility(View.GONE);
                itemsInput.setVisibility(View.GONE);
                balanceInput.setHint("Current Balance");
                dialogBuilder.setView(inflate);
                // The listener keeps balanceInput and reads it only when Override is pressed.
                // Cancel has a null listener, so it just dismisses.
                dialogBuilder.setPositiveButton("Override", new BalanceLimitDialogListener(fragment, balanceInput, 0));
                dialogBuilder.setNegativeButton("Cancel", null);
                dialogBuilder.show();
                return;
            }
            case 3: {
                // Passes an empty string and two zeros, so no dialog is shown for this action.
                fragment.confirmExpense("", 0, 0);
                return;
            }
            default: {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.requireContext());
                dialogBuilder.setTitle("Set Monthly Points Limit");
                EditText limitInput = new EditText(fragment.requireContext());
                // The flags accept digits and a decimal point but no sign.
                limitInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // Pre-fills the field with the stored monthly_limit. If none is saved the default
                // 7800.0f is used, and String.valueOf shows it as "7800.0".
                limitInput.setText(String.valueOf(fragment.prefs.getFloat("monthly_limit", 7800.0f)));
                dialogBuilder.setView(limitInput);
                dialogBuilder.setPositiveButton("Save", new BalanceLimitDialogListener(fragment, limitInput, 1));
                dialogBuilder.setNegativeButton("Cancel", null);
                dialogBuilder.show();
                return;
            }
        }
    }

    public ActionClickListener2(MessTrackerFragment messTrackerFragment, int i) {
        this.action = i;
        this.fragment = messTrackerFragment;
    }
}
