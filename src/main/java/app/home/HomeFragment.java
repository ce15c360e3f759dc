/*
 * Builds the home screen: greeting, name and date, a two-item stats carousel (attendance and OD
 * count), feature chips, a widget prompt, a biometric punch card that steps back through the
 * cached days, and a day-tabbed timetable pager. Values come from SharedPreferences, the OD
 * summary helper and database streams, both when the view is created and again in onResume.
 * Broadcast receivers registered in onResume and unregistered in onPause refresh the OD count,
 * entries and punches, and show unread in-app messages. The public counters and offsets are read
 * by updateAttendanceStat and renderBiometricPunches, so any change to them needs the matching
 * method called to update the screen.
 */
package app.home;

import android.animation.ObjectAnimator;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.InAppMessageManager;
import com.mitavan.studentcc.helpers.PreferencesHelper;
import com.mitavan.studentcc.models.BiometricRecord;
import com.mitavan.studentcc.models.InAppMessage;
import com.mitavan.studentcc.models.OfficialOdSummary;
import com.mitavan.studentcc.models.StatsItem;
import com.mitavan.studentcc.planning.AttendanceCalculator;
import com.mitavan.studentcc.planning.ScheduleOverrideRepository;
import com.mitavan.studentcc.widgets.AttendanceWidget;
import com.mitavan.studentcc.widgets.TodayTimetableWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import adapters.StatsAdapter;
import adapters.StatsMapper;
import adapters.TimetablePagerAdapter;
import analytics.AnalyticsRegistry;
import handlers.HomeCallback;
import listeners.CourseDetailClickListener;
import listeners.ScheduleConsumer;
import tk.fenrenix.vtopchennai.R;

public class HomeFragment extends Fragment {
    /**
     * Set at the start of onCreateView, before the tab listener that logs "select_day" can fire.
     */
    public FirebaseAnalytics analytics;
    /**
     * Subscriptions made in onCreateView are added here with c(), and d() is
     * called on it in onDestroyView.
     */
    public final f4.b_2 disposables = new f4.b_2(0);
    private final f4.b_2 entryDisposables = new f4.b_2(0);
    public final InAppMessageReceiver inAppReceiver = new InAppMessageReceiver();
    /**
     * Chooses how updateAttendanceStat shows attendance: false shows a percentage, true shows the
     * attended/total fraction.
     */
    public boolean simulated = false;
    /**
     * attended and total are loaded from prefs in onCreateView. simOffset is added to total only
     * while total is above 0, to simulate extra classes.
     */
    public int attended = 0, total = 0, simOffset = 0;
    /**
     * Computed once in onCreateView from the stored counts, for example 34 of 40 gives 85.00. It
     * stays as the reference value while a simulation is shown.
     */
    public float officialPercent = 0f;
    public StatsAdapter statsAdapter;
    public ViewPager2 viewPager;
    /**
     * Holds the biometric date label, not the header date. onCreateView uses a local variable of
     * the same name for the header.
     */
    public TextView dateView;
    public TextView subtitleView;
    public TextView lastUpdatedView;
    public LinearLayout punchContainer;
    public View prevButton;
    public View nextButton;
    public final DataUpdateReceiver dataReceiver = new DataUpdateReceiver();

