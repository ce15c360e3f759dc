/*
 * Records each user change of the sharing switch in LoginActivity.sharingDrafts, keyed by the
 * normalized text of the given input field, so each account keeps its own choice.
 */
package app.listeners;

import android.widget.CompoundButton;
import android.widget.EditText;

import com.mitavan.studentcc.activities.LoginActivity;

public final class RememberCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final LoginActivity activity;
    public final EditText input;

    public RememberCheckListener(final LoginActivity activity, final EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        LoginActivity loginActivity = this.activity;
        // Only record user-made changes, not programmatic restores of the switch
        if (!loginActivity.isUpdatingSharing) {
            // Uses the same key normalization as submittedAccount, so a later value for the same
            // account overwrites the earlier one.
            loginActivity.sharingDrafts.put(LoginActivity.normalizeKey(input.getText()), b);
        }
    }
}
