/*
 * Handles the confirm button of two number-entry dialogs on the mess tracker screen, chosen by
 * kind. Kind 0 records the typed number as a balance override through saveManualExpense. Any other
 * kind stores it as the monthly limit and queues ExpenseTask on the fragment's executor. Both
 * parse the EditText text as a float, and a failed parse shows an "Invalid number" toast instead.
 */
package app.screens;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

public final class BalanceLimitDialogListener implements DialogInterface.OnClickListener {
    /**
     * Selects the action in onClick: 0 for the balance override, and any other value for the
     * monthly limit.
     */
    public final int kind;
    public final MessTrackerFragment owner;
    public final EditText input;

    public BalanceLimitDialogListener(MessTrackerFragment messTrackerFragment, EditText editText, int i) {
        this.kind = i;
        this.owner = messTrackerFragment;
        this.input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        MessTrackerFragment owner = this.owner;
        EditText input = this.input;
        switch (kind) {
            case 0:
                // Throws NullPointerException if owner is null, before anything is parsed.
                owner.getClass();
                try {
                    // The amount argument is 0 and the typed value goes third, so typing "1250.5"
                    // sends ("Manual Balance Override", 0.0f, 1250.5f). An empty field fails to
                    // parse and ends in the toast below.
                    owner.saveManualExpense("Manual Balance Override", 0.0f, Float.parseFloat(input.getText().toString()));
                    return;
                } catch (NumberFormatException unused) {
                    Toast.makeText(owner.requireContext(), "Invalid number", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                owner.getClass();
                try {
                    float parseFloat = Float.parseFloat(input.getText().toString());
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background. The new limit is stored before ExpenseTask kind 0 is queued.
                    owner.prefs.edit().putFloat("monthly_limit", parseFloat).apply();
                    owner.executor.execute(new ExpenseTask(owner, 0));
                    Toast.makeText(owner.requireContext(), "Monthly limit updated", Toast.LENGTH_SHORT).show();
                    return;
                } catch (NumberFormatException unused2) {
                    Toast.makeText(owner.requireContext(), "Invalid number", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