    /**
     * Only day scholars with a nonzero total get advice. Everyone else gets the plain "Attendance"
     * label. For example, 30 of 40 is 75%, below 85, so the "Attend N more" branch is taken. A
     * negative result from classesNeeded falls back to the plain label.
     */
    public static String attendanceHint(SharedPreferences prefs, int attended, int total) {
        boolean isDayScholar = "day_scholar".equals(
                prefs.getString("student_type", ""));
        if (!isDayScholar || total <= 0) return "Attendance";
        boolean meets = AttendanceCalculator.meetsThreshold(attended, total, 85.0);
        if (!meets) {
            long needed = AttendanceCalculator.classesNeeded(attended, total, 85.0);
            return needed >= 0 ? "Attend " + needed + " more for 85%" : "Attendance";
        }
        long canSkip = AttendanceCalculator.classesCanSkip(attended, total, 85.0);
        return "Can skip " + canSkip + " classes";
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        analytics = FirebaseAnalytics.getInstance(requireContext());
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        float density = getResources().getDisplayMetrics().density;
        AppBarLayout appBarLayout = root.findViewById(R.id.app_bar);
        ViewPager2 viewPager = root.findViewById(R.id.view_pager_timetable);

        // Registered with this fragment as lifecycle owner, so inset results only reach it while
        // it is alive.
        getParentFragmentManager().setFragmentResultListener("customInsets", this, new InsetsListener(this, appBarLayout, viewPager, density));

        SharedPreferences prefs = PreferencesHelper.getAppPrefs(requireContext());

        Calendar calendar = Calendar.getInstance();
        // The key is the year of the week's first day, then "-W", then the week number. A new week
        // clears the weekend working overrides (indices 0 and 6, the Sunday and Saturday positions
        // of the tab order below) and all seven holiday flags, then stores the key so this runs
        // once per week.
        String currentWeek = ScheduleOverrideRepository.weekKey(calendar);
        if (!currentWeek.equals(prefs.getString("week_override_key", ""))) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("working_override_0");
            editor.remove("working_override_6");
            for (int i = 0; i < 7; i++) {
                editor.putBoolean("holiday_" + i, false);
            }
            editor.putString("week_override_key", currentWeek);
            editor.apply();
        }

            TextView textViewGreeting = root.findViewById(R.id.text_view_greeting);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        Calendar calendar1 = Calendar.getInstance();

        try {
            // Formatting and then parsing with "HH:mm" drops the date, so the comparisons below
            // are between times of day. 04:30 and 17:00 give evening, 11:59 gives morning and
            // 12:00 gives afternoon. A parse failure falls back to the morning greeting.
            Date currentTime = sdf.parse(sdf.format(calendar1.getTime()));
            if (currentTime.before(sdf.parse("05:00"))){
                textViewGreeting.setText(R.string.evening_greeting);
            } else if (currentTime.before(sdf.parse("12:00"))) {
                textViewGreeting.setText(R.string.morning_greeting);
            } else if (currentTime.before(sdf.parse("17:00"))) {
                textViewGreeting.setText(R.string.afternoon_greeting);
            } else {
                textViewGreeting.setText(R.string.evening_greeting);
            }
        } catch (Exception e) {
            textViewGreeting.setText(R.string.morning_greeting);
        }

        String name = prefs.getString("name", getString(R.string.name));
        TextView textViewName = root.findViewById(R.id.text_view_name);
        textViewName.setText(name);

        TextView dateView = root.findViewById(R.id.text_view_date);
        // Uses the device locale for the header date, unlike the fixed-locale formats used for
        // data keys.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault());
        dateView.setText(dateFormat.format(new Date()));

        this.lastUpdatedView = root.findViewById(R.id.text_view_last_updated);
        this.viewPager = viewPager;
        // Runs after lastUpdatedView is assigned, because showLastUpdated returns early on null.
        showLastUpdated(lastUpdatedView);

        MaterialCardView calendarCard = root.findViewById(R.id.calendar_card);

        RecyclerView statsRecyclerView = root.findViewById(R.id.recycler_stats_carousel);
        // With no item animator, the updateItem calls on positions 0 and 1 redraw without change
        // animations.
        statsRecyclerView.setItemAnimator(null);

        List<StatsItem> itemSet = new ArrayList<>();
        attended = prefs.getInt("attendedClasses", 0);
        total = prefs.getInt("totalClasses", 0);
        // A zero total gives 0% instead of a float division by zero.
        officialPercent = total > 0 ? attended * 100f / total : 0f;

        // Locale.ENGLISH keeps a dot as the decimal separator on every device.
        String attendanceValue = String.format(java.util.Locale.ENGLISH, "%.2f%%", officialPercent);
        String hint = attendanceHint(prefs, attended, total);
        // The order is a contract: position 0 is attendance and position 1 is the OD count, which
        // is what every updateItem call in this class targets.
        itemSet.add(new StatsItem(R.drawable.ic_theory, attendanceValue, hint));
        itemSet.add(new StatsItem(R.drawable.ic_notifications, "--/40", "OD Classes"));

        statsRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        new androidx.recyclerview.widget.y_2().a(statsRecyclerView);

        statsAdapter = new StatsAdapter();
        statsAdapter.items.clear();
        statsAdapter.items.addAll(itemSet);
        statsAdapter.notifyDataSetChanged();
        statsAdapter.clickListener = new StatsClickListener(this, prefs);
        statsRecyclerView.setAdapter(statsAdapter);

