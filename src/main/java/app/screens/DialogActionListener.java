/*
 * Handles the confirm button of two dialogs, chosen by kind. Kind 0 reads three EditTexts on the
 * mess tracker screen and saves a manual expense. Any other kind stores the semester picked from a
 * list and then offers a sync. The three inputs are typed Object and cast per kind, so the caller
 * must pass the matching types in the order firstInput, secondInput, thirdInput.
 */
package app.screens;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.analytics.DialogDismissListener;
import app.home.SettingsFragment;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Fragment fragment;
    public final Object firstInput;
    public final Object secondInput;
    /**
     * For kind 0 these are the two number fields and the text field whose value goes first to
     * saveManualExpense. For other kinds they are the semester names, a one-element int array
     * holding the chosen index, and the SharedPreferences to write.
     */
    public final Object thirdInput;

    public DialogActionListener(Fragment fragment, Object firstInput, Object secondInput, Object thirdInput, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.thirdInput = thirdInput;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        Object obj = this.thirdInput;
        Object obj2 = this.secondInput;
        Object obj3 = this.firstInput;
        Fragment fragment = this.fragment;
        switch (kind) {
            case 0:
                MessTrackerFragment messTrackerFragment = (MessTrackerFragment) fragment;
                EditText editText = (EditText) obj3;
                EditText editText2 = (EditText) obj2;
                EditText editText3 = (EditText) obj;
                messTrackerFragment.getClass();
                String obj4 = editText.getText().toString();
                String obj5 = editText2.getText().toString();
                String obj6 = editText3.getText().toString();
                // Blank fields count as 0. Text that is no number, such as a lone "." or "-",
                // shows an error and saves nothing.
                float parseFloat;
                float parseFloat2;
                try {
                    parseFloat = obj4.isEmpty() ? 0.0f : Float.parseFloat(obj4);
                    parseFloat2 = obj5.isEmpty() ? 0.0f : Float.parseFloat(obj5);
                } catch (NumberFormatException e) {
                    Toast.makeText(messTrackerFragment.requireContext(), "Invalid number", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Saves only when the first value is positive. "120" with a blank second field
                // saves (text, 120.0, 0.0). "0", a blank field or "-5" closes the dialog without
                // saving and without a message.
                if (parseFloat > 0.0f) {
                    messTrackerFragment.saveManualExpense(obj6, parseFloat, parseFloat2);
                    return;
                }
                return;
            default:
                SettingsFragment profileFragment = (SettingsFragment) fragment;
                String[] strArr = (String[]) obj3;
                int[] iArr = (int[]) obj2;
                SharedPreferences sharedPreferences = (SharedPreferences) obj;
                profileFragment.getClass();
                // The index is read from the one-element array when the button is clicked, so any
                // change to iArr[0] before then takes effect. An index outside strArr throws
                // ArrayIndexOutOfBoundsException.
                String str = strArr[iArr[0]];
                sharedPreferences.edit().putString("semester", str).apply();
                Toast.makeText(profileFragment.requireContext(), "Semester changed to: " + str, Toast.LENGTH_SHORT).show();
                // "Sync Now" posts an empty Bundle under the "syncData" result key to the parent
                // fragment manager, and whatever listens for that key does the sync. "Later" uses
                // DialogDismissListener kind 6.
                new MaterialAlertDialogBuilder(profileFragment.requireContext()).setTitle("Semester Changed").setMessage("Would you like to sync data for the new semester?").setNegativeButton("Later", new DialogDismissListener(6)).setPositiveButton("Sync Now", (dialog, which) -> profileFragment.getParentFragmentManager().setFragmentResult("syncData", new android.os.Bundle())).show();
                return;
        }
    }
}
