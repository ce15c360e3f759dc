/*
 * Forwards each finished change of the username text to `LoginActivity.onUsernameEdited`. The two
 * earlier callbacks are empty, so the activity sees the text only after each edit is applied.
 */
package app.analytics;

import android.text.Editable;
import android.text.TextWatcher;

import com.mitavan.studentcc.activities.LoginActivity;

public final class LoginTextWatcher implements TextWatcher {
    public final LoginActivity activity;

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable s) {
        this.activity.onUsernameEdited(s);
    }

    public LoginTextWatcher(LoginActivity activity2) {
        this.activity = activity2;
    }
}