        // Feature discovery chips
        Chip chipSkipAdvisor = root.findViewById(R.id.chip_skip_advisor);
        // The number passed to each ChipClickListener selects its action: 1 to 6 for the chips, 0
        // for the calendar card, and 7 and 8 for the biometric previous and next buttons.
        Chip chipAttendanceCalc = root.findViewById(R.id.chip_attendance_calc);
        Chip chipFaculty = root.findViewById(R.id.chip_faculty);
        Chip chipPlacementTracker = root.findViewById(R.id.chip_placement_tracker);
        Chip chipCalendar = root.findViewById(R.id.chip_calendar);

        if (chipSkipAdvisor != null) {
            chipSkipAdvisor.setOnClickListener(new ChipClickListener(this, 1));
        }
        if (chipAttendanceCalc != null) {
            chipAttendanceCalc.setOnClickListener(new ChipClickListener(this, 2));
        }
        if (chipFaculty != null) {
            chipFaculty.setOnClickListener(new ChipClickListener(this, 3));
        }
        if (chipPlacementTracker != null) {
            chipPlacementTracker.setOnClickListener(new ChipClickListener(this, 4));
        }

        Chip chipAddWidget = root.findViewById(R.id.chip_add_widget);
        if (chipAddWidget != null) {
            chipAddWidget.setOnClickListener(new ChipClickListener(this, 5));
        }

        // Unlike the other chips, this one is used without a null check, so the layout must
        // contain chip_calendar.
        chipCalendar.setOnClickListener(new ChipClickListener(this, 6));

        // ── Widget Onboarding Prompt ──
        View widgetPromptCard = root.findViewById(R.id.card_widget_prompt);
        if (widgetPromptCard != null) {
            SharedPreferences appPrefs = PreferencesHelper.getAppPrefs(requireContext());
            // The prompt appears only when the user has not dismissed it and neither a
            // TodayTimetableWidget nor an AttendanceWidget is placed.
            boolean dismissed = appPrefs.getBoolean("widget_prompt_dismissed", false);
            boolean hasWidget = false;
            try {
                AppWidgetManager awm = AppWidgetManager.getInstance(requireContext());
                if (awm != null) {
                    int[] todayIds = awm.getAppWidgetIds(new ComponentName(requireContext(), TodayTimetableWidget.class));
                    int[] attendanceIds = awm.getAppWidgetIds(new ComponentName(requireContext(), AttendanceWidget.class));
                    hasWidget = (todayIds != null && todayIds.length > 0) || (attendanceIds != null && attendanceIds.length > 0);
                }
            } catch (Exception e) {
                // If the widget manager query fails, the code treats it as having no widget, so
                // the prompt is still shown.
                hasWidget = false;
            }

            if (!dismissed && !hasWidget) {
                widgetPromptCard.setVisibility(View.VISIBLE);

                View btnAdd = root.findViewById(R.id.btn_prompt_add_widget);
                if (btnAdd != null) {
                    btnAdd.setOnClickListener(new CourseDetailClickListener(this, widgetPromptCard, appPrefs, 4));
                }

                View btnDismiss = root.findViewById(R.id.btn_dismiss_widget_prompt);
                if (btnDismiss != null) {
                    btnDismiss.setOnClickListener(new com.google.android.material.snackbar.a_2(10, widgetPromptCard, appPrefs));
                }
            } else {
                widgetPromptCard.setVisibility(View.GONE);
            }
        }

        // From here the dateView field points to the biometric date label, which
        // renderBiometricPunches writes to.
        this.dateView = root.findViewById(R.id.text_biometric_date);
        this.subtitleView = root.findViewById(R.id.text_biometric_subtitle);
        this.punchContainer = root.findViewById(R.id.biometric_entries_container);
        this.prevButton = root.findViewById(R.id.btn_biometric_prev);
        this.nextButton = root.findViewById(R.id.btn_biometric_next);

        if (prevButton != null) {
            prevButton.setOnClickListener(new ChipClickListener(this, 7));
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(new ChipClickListener(this, 8));
        }

        // Draws straight from the cached punches, so the card has content before any sync.
        renderBiometricPunches();

        AppDatabase db = AppDatabase.getInstance(requireContext());
        loadEntries(prefs, db);

