/*
 * Passes each completed edit of a text field to LoginActivity.updateSharingToggle, handing over
 * the Editable itself. The before-change and during-change callbacks do nothing.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.mitavan.studentcc.activities.LoginActivity;

public final class LoginTextWatcher implements TextWatcher {
    public final LoginActivity activity;

    public LoginTextWatcher(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        // Runs only after the text has already changed, so updateSharingToggle sees the new
        // content.
        this.activity.updateSharingToggle(editable);
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int n, final int i, final int j) {
    }

    @Override
    public final void onTextChanged(final CharSequence charSequence, final int i, final int j, final int k) {
    }
}
