/*
 * Handles every click on the sign-in screen, with action choosing the effect. Action 0 is the
 * sign-in button: it checks both fields, clears stale data, stores the credentials and student
 * profile, locks the form, schedules a daily alarm and then starts the session helper. Action 1
 * opens the privacy policy page. The other actions pass a fixed student type, hostel block, gender
 * or mess code to the matching LoginActivity selector; any value above 15 chooses block D2.
 */
package app.listeners;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mitavan.studentcc.activities.LoginActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.receivers.LaundryNotificationReceiver;

import java.util.Calendar;

import tk.fenrenix.vtopchennai.R;

public final class LoginClickHandler implements View.OnClickListener {
    public final int action;
    public final LoginActivity activity;

    public LoginClickHandler(final LoginActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LoginActivity deps = this.activity;
        switch (this.action) {
            case 0:
                final LoginActivity instance = deps;
                // Hides the keyboard from whichever view has focus. When nothing has focus this
                // step is skipped.
                view = instance.getCurrentFocus();
                if (view != null) {
                    ((InputMethodManager)instance.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                final EditText editTextUsername = (EditText)instance.findViewById(R.id.edit_text_username);
                final EditText editTextPassword = (EditText)instance.findViewById(R.id.edit_text_password);
                final String s;
                // The username is trimmed but the password is kept exactly as typed, so spaces in
                // a password are preserved. A missing field or missing text counts as empty.
                if (editTextUsername != null && editTextUsername.getText() != null) {
                    s = editTextUsername.getText().toString().trim();
                } else {
                    s = "";
                }
                String s2 = "";
                if (editTextPassword != null && editTextPassword.getText() != null) {
                    s2 = editTextPassword.getText().toString();
                }
                // The username is checked first, so when both fields are empty only the username
                // error shows. Nothing is saved or cleared until both checks pass.
                if (s.isEmpty()) {
                    if (editTextUsername != null) {
                        editTextUsername.setError("Registration number is required");
                    }
                    return;
                }
                if (s2.isEmpty()) {
                    if (editTextPassword != null) {
                        editTextPassword.setError("Password is required");
                    }
                    return;
                }
                // submittedAccount holds the normalized key. The raw trimmed text s is what goes
                // into securePrefs below. choiceApplied is reset so the new sharing choice counts
                // as not yet applied.
                instance.submittedAccount = LoginActivity.normalizeKey(s);
                instance.submittedChoice = (instance.sharingSwitch != null && instance.sharingSwitch.isChecked());
                instance.choiceApplied = false;
                // If a verified user is stored and differs from the new key, all app data is
                // wiped. If the stored user matches, or none is stored, only the database is
                // cleared, and only when the signed-in flag is false. Example: account A is stored
                // and the user types B, so clearAllAppData runs.
                final String verifiedUsername = AppHelper.getVerifiedUsername(instance);
                if (!verifiedUsername.isEmpty() && !verifiedUsername.equals(LoginActivity.normalizeKey(s))) {
                    // A different account signs in: wipe the previous user's data
                    AppHelper.clearAllAppData(instance);
                }
                else if (!instance.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE).getBoolean("isVTOPSignedIn", false)) {
                    AppDatabase.clearDatabase(instance);
                }
                final SharedPreferences sharedPrefs = instance.sharedPrefs;
                // Runs on every sign-in attempt, even for the same user. It marks the account as
                // signed out and drops the cached profile, grade, attendance, semester and token
                // keys. commit writes synchronously, so these changes are on disk before sign-in
                // starts.
                sharedPrefs.edit().putBoolean("isVTOPSignedIn", false).remove("verified_username").remove("username").remove("name").remove("cgpa").remove("totalCredits").remove("gpa").remove("attendedClasses").remove("totalClasses").remove("overallAttendance").remove("lastRefreshed").remove("semester").remove("semesterID").remove("semesterSubId").remove("availableSemesters").remove("semestersMapJson").remove("last_vtop_semester_id").remove("last_vtop_semester_owner").remove("last_csrf").commit();
                // Credentials and the student profile go to securePrefs, not sharedPrefs.
                // verified_username is removed from both stores.
                final SharedPreferences.Editor edit = instance.securePrefs.edit();
                edit.remove("verified_username");
                edit.putString("username", s);
                edit.putString("password", s2);
                // Only hostellers store gender, block, mess and room. The room number is first
                // read into draftUsername; if the field or its text is null, the previous
                // draftUsername is stored. For day scholars this edit does not remove any older
                // hostel keys.
                if ("hosteller".equals(instance.hostelType)) {
                    if (instance.roomNumberEdit != null && instance.roomNumberEdit.getText() != null) {
                        instance.draftUsername = instance.roomNumberEdit.getText().toString().trim();
                    }
                    edit.putString("student_type", instance.hostelType);
                    edit.putString("gender", instance.gender);
                    edit.putString("hostel_block", instance.selectedBlock);
                    edit.putString("mess_type", instance.messType);
                    edit.putString("room_number", instance.draftUsername);
                }
                else {
                    edit.putString("student_type", "day_scholar");
                }
                edit.commit();
                // Home's attendance hint reads the student type from the app preferences.
                sharedPrefs.edit().putString("student_type", "hosteller".equals(instance.hostelType) ? "hosteller" : "day_scholar").commit();
                // Show progress and disable the button, both fields and the switch while sign-in
                // runs. Each view is null-checked.
                view = (View)instance.findViewById(R.id.progress_bar_loading);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                view = (View)instance.findViewById(R.id.button_sign_in);
                if (view != null) {
                    ((View)view).setEnabled(false);
                }
                view = (View)instance.findViewById(R.id.edit_text_username);
                if (view != null) {
                    ((View)view).setEnabled(false);
                }
                view = (View)instance.findViewById(R.id.edit_text_password);
                if (view != null) {
                    ((View)view).setEnabled(false);
                }
                view = (View)instance.sharingSwitch;
                if (view != null) {
                    ((View)view).setEnabled(false);
                }
                // Schedule the daily laundry reminder at 08:00, starting tomorrow if that time has passed
                try {
                    // Any exception in this block is caught and ignored, so an alarm-scheduling
                    // error does not stop the sign-in that follows.
                    final AlarmManager alarmManager = (AlarmManager)instance.getSystemService("alarm");
                    // Request code 2011 with FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE.
                    // Repeated sign-ins update the same pending alarm instead of adding another.
                    final PendingIntent broadcast = PendingIntent.getBroadcast(instance, 2011, new Intent(instance, LaundryNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    final Calendar instance2 = Calendar.getInstance();
                    // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND.
                    // Milliseconds keep their current value.
                    instance2.set(11, 8);
                    instance2.set(12, 0);
                    instance2.set(13, 0);
                    long timeInMillis = instance2.getTimeInMillis();
                    // Example: at 09:30 the 08:00 time for today has passed, so one day (86400000
                    // ms) is added and the first alarm falls tomorrow at 08:00. At 07:00 it stays
                    // today.
                    if (timeInMillis < System.currentTimeMillis()) {
                        timeInMillis += 86400000L;
                    }
                    // Type 0 is RTC_WAKEUP: wall-clock time that wakes the device. Because the
                    // repeat is inexact, the system may shift each daily delivery.
                    alarmManager.setInexactRepeating(0, timeInMillis, 86400000L, broadcast);
                }
                catch (final Exception ex) {}
                // Calls reset before start. Nothing in this handler re-enables the form or hides
                // the progress bar.
                instance.sessionHelper.reset();
                instance.sessionHelper.start(false, false);
                return;
            case 1:
                // Opens the privacy policy page through AppHelper.
                AppHelper.openUrl(deps, "https://app.example/privacy-policy.html");
                return;
            // Actions 2 and 8 set the student type, 9 and 10 the gender, 11 to 14 the mess type,
            // and 3 to 7 and 15 the hostel block.
            case 2:
                deps.selectStudentType("day_scholar");
                return;
            case 3:
                deps.selectHostelBlock("A");
                return;
            case 4:
                deps.selectHostelBlock("C");
                return;
            case 5:
                deps.selectHostelBlock("E");
                return;
            case 6:
                deps.selectHostelBlock("CB");
                return;
            case 7:
                deps.selectHostelBlock("CG");
                return;
            case 8:
                deps.selectStudentType("hosteller");
                return;
            case 9:
                deps.selectGender("male");
                return;
            case 10:
                deps.selectGender("female");
                return;
            case 11:
                deps.selectMessType("V");
                return;
            case 12:
                deps.selectMessType("N");
                return;
            case 13:
                deps.selectMessType("S");
                return;
            case 14:
                deps.selectMessType("O");
                return;
            case 15:
                deps.selectHostelBlock("D1");
                return;
            // Every action above 15, and any negative one, selects block D2.
            default:
                deps.selectHostelBlock("D2");
                return;
        }
    }
}
