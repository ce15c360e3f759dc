/*
 * Stores the remember checkbox state in the activity's `rememberedUsers` map, keyed by the
 * normalized username from the given field. The write is skipped while the activity's
 * `isRestoring` flag is true.
 */
package app.analytics;

import android.widget.CompoundButton;
import android.widget.EditText;

import com.mitavan.studentcc.activities.LoginActivity;

public final class RememberCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final LoginActivity activity;
    public final EditText usernameField;

    public RememberCheckListener(LoginActivity activity2, EditText usernameField2) {
        this.activity = activity2;
        this.usernameField = usernameField2;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        LoginActivity loginActivity = this.activity;
        EditText editText = this.usernameField;
        if (!loginActivity.isRestoring) {
            // `put` replaces any earlier entry for the same normalized name, so the last toggle
            // for a user wins.
            loginActivity.rememberedUsers.put(LoginActivity.normalizeUsername(editText.getText()), isChecked);
        }
    }
}
