/*
 * One click listener serves every control on the login screen, and an action code fixed at
 * construction chooses what a click does. Code 0 submits the form: it hides the keyboard, checks
 * the trimmed fields, stores the username and student details in preferences and the password in
 * the credential preferences, and locks the inputs. It then schedules a daily repeating broadcast
 * to `LaundryNotificationReceiver` and starts a sync. Code 1 opens the privacy policy page. The
 * other codes pass one fixed choice of student type, hostel block, gender or mess type to the
 * matching `LoginActivity` setter.
 */
package app.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mitavan.studentcc.activities.LoginActivity;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.receivers.LaundryNotificationReceiver;

import app.util.AppUtils;

import java.util.Calendar;

import tk.fenrenix.vtopchennai.R;

public final class LoginClickListener implements View.OnClickListener {
    /**
     * Codes 0 to 15 each have a case. Any other value, 16 and up or negative, falls to the
     * default, which sets hostel block "D2".
     */
    public final int action;
    public final LoginActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                LoginActivity loginActivity2 = this.activity;
                // The keyboard is hidden only when some view has focus, because the window token
                // is taken from that view.
                View currentFocus = loginActivity2.getCurrentFocus();
                if (currentFocus != null) {
                    ((InputMethodManager) loginActivity2.getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                EditText editText = (EditText) loginActivity2.findViewById(R.id.edit_text_username);
                EditText editText2 = (EditText) loginActivity2.findViewById(R.id.edit_text_password);
                // A missing field or null text reads as an empty string, so such a field fails the
                // check below instead of throwing.
                String trim = editText != null && editText.getText() != null ? editText.getText().toString().trim() : "";
                String trim2 = editText2 != null && editText2.getText() != null ? editText2.getText().toString().trim() : "";
                // The username is checked before the password, so only the first empty field gets
                // an error. The click then returns without saving anything.
                if (trim.isEmpty()) {
                    if (editText != null) {
                        editText.setError("Registration number is required");
                        return;
                    }
                    return;
                } else if (trim2.isEmpty()) {
                    if (editText2 != null) {
                        editText2.setError("Password is required");
                        return;
                    }
                    return;
                } else {
                    loginActivity2.normalizedUsername = LoginActivity.normalizeUsername(trim);
                    loginActivity2.remember = loginActivity2.rememberCheckBox != null && loginActivity2.rememberCheckBox.isChecked();
                    loginActivity2.skipSavedLogin = false;
                    loginActivity2.preferences.edit().putString("username", trim).apply();
                    // The password goes to the encrypted credential store only.
                    AppHelper.getCredentialPrefs(loginActivity2).edit().putString("password", trim2).apply();
                    // `"hosteller".equals(...)` is false for any other value, null included. In
                    // that case only "day_scholar" is stored and the hostel fields are left
                    // unchanged in preferences.
                    if ("hosteller".equals(loginActivity2.studentType)) {
                        if (loginActivity2.roomNumberField != null && loginActivity2.roomNumberField.getText() != null) {
                            // If the room-number field or its text is null, `roomNumber` keeps its
                            // earlier value, and that value is what gets saved.
                            loginActivity2.roomNumber = loginActivity2.roomNumberField.getText().toString().trim();
                        }
                        loginActivity2.preferences.edit().putString("student_type", loginActivity2.studentType).apply();
                        loginActivity2.preferences.edit().putString("gender", loginActivity2.gender).apply();
                        loginActivity2.preferences.edit().putString("hostel_block", loginActivity2.hostelBlock).apply();
                        loginActivity2.preferences.edit().putString("mess_type", loginActivity2.messType).apply();
                        loginActivity2.preferences.edit().putString("room_number", loginActivity2.roomNumber).apply();
                    } else {
                        loginActivity2.preferences.edit().putString("student_type", "day_scholar").apply();
                    }
                    // The sign-in button, both text fields and the remember box are disabled so a
                    // second tap can't start another submission while the sync runs. Nothing in
                    // this listener enables them again.
                    View findViewById = loginActivity2.findViewById(R.id.progress_bar_loading);
                    if (findViewById != null) {
                        findViewById.setVisibility(View.VISIBLE);
                    }
                    View findViewById2 = loginActivity2.findViewById(R.id.button_sign_in);
                    if (findViewById2 != null) {
                        findViewById2.setEnabled(false);
                    }
                    View findViewById3 = loginActivity2.findViewById(R.id.edit_text_username);
                    if (findViewById3 != null) {
                        findViewById3.setEnabled(false);
                    }
                    View findViewById4 = loginActivity2.findViewById(R.id.edit_text_password);
                    if (findViewById4 != null) {
                        findViewById4.setEnabled(false);
                    }
                    if (loginActivity2.rememberCheckBox != null) {
                        loginActivity2.rememberCheckBox.setEnabled(false);
                    }
                    // Any exception while scheduling the alarm is caught and dropped, so sign-in
                    // still goes on to the sync below.
                    try {
                        AlarmManager alarmManager = (AlarmManager) loginActivity2.getSystemService("alarm");
                        // Request code 2011 and this intent give the same `PendingIntent` on every
                        // sign-in. `AlarmManager` replaces an alarm that has a matching
                        // `PendingIntent`, so repeated sign-ins keep a single daily alarm.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(loginActivity2, 2011, new Intent(loginActivity2, LaundryNotificationReceiver.class), 201326592);
                        Calendar instance = Calendar.getInstance();
                        // `Calendar` fields 11, 12 and 13 are hour of day, minute and second, so
                        // this sets 08:00:00 today in the device time zone. The milliseconds keep
                        // their current value.
                        instance.set(11, 8);
                        instance.set(12, 0);
                        instance.set(13, 0);
                        long timeInMillis = instance.getTimeInMillis();
                        // If 08:00 has already passed, the first trigger moves one day (86,400,000
                        // ms) later. For example, a sign-in at 09:30 first fires tomorrow at about
                        // 08:00.
                        if (timeInMillis < System.currentTimeMillis()) {
                            timeInMillis += 86400000;
                        }
                        // The inexact repeat lets the system move each delivery. Type 0 is the
                        // wall-clock type that can wake the device, and the interval is one day.
                        alarmManager.setInexactRepeating(0, timeInMillis, 86400000, pendingIntent);
                    } catch (Exception e) {
                    }
                    // `startSync` runs before `sync`, the same order `MainActivityCallback` uses
                    // for its sync request.
                    loginActivity2.syncController.startSync();
                    loginActivity2.syncController.sync(false, false);
                    return;
                }
            case 1:
                // Opens the privacy policy page through `AppUtils.openUrl`. No state changes.
                AppUtils.openUrl(this.activity, "https://privacy.example/privacy-policy.html");
                return;
            case 2:
                // Codes 2 and 8 choose the student type, 3–7, 15 and the default choose the hostel
                // block, 9–10 the gender, and 11–14 the mess type.
                this.activity.setStudentType("day_scholar");
                return;
            case 3:
                this.activity.setHostelBlock("A");
                return;
            case 4:
                this.activity.setHostelBlock("C");
                return;
            case 5:
                this.activity.setHostelBlock("E");
                return;
            case 6:
                this.activity.setHostelBlock("CB");
                return;
            case 7:
                this.activity.setHostelBlock("CG");
                return;
            case 8:
                this.activity.setStudentType("hosteller");
                return;
            case 9:
                this.activity.setGender("male");
                return;
            case 10:
                this.activity.setGender("female");
                return;
            case 11:
                this.activity.setMessType("V");
                return;
            case 12:
                this.activity.setMessType("N");
                return;
            case 13:
                this.activity.setMessType("S");
                return;
            case 14:
                this.activity.setMessType("O");
                return;
            case 15:
                this.activity.setHostelBlock("D1");
                return;
            default:
                this.activity.setHostelBlock("D2");
                return;
        }
    }

    /**
     * The arguments come as activity, then action code.
     */
    public LoginClickListener(LoginActivity activity2, int action2) {
        this.action = action2;
        this.activity = activity2;
    }
}