        com.mitavan.studentcc.helpers.OdSummaryHelper odHelper = com.mitavan.studentcc.helpers.OdSummaryHelper.getInstance(requireContext());
        OfficialOdSummary localSummary = odHelper.getSummary();
        if (statsAdapter != null) {
            // Shows the locally stored OD count right away, or "--/40" when there is no summary
            // yet. The loader chain below then supplies a later value.
            statsAdapter.updateItem(1, localSummary != null ? localSummary.totalCount + "/40" : "--/40", "OD Classes");
        }

        com.mitavan.studentcc.helpers.OdSummaryLoader loader = new com.mitavan.studentcc.helpers.OdSummaryLoader(odHelper, 0);
        r4.c_2 observableSupplier = new r4.c_2(loader, 0);
        e4.p_2 scheduler = d4.a_2.a();
        e4.q_2 flowable = new r4.m_2<>(observableSupplier, scheduler);
        // An OdSummaryLoader over odHelper is wrapped and passed to a subscriber built from
        // ScheduleConsumer (code 3) and a CallbackDispatcher that holds odHelper. Adding that
        // subscriber to disposables ties it to the d() call in onDestroyView.
        ScheduleConsumer doWhenReady = new ScheduleConsumer(this, 3);
        app.callbacks.CallbackDispatcher required = new app.callbacks.CallbackDispatcher(11, this, odHelper);
        l4.f_2 subscriber = new l4.f_2<>(doWhenReady, required);
        flowable.c(subscriber);
        disposables.c(subscriber);

        if (calendarCard != null) {
            calendarCard.setOnClickListener(new ChipClickListener(this, 0));
        }

        TabLayout tabLayout = root.findViewById(R.id.tab_layout_days);

        // Index 0 is Sunday, matching the DAY_OF_WEEK - 1 mapping used to pick the starting page.
        String[] tabTitles = new String[]{
                getString(R.string.sunday),
                getString(R.string.monday),
                getString(R.string.tuesday),
                getString(R.string.wednesday),
                getString(R.string.thursday),
                getString(R.string.friday),
                getString(R.string.saturday)
        };

        TimetablePagerAdapter pagerAdapter = new TimetablePagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        com.google.android.material.tabs.TabLayoutMediator tabLayoutMediator = new com.google.android.material.tabs.TabLayoutMediator(tabLayout, viewPager, new HomeCallback(this, tabTitles, prefs, viewPager, 3));
        tabLayoutMediator.attach();

