/*
 * Runs the sign-in screen. A chain of toggle buttons collects the student's type, gender, mess
 * type, hostel block and room, and each choice reveals the next section. The screen also pre-fills
 * stored credentials and keeps a data-sharing switch whose state depends on the typed username.
 * VTOPSemesterHelper reports sign-in progress through a callback. That callback locks the inputs
 * while loading and, on completion, may queue a laundry reminder before proceedToMain replaces the
 * task with MainActivity. Sharing drafts and submission state survive recreation through the
 * instance-state bundle, and the update check runs at creation and whenever a new update intent
 * arrives.
 */
package com.mitavan.studentcc.activities;

import app.util.AppUtils;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.AppNotificationHelper;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.helpers.DownloadCompleteReceiver;
import com.mitavan.studentcc.helpers.HostelDataHelper;
import com.mitavan.studentcc.helpers.StartupHelper;
import com.mitavan.studentcc.helpers.UpdateChecker;
import com.mitavan.studentcc.helpers.UpdateNotificationManager;
import com.mitavan.studentcc.helpers.VTOPSemesterHelper;

import app.listeners.LoginClickHandler;
import app.listeners.LoginTextWatcher;
import app.listeners.RememberCheckListener;

import consent.SharingManager;

import launch.LaunchHelper;

import tk.fenrenix.vtopchennai.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