        // Must come after attach(), because the mediator creates the tabs. Before that,
        // getTabCount() would be 0.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.view.addOnLayoutChangeListener(new TabLabelListener(tabTitles, i, tab));
            }
        }

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so Wednesday's 4 opens page 3.
        viewPager.setCurrentItem(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Bundle selectBundle = new Bundle();
                selectBundle.putInt("day_of_week", tab.getPosition());
                analytics.logEvent("select_day", selectBundle);
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {
            }
        });

        View syncButton = root.findViewById(R.id.image_button_sync);
        View syncLocalButton = root.findViewById(R.id.image_button_quick_sync);
        LinearProgressIndicator progressIndicator = root.findViewById(R.id.progress_home_sync);

        if (syncButton != null) {
            androidx.appcompat.widget.h0_2.a(syncButton, syncButton.getContentDescription());
        }
        if (syncLocalButton != null) {
            androidx.appcompat.widget.h0_2.a(syncLocalButton, "Quick Sync (Ultra-Fast)");
        }

        // One-element arrays let the click listeners and the "syncDataState" result listener share
        // the same animator slot, since each receives the same array reference.
        final ObjectAnimator[] syncButtonAnimators = new ObjectAnimator[1];
        final ObjectAnimator[] syncLocalButtonAnimators = new ObjectAnimator[1];

        if (syncButton != null) {
            syncButton.setOnClickListener(new SyncClickListener(this, syncButton, syncLocalButton, syncButtonAnimators, progressIndicator));
        }
        if (syncLocalButton != null) {
            syncLocalButton.setOnClickListener(new CourseDetailClickListener(this, syncLocalButtonAnimators, syncLocalButton, 3));
        }

        getParentFragmentManager().setFragmentResultListener("syncDataState", this, new com.google.firebase.inappmessaging.internal.m_2(syncButton, syncLocalButton, syncButtonAnimators, progressIndicator, syncLocalButtonAnimators));
        // Each "dataUpdated" result goes to HomeCallback code 4, which is given the database, root
        // view and pager.
        getParentFragmentManager().setFragmentResultListener("dataUpdated", this, new HomeCallback(this, db, root, viewPager, 4));

        return root;
    }

    /**
     * Does nothing once the fragment is detached. Otherwise it builds a transaction on the
     * activity's support fragment manager rather than the parent manager, with
     * android.R.id.content as the container id.
     */
    public final void showChildFragment(@NonNull Fragment factory) {
        if (!isAdded()) {
            return;
        }
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);
        ft.f();
        ft.d(android.R.id.content, factory, null, 1);
        ft.c(null);
        ft.h(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView, so subscriptions made for this view are handled whenever
        // the view is torn down, even though the fragment itself may live on.
        disposables.d();
        entryDisposables.d();
    }

    /**
     * Only the first unread, undismissed message is shown, and only while the fragment has a view.
     * It is then marked shown, so a later broadcast can show the next one.
     */
    class InAppMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"NEW_IN_APP_MESSAGE".equals(intent.getAction())) {
                return;
            }
            InAppMessageManager manager = InAppMessageManager.getInstance();
            List<InAppMessage> unread = new ArrayList<>();
            for (InAppMessage message : manager.getMessages()) {
                if (!message.isRead && !manager.isDismissed(message.id)) {
                    unread.add(message);
                }
            }
            if (unread.isEmpty() || getView() == null) {
                return;
            }
            InAppMessage message = unread.get(0);
            Snackbar snackbar = Snackbar.make(getView(), message.title + ": " + message.message, Snackbar.LENGTH_LONG);
            if (message.hasAction()) {
                snackbar.setAction("Open", new com.google.android.material.snackbar.a_2(11, this, message));
            }
            snackbar.show();
            InAppMessageManager.getInstance().markShown(message.id);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each unregister is wrapped separately, because unregistering a receiver that is not
        // registered throws IllegalArgumentException. A failure on one must not stop the other.
        try { requireContext().unregisterReceiver(dataReceiver); } catch (Exception ignored) {}
        try { requireContext().unregisterReceiver(inAppReceiver); } catch (Exception ignored) {}
    }

    @Override
    public void onResume() {
        super.onResume();

        // One receiver handles both actions. DataUpdateReceiver tells them apart by action.
        android.content.IntentFilter filter = new android.content.IntentFilter("OD_COUNT_UPDATED");
        filter.addAction("DATA_UPDATED");
        // 4 = RECEIVER_NOT_EXPORTED
        x.a_2.registerReceiver(requireContext(), dataReceiver, filter, 4);

        OfficialOdSummary listener = com.mitavan.studentcc.helpers.OdSummaryHelper.getInstance(requireContext()).getSummary();
        // Unlike the receiver, this leaves the current text in place when no summary exists,
        // rather than writing "--/40".
        if (statsAdapter != null && listener != null) {
            statsAdapter.updateItem(1, listener.totalCount + "/40", "OD Classes");
        }

        android.content.IntentFilter msgFilter = new android.content.IntentFilter("NEW_IN_APP_MESSAGE");
        x.a_2.registerReceiver(requireContext(), inAppReceiver, msgFilter, 4);

        // Data may have changed while paused, so entries, the last-updated text, the punches and
        // the pager are all reloaded.
        AppDatabase db = AppDatabase.getInstance(requireContext());
        loadEntries(PreferencesHelper.getAppPrefs(requireContext()), db);
        showLastUpdated(lastUpdatedView);
        renderBiometricPunches();
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }

    }

    /**
     * OD_COUNT_UPDATED only refreshes the OD item. DATA_UPDATED also reloads entries, redraws the
     * pager pages and rebuilds the punch list.
     */
    private class DataUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            OfficialOdSummary summary = com.mitavan.studentcc.helpers.OdSummaryHelper.getInstance(context).getSummary();
            if (statsAdapter != null) {
                statsAdapter.updateItem(1, summary != null ? summary.totalCount + "/40" : "--/40", "OD Classes");
            }
            if ("DATA_UPDATED".equals(intent.getAction())) {
                AppDatabase db = AppDatabase.getInstance(context);
                loadEntries(PreferencesHelper.getAppPrefs(context), db);
                if (viewPager != null && viewPager.getAdapter() != null) {
                    viewPager.getAdapter().notifyDataSetChanged();
                }
                renderBiometricPunches();
            }
        }
    }

    /**
     * Called from onCreateView, onResume and DataUpdateReceiver. It returns early when detached.
     * The database's biometric records go through StatsMapper (code 3), and the results reach a
     * fresh StatsClickListener. The application context keeps the mapper from holding the
     * activity.
     */
    public final void loadEntries(SharedPreferences prefs, AppDatabase db) {
        if (!isAdded() || getContext() == null) return;
        Context ctx = requireContext().getApplicationContext();

        r4.b_2 flowable = db.biometricDao().getAll();
        StatsMapper mapper = new StatsMapper(ctx, 3);
        r4.p_2 upstream = e4.q_2.i(flowable, new r4.k_2(mapper, 0), new com.google.firebase.inappmessaging.internal.i_2(28))
                .h(A4.a_2.c);
        e4.p_2 bgExecutor = d4.a_2.a();

        e4.q_2 schedulerDisposableObserver = new r4.m_2<>(upstream, bgExecutor);
        l4.f_2 subscriber = new l4.f_2<>(
                new StatsClickListener(this, prefs),
                new com.google.firebase.inappmessaging.internal.i_2(29));
        entryDisposables.d();
        schedulerDisposableObserver.c(subscriber);
        // Each call replaces the previous subscriber, and the current one is handled by d() in
        // onDestroyView.
        entryDisposables.c(subscriber);
    }

    /**
     * Example: attended 34, total 40, simOffset 2 gives a simulatedTotal of 42 and 80.95%. The
     * value reads "80.95% (Sim)", or "34/42 (Sim)" when simulated is true, and the label reads
     * "Sim (-2) · Official 85.00%". With total 0 the offset is ignored and no simulation is shown.
     */
    public final void updateAttendanceStat(SharedPreferences prefs) {
        if (statsAdapter == null) {
            return;
        }
        // Simulated skips only count once there is a real total
        int simulatedTotal = (total > 0 ? simOffset : 0) + total;
        float simulatedPercent = simulatedTotal > 0 ? attended * 100f / simulatedTotal : 0f;
        boolean isSimulating = simOffset > 0 && total > 0;
        String value;
        if (isSimulating) {
            if (!simulated) {
                value = String.format(Locale.ENGLISH, "%.2f%% (Sim)", simulatedPercent);
            } else {
                value = attended + "/" + simulatedTotal + " (Sim)";
            }
        } else if (!simulated) {
            value = String.format(Locale.ENGLISH, "%.2f%%", officialPercent);
        } else {
            value = attended + "/" + total;
        }
        // The hint is only shown when not simulating, and then simulatedTotal equals total.
        String hint = attendanceHint(prefs, attended, simulatedTotal);
        String label = isSimulating
                ? String.format(Locale.ENGLISH, "Sim (-%d) \u00b7 Official %.2f%%", simOffset, officialPercent)
                : hint;
        statsAdapter.updateItem(0, value, label);
    }

    /**
     * Returns early when detached. Otherwise it saves the override for the current account under
     * the day key for dayOffset, where a null index is passed through unchanged. It then refreshes
     * the timetable widgets and reschedules the alarms so they show the change.
     */
    public final void saveScheduleOverride(int dayOffset, @Nullable Integer scheduleIndex) {
        if (!isAdded()) {
            return;
        }

        ScheduleOverrideRepository scheduleOverrideRepository =
                new ScheduleOverrideRepository(requireContext());
        scheduleOverrideRepository.saveOverride(
                com.mitavan.studentcc.planning.AccountLoader.getCurrentAccount(requireContext()),
                ScheduleOverrideRepository.dayKey(dayOffset), scheduleIndex);

        TodayTimetableWidget.refreshAll(requireContext());
        com.mitavan.studentcc.planning.TimetableAlarmScheduler.scheduleRefresh(requireContext());
    }

    public final void showLastUpdated(TextView textView) {
        if (textView == null || getContext() == null) {
            return;
        }
        String summary = AnalyticsRegistry.getInstance().getValue(requireContext(), "attendance_summary");
        // "Not updated yet" is the registry's value when no summary exists, and in that case the
        // view is hidden rather than showing that text.
        if (!"Not updated yet".equals(summary)) {
            textView.setText(summary);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