public class LoginActivity extends AppCompatActivity {

    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
    }

    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Shared by checkForUpdate and showReleaseDialog, so a release found during the check can be
     * shown on a later onResume.
     */
    public final UpdateChecker.UpdateState deepLinkState = new UpdateChecker.UpdateState();
    public SharedPreferences securePrefs;
    public SharedPreferences sharedPrefs;
    /**
     * Registered in onStart and unregistered in onStop. The pairing matters because unregistering
     * a receiver that is not registered throws IllegalArgumentException.
     */
    public final DownloadCompleteReceiver downloadReceiver = new DownloadCompleteReceiver(this);
    public VTOPSemesterHelper sessionHelper;
    public MaterialButton dayScholarButton, hostellerButton, maleButton, femaleButton,
            vegButton, nonVegButton, specialButton, othersButton, d1BlockButton, d2BlockButton, blockAButton, blockCButton, blockCbButton, blockCgButton, blockEButton;
    public LinearLayout hostelSelectionLayout, roomNumberLayout, messTypeSelectionLayout, blockSelectionLayout, maleBlocksLayout, femaleBlocksLayout;
    public EditText roomNumberEdit;
    /**
     * Empty strings mean nothing has been chosen yet. Each value is set only by the matching
     * select method.
     */
    public String hostelType = "", gender = "", selectedBlock = "", messType = "";
    public String draftUsername = "";
    /**
     * Per-username switch choices, keyed by normalizeKey output. updateSharingToggle reads them
     * first, and they are saved and restored with the instance state.
     */
    public final HashMap<String, Boolean> sharingDrafts = new HashMap<>();
    /**
     * submittedAccount, submittedChoice and choiceApplied together decide whether proceedToMain
     * applies a sharing change. A null submittedChoice means no choice was submitted.
     */
    public String submittedAccount = "";
    public Boolean submittedChoice;
    public boolean choiceApplied;
    public SwitchMaterial sharingSwitch;
    /**
     * True only while updateSharingToggle calls setChecked. Checked-change listeners run
     * synchronously inside setChecked, so anything they read during that call sees this flag set.
     */
    public boolean isUpdatingSharing;

    public LoginActivity() {
        // Touch StartupHelper so that its static state is initialised
        AtomicBoolean startupInProgress = StartupHelper.startupInProgress;
    }

    /**
     * Null becomes an empty string. Locale.US keeps upper-casing independent of the device
     * language, so " ab12 " always becomes "AB12".
     */
    public static String normalizeKey(CharSequence raw) {
        return raw == null ? "" : raw.toString().trim().toUpperCase(Locale.US);
    }

    /**
     * Shows the switch as checked when a draft exists for this username and is true. With no
     * draft, the switch is checked if the field is empty or if the sharing state reports
     * retryAllowed or canShare.
     */
    public final void updateSharingToggle(CharSequence raw) {
        String key = normalizeKey(raw);
        Boolean draft = sharingDrafts.get(key);
        SharingManager manager = SharingManager.getInstance(this);
        SharedPreferences preferences = AppHelper.getAppPrefs(manager.context);
        // The semester id is resolved from three stored app preferences, and null is turned into
        // an empty string when the key is built.
        String semesterId = AppUtils.resolveCourseCode(preferences.getString("semester", ""),
                preferences.getString("semestersMapJson", ""), preferences.getString("semesterSubId", ""));
        String normalized = key == null ? "" : key.trim().toUpperCase(Locale.US);
        // The username is hashed with SHA-256 before it goes into the sharing key. An empty
        // username gives an empty key instead of a hash.
        String sharingKey = normalized.isEmpty() ? "" : SharingManager.sha256Hex(normalized);
        SharingManager.SharingState state = manager.buildState(new SharingManager.SharingKey(sharingKey,
                manager.currentKey().accountId, semesterId != null ? semesterId.trim() : ""));
        // A stored draft always wins over the computed state, so a user's own toggle is not
        // overwritten when they edit and retype the same username.
        boolean checked = draft != null ? draft : (key.isEmpty() || state.retryAllowed || state.canShare);
        isUpdatingSharing = true;
        sharingSwitch.setChecked(checked);
        isUpdatingSharing = false;
    }

    /**
     * daysUntil chooses the text: 0 gives "today", 1 gives "in 1 day", 3 gives "in 3 days", and
     * any negative value gives the unavailable message.
     */
    public static void showLaundryNotification(LoginActivity activity, int daysUntil, String room) {
        String text;
        NotificationManager mgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so the channel is created only there.
        // Creating an existing channel again has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mgr.createNotificationChannel(AppNotificationHelper.createLaundryChannel());
        if (daysUntil == 0) text = "Your laundry is scheduled today for room " + room;
        else if (daysUntil > 0) text = "Your laundry is in " + daysUntil + " day" + (daysUntil == 1 ? "" : "s") + " (Room " + room + ")";
        else text = "Laundry schedule info unavailable";
        NotificationCompat.Builder n = new NotificationCompat.Builder(activity, "laundry_notifications");
        n.setSmallIcon(R.drawable.ic_update_available);
        n.setContentTitle("Laundry Reminder");
        n.setContentText(text);
        n.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        n.setAutoCancel(true);
        // The fixed id 2012 makes each new reminder replace the previous one instead of stacking
        // up.
        mgr.notify(2012, n.build());
    }

    /**
     * Any type other than "day_scholar" marks the hosteller button and reveals the hostel section.
     */
    public final void selectStudentType(String type) {
        hostelType = type;
        boolean isDayScholar = "day_scholar".equals(type);
        dayScholarButton.setSelected(isDayScholar);
        hostellerButton.setSelected(!isDayScholar);
        styleButton(dayScholarButton, isDayScholar);
        styleButton(hostellerButton, !isDayScholar);
        hostelSelectionLayout.setVisibility(isDayScholar ? View.GONE : View.VISIBLE);
    }

    /**
     * Any value other than "male" selects female and shows the female block list. Either choice
     * reveals the mess-type section that follows.
     */
    public final void selectGender(String g) {
        gender = g;
        boolean isMale = "male".equals(g);
        maleButton.setSelected(isMale);
        femaleButton.setSelected(!isMale);
        styleButton(maleButton, isMale);
        styleButton(femaleButton, !isMale);
        maleBlocksLayout.setVisibility(isMale ? View.VISIBLE : View.GONE);
        femaleBlocksLayout.setVisibility(isMale ? View.GONE : View.VISIBLE);
        messTypeSelectionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each code (V, N, S, O) selects at most one button. An unknown code leaves them all
     * unselected but still reveals the block section.
     */
    public final void selectMessType(String type) {
        messType = type;
        vegButton.setSelected("V".equals(type)); styleButton(vegButton, "V".equals(type));
        nonVegButton.setSelected("N".equals(type)); styleButton(nonVegButton, "N".equals(type));
        specialButton.setSelected("S".equals(type)); styleButton(specialButton, "S".equals(type));
        // The others button is guarded against null before use, unlike the other mess-type
        // buttons.
        if (othersButton != null) {
            othersButton.setSelected("O".equals(type)); styleButton(othersButton, "O".equals(type));
        }

        blockSelectionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The room field is revealed even when the block matches no button, in which case every block
     * button ends up unselected.
     */
    public final void selectHostelBlock(String block) {
        selectedBlock = block;
        setButtonSelected(d1BlockButton, "D1".equals(block));
        setButtonSelected(d2BlockButton, "D2".equals(block));
        setButtonSelected(blockAButton, "A".equals(block));
        setButtonSelected(blockCButton, "C".equals(block));
        setButtonSelected(blockEButton, "E".equals(block));
        setButtonSelected(blockCbButton, "CB".equals(block));
        setButtonSelected(blockCgButton, "CG".equals(block));
        roomNumberLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the selected flag and the visual style in step, since styleButton alone does not
     * change the selected state.
     */
    public final void setButtonSelected(MaterialButton btn, boolean state) {
        btn.setSelected(state);
        styleButton(btn, state);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Both preference files must be loaded before any listener or callback below can read
        // them.
        securePrefs = AppHelper.getCredentialPrefs(getApplicationContext());
        sharedPrefs = AppHelper.getAppPrefs(getApplicationContext());

        // Initialize the UI elements
        dayScholarButton = findViewById(R.id.button_day_scholar);
        hostellerButton = findViewById(R.id.button_hosteller);
        maleButton = findViewById(R.id.button_male);
        femaleButton = findViewById(R.id.button_female);
        vegButton = findViewById(R.id.button_veg);
        nonVegButton = findViewById(R.id.button_non_veg);
        specialButton = findViewById(R.id.button_special);
        othersButton = findViewById(R.id.button_others);
        d1BlockButton = findViewById(R.id.button_d1_block);
        d2BlockButton = findViewById(R.id.button_d2_block);
        blockAButton = findViewById(R.id.button_a_block);
        blockCButton = findViewById(R.id.button_c_block);
        blockEButton = findViewById(R.id.button_e_block);
        blockCbButton = findViewById(R.id.button_cb_block);
        blockCgButton = findViewById(R.id.button_cg_block);
        hostelSelectionLayout = findViewById(R.id.layout_hostel_selection);
        roomNumberLayout = findViewById(R.id.layout_room_number);
        messTypeSelectionLayout = findViewById(R.id.layout_mess_type_selection);
        blockSelectionLayout = findViewById(R.id.layout_block_selection);
        maleBlocksLayout = findViewById(R.id.layout_male_blocks);
        femaleBlocksLayout = findViewById(R.id.layout_female_blocks);
        roomNumberEdit = findViewById(R.id.edit_text_room_number);

        // Set up button click listeners for hostel type
        dayScholarButton.setOnClickListener(new LoginClickHandler(this, 2));
        hostellerButton.setOnClickListener(new LoginClickHandler(this, 8));

        // Set up button click listeners for gender type
        maleButton.setOnClickListener(new LoginClickHandler(this, 9));
        femaleButton.setOnClickListener(new LoginClickHandler(this, 10));

        // Set up button click listeners for mess types
        vegButton.setOnClickListener(new LoginClickHandler(this, 11));
        nonVegButton.setOnClickListener(new LoginClickHandler(this, 12));
        specialButton.setOnClickListener(new LoginClickHandler(this, 13));
        othersButton.setOnClickListener(new LoginClickHandler(this, 14));

        d1BlockButton.setOnClickListener(new LoginClickHandler(this, 15));
        d2BlockButton.setOnClickListener(new LoginClickHandler(this, 16));

        // Set up button click listeners for blocks
        blockAButton.setOnClickListener(new LoginClickHandler(this, 3));
        blockCButton.setOnClickListener(new LoginClickHandler(this, 4));
        blockEButton.setOnClickListener(new LoginClickHandler(this, 5));
        blockCbButton.setOnClickListener(new LoginClickHandler(this, 6));
        blockCgButton.setOnClickListener(new LoginClickHandler(this, 7));

        sharingSwitch = findViewById(R.id.switch_studentcc_login_sharing);
        // Restores the drafts saved in onSaveInstanceState before the switch is first updated, so
        // a rotation keeps the user's toggles.
        Bundle drafts = savedInstanceState == null ? null : savedInstanceState.getBundle("studentcc_login_sharing_drafts");
        if (drafts != null) {
            for (String key : drafts.keySet()) sharingDrafts.put(key, drafts.getBoolean(key));
        }
        submittedAccount = savedInstanceState == null ? "" : savedInstanceState.getString("studentcc_login_submitted_account", "");
        // The choice is read only when its key is present, so a missing key leaves submittedChoice
        // null rather than false.
        if (savedInstanceState != null && savedInstanceState.containsKey("studentcc_login_submitted_choice")) {
            submittedChoice = savedInstanceState.getBoolean("studentcc_login_submitted_choice");
        }
        choiceApplied = savedInstanceState != null && savedInstanceState.getBoolean("studentcc_login_choice_applied", false);
        EditText usernameField = findViewById(R.id.edit_text_username);
        // The text watcher is attached before the credential pre-fill below. A setText there
        // therefore reaches the watcher just like typing would.
        sharingSwitch.setOnCheckedChangeListener(new RememberCheckListener(this, usernameField));
        usernameField.addTextChangedListener(new LoginTextWatcher(this));
        // Sets the switch's first state from whatever the username field holds at this point.
        updateSharingToggle(usernameField.getText());
        
        // Pre-fill credentials if they exist
        try {
            String savedUsername = securePrefs.getString("username", "");
            String savedPassword = securePrefs.getString("password", "");
            
            if (!savedUsername.isEmpty()) {
                final EditText usernameEdit = findViewById(R.id.edit_text_username);
                if (usernameEdit != null) {
                    // Only pre-fill if field is currently empty
                    if (usernameEdit.getText() == null || usernameEdit.getText().toString().isEmpty()) {
                        usernameEdit.setText(savedUsername);
                    }
                }
            }
            
            if (!savedPassword.isEmpty()) {
                final EditText passwordEdit = findViewById(R.id.edit_text_password);
                if (passwordEdit != null) {
                    // Only pre-fill if field is currently empty
                    if (passwordEdit.getText() == null || passwordEdit.getText().toString().isEmpty()) {
                        passwordEdit.setText(savedPassword);
                    }
                }
            }
        } catch (Exception e) {
            // Pre-filling is optional; ignore failures
        }
        
        // Codes 0 and 1 go to the sign-in and privacy-policy buttons, continuing the same
        // numbering as the selection buttons.
        findViewById(R.id.button_sign_in).setOnClickListener(new LoginClickHandler(this, 0));
        findViewById(R.id.button_privacy_policy).setOnClickListener(new LoginClickHandler(this, 1));

        // Session helper that drives the sign-in progress UI
        sessionHelper = new VTOPSemesterHelper(this, new VTOPSemesterHelper.SessionCallback() {
            @Override
            public final void onStarted() {
            }

            @Override
            public final void onLoadingChanged(boolean loading) {
                // Views are looked up on each call, so the callback does not hold view references
                // of its own.
                LoginActivity activity = LoginActivity.this;
                View buttonSignIn = activity.findViewById(R.id.button_sign_in);
                View progressBar = activity.findViewById(R.id.progress_bar_loading);
                View usernameInput = activity.findViewById(R.id.edit_text_username);
                View passwordInput = activity.findViewById(R.id.edit_text_password);
                
                if (loading) {
                    progressBar.setVisibility(View.VISIBLE);
                    buttonSignIn.setEnabled(false);
                    usernameInput.setEnabled(false);
                    passwordInput.setEnabled(false);
                    // The switch is null-checked here, but the other views are not.
                    if (activity.sharingSwitch != null) activity.sharingSwitch.setEnabled(false);
                } else {
                    progressBar.setVisibility(View.INVISIBLE); // Use INVISIBLE to keep space
                    buttonSignIn.setEnabled(true);
                    usernameInput.setEnabled(true);
                    passwordInput.setEnabled(true);
                    if (activity.sharingSwitch != null) activity.sharingSwitch.setEnabled(true);
                }
            }

            @Override
            public final void onComplete() {
                LoginActivity activity = LoginActivity.this;
                try {
                    // Hostellers get a laundry reminder after signing in
                    if ("hosteller".equals(activity.securePrefs.getString("student_type", ""))) {
                        HostelDataHelper helper = HostelDataHelper.getInstance(activity);
                        helper.refreshData();
                        // Check and show laundry notification once the refresh, queued on the
                        // helper's single thread before it, has stored the schedule
                        String block = activity.securePrefs.getString("hostel_block", "");
                        String room = activity.securePrefs.getString("room_number", "");
                        // A failure inside the queued task is caught there, so it cannot reach the
                        // helper's thread.
                        helper.executor.execute(() -> {
                            try {
                                LoginActivity.showLaundryNotification(activity, helper.getDaysUntilLaundry(block, room), room);
                            } catch (Exception e) {
                                // Ignore errors so that signing in still completes
                            }
                        });
                    }
                } catch (Exception e) {
                    // Ignore errors so that signing in still completes
                }
                
                // Proceed to main activity
                activity.proceedToMain();
            }
        });

        // Check for updates on startup
        var launchIntent = getIntent();
        // The same flag is passed twice to checkForUpdate. The intent's update action is cleared
        // immediately after it is detected.
        var fromUpdateNotification = UpdateNotificationManager.isUpdateIntent(launchIntent);
        if (fromUpdateNotification) {
            UpdateNotificationManager.clearUpdateAction(launchIntent);
        }
        UpdateChecker.checkForUpdate(this, disposables, deepLinkState, fromUpdateNotification, fromUpdateNotification, null);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // started the screen.
        setIntent(intent);
        if (UpdateNotificationManager.isUpdateIntent(intent)) {
            UpdateNotificationManager.clearUpdateAction(intent);
            UpdateChecker.checkForUpdate(this, disposables, deepLinkState, true, true, null);
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // The session state is refreshed first so that isSyncing is current. The screen leaves for
        // MainActivity only when no sync is running and the app preferences already mark the user
        // as signed in.
        sessionHelper.refresh();
        if (!sessionHelper.isSyncing && sharedPrefs.getBoolean("isSignedIn", false))
            proceedToMain();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The false argument is passed on every resume, and the release dialog reads the state
        // filled in by earlier update checks.
        StartupHelper.runStartup(this, false);
        UpdateChecker.showReleaseDialog(this, deepLinkState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Ends every subscription added to this container, including those started by the update
        // checks.
        disposables.dispose();
    }


    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        Bundle drafts = new Bundle();
        // Uses the same keys that onCreate reads back. Changing a key on only one side silently
        // drops that state.
        for (Map.Entry<String, Boolean> item : sharingDrafts.entrySet()) drafts.putBoolean(item.getKey(), item.getValue());
        outState.putBundle("studentcc_login_sharing_drafts", drafts);
        outState.putString("studentcc_login_submitted_account", submittedAccount);
        // Skipped when null so that, after restore, the missing key leaves submittedChoice null.
        if (submittedChoice != null) outState.putBoolean("studentcc_login_submitted_choice", submittedChoice);
        outState.putBoolean("studentcc_login_choice_applied", choiceApplied);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Register a broadcast receiver to receive download complete broadcasts
        var intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // RECEIVER_EXPORTED allows the download-complete broadcast from DownloadManager, which
        // lives outside this app's process, to reach the receiver.
        ContextCompat.registerReceiver(this, downloadReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public final void onStop() {
        super.onStop();

        unregisterReceiver(downloadReceiver);
        // Cancels the running session work when the screen stops. onRestart refreshes it again.
        sessionHelper.cancel();
    }

    public final void proceedToMain() {
        // A sharing choice is applied only once. It needs a submitted choice and a true
        // isVTOPSignedIn flag in the separate "com.example.studentcc" preferences file. The
        // submitted account must also equal the verified username.
        if (submittedChoice != null && !choiceApplied
                && getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE).getBoolean("isVTOPSignedIn", false)
                && submittedAccount.equals(AppHelper.getVerifiedUsername(this))) {
            // The flag is set before the call starts, so a second proceedToMain call does not send
            // the change twice.
            choiceApplied = true;
            SharingManager manager = SharingManager.getInstance(this);
            // True starts sharing. False stops sharing when it is currently active, and otherwise
            // only records the off choice.
            Single<SharingManager.SharingState> changed = submittedChoice ? manager.start()
                    : (manager.currentState().canShare ? manager.stop() : manager.saveOffChoice());
            // Navigation below does not wait for this call to finish, and the call is not tied to
            // this screen's lifetime, since the screen finishes right after.
            changed.subscribe(handled -> {
            }, error -> {
            });
        }
        LaunchHelper.prepare(this);
        Intent mainActivity = new Intent(LoginActivity.this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK removes this screen and anything beneath it, so Back
        // from MainActivity cannot return to sign-in.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivity);
        finish();
    }

    public final void styleButton(MaterialButton button, boolean selected) {
        boolean isDarkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES) == Configuration.UI_MODE_NIGHT_YES;
        final TypedValue typedValue = new TypedValue();
        // One TypedValue is reused, so each colour is copied out before the next resolve
        // overwrites it.
        getTheme().resolveAttribute(R.attr.colorOnSurface, typedValue, true);
        int textColor = typedValue.data;
        getTheme().resolveAttribute(R.attr.colorSurface, typedValue, true);
        int onTextColor = typedValue.data;
        
        // Alpha 200 and 230 out of 255 give about 78% and 90% opacity over the on-surface colour's
        // RGB.
        int semiTransparentText = Color.argb(200, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
        int veryTransparentOnText = Color.argb(230, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
        
        if (selected) {
            // When selected, the button is filled with the on-surface colour, its text uses the
            // surface colour for contrast, and it has no stroke.
            button.setBackgroundTintList(ColorStateList.valueOf(textColor));
            button.setStrokeColor(ColorStateList.valueOf(textColor));
            button.setStrokeWidth(0);
            button.setTextColor(onTextColor);
            button.setTypeface(button.getTypeface(), Typeface.BOLD);
        } else {
            button.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
            button.setStrokeColor(ColorStateList.valueOf(semiTransparentText));
            // Stroke width is in pixels, so this outline gets thinner on denser screens.
            button.setStrokeWidth(3);
            button.setTextColor(veryTransparentOnText);
            button.setTypeface(button.getTypeface(), Typeface.NORMAL);
        }
    }
}
