/*
 * Builds the home screen: a time-of-day greeting and date, a two-card stats carousel (attendance
 * and OD count), a biometric punch card that steps through the last seven days, shortcut chips, a
 * widget install prompt, and a day-by-day timetable pager with tabs. onCreateView stores views in
 * fields that the later methods read. refreshHomeData loads attendance rows and a schedule summary
 * off the main thread and hands them to AttendanceConsumer. The OD count is drawn from cache first
 * and then fetched. Broadcast receivers registered in onResume, and fragment results from the
 * parent manager, re-enter these refresh paths. Every subscription goes into one
 * CompositeDisposable that is cleared when the view is destroyed.
 */
package app.calendar;

import android.animation.ObjectAnimator;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.helpers.OdLoader;
import com.mitavan.studentcc.helpers.OfficialOdRepository;
import com.mitavan.studentcc.models.BiometricRecord;
import com.mitavan.studentcc.models.InAppMessage;
import com.mitavan.studentcc.models.OfficialOdSummary;
import com.mitavan.studentcc.models.StatsItem;
import com.mitavan.studentcc.planning.AttendanceMath;
import com.mitavan.studentcc.planning.ScheduleOverrideRepository;
import com.mitavan.studentcc.planning.SnapshotManager;
import com.mitavan.studentcc.planning.TimetableAlarms;
import com.mitavan.studentcc.widgets.AttendanceWidget;
import com.mitavan.studentcc.widgets.TodayTimetableWidget;

import app.core.InAppMessageStore;
import app.listeners.DispatchListener;
import app.listeners.DispatchingClickListener;
import app.sync.DatasetFreshness;
import app.ui.screens.AttendanceDialogClickListener;
import app.ui.AttendanceAdapter;
import app.ui.DayTimetableAdapter;
import app.ui.ScheduleTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import tk.fenrenix.vtopchennai.R;

/**
 * The fragment hands itself to the listener and consumer objects it creates, so its public fields
 * are the state those objects can reach.
 */
public class HomeFragment extends Fragment {
    /**
     * Stats carousel adapter, null until onCreateView runs, which is why callers check it. Card 0
     * holds attendance and card 1 the OD count, matching the order the items are added.
     */
    public AttendanceAdapter adapter;
    public FirebaseAnalytics analytics;
    /**
     * Holds the home-data, schedule and OD subscriptions. onDestroyView clears it so no result
     * lands on a destroyed view.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Kept in fields so onResume and the receivers can reach these views after onCreateView
     * returns.
     */
    public TextView lastUpdatedView;
    public ViewPager2 timetablePager;
    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the fragment is
     * resumed. Each broadcast surfaces at most one message.
     */
    public final BroadcastReceiver inAppMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver ignores any other action.
            if (!"NEW_IN_APP_MESSAGE".equals(intent.getAction())) return;
            InAppMessageStore manager = InAppMessageStore.getInstance();
            List<InAppMessage> unread = new ArrayList<>();
            for (InAppMessage m : manager.getMessages()) {
                // A message counts only if it is both unread and not dismissed.
                if (!m.isRead && !manager.isDismissed(m.id)) {
                    unread.add(m);
                }
            }
            // The Snackbar needs a view to attach to. Without one nothing is shown and the message
            // stays unread, so a later broadcast can still show it.
            if (!unread.isEmpty() && getView() != null) {
                InAppMessage msg = unread.get(0);
                // Anchored to the bottom navigation so the bar sits above it rather than over it.
                Snackbar snackbar = Snackbar.make(getView(), msg.title + ": " + msg.message, Snackbar.LENGTH_LONG)
                        .setAnchorView(requireActivity().findViewById(R.id.bottom_navigation));
                if (msg.hasAction()) {
                    // The Open action appears only when the message carries an action, and it
                    // passes actionUrl to the system as a view intent.
                    snackbar.setAction("Open", v -> startActivity(
                            new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(msg.actionUrl))));
                }
                snackbar.show();
                // Marking it read right after showing means the next broadcast picks the next
                // unread message instead of repeating this one.
                InAppMessageStore.getInstance().markAsRead(msg.id);
            }
        }
    };
    /**
     * Chooses the carousel format in updateAttendanceStats: false shows a percentage, true shows
     * attended/total counts.
     */
    public boolean simulated = false;
    /**
     * Loaded from prefs in onCreateView. updateAttendanceStats adds simulatedOdCount to
     * totalClasses when both are positive.
     */
    public int attendedClasses = 0;
    public int totalClasses = 0;
    public int simulatedOdCount = 0;
    /**
     * Percentage from the stored counts. For example, 45 of 50 classes gives 90.0. It stays 0 when
     * totalClasses is 0, to avoid dividing by zero.
     */
    public float officialPercent = 0f;
    /**
     * Day shown on the biometric card relative to today. renderBiometricPunches enables "next"
     * only below 0 and "previous" only above -6, so the buttons keep it within -6..0.
     */
    public int dayOffset = 0;
    /** The biometric card: its date label, subtitle, punch rows and day buttons. */
    public TextView dateView;
    public TextView subtitleView;
    public LinearLayout punchContainer;
    public View prevButton;
    public View nextButton;

    // Broadcast receiver for OD count updates
    public final BroadcastReceiver odCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive while the fragment is detaching, and the refresh below needs
            // an attached fragment.
            if (!isAdded()) return;

            // Reads only the cached summary and starts no fetch. With nothing cached, the card
            // falls back to "--/40".
            OfficialOdSummary od = OfficialOdRepository.getInstance(context).readCachedSummary();
            if (adapter != null) {
                adapter.setStat(1, od != null ? od.totalCount + "/40" : "--/40", "OD Classes");
            }
            // Refresh home data when the data has been updated
            if ("DATA_UPDATED".equals(intent.getAction())) {
                refreshHomeData(AppDatabase.getInstance(context), AppHelper.getAppPrefs(context));
                renderBiometricPunches();
                // Makes the pager rebind its day pages so they pick up the new timetable data.
                if (timetablePager != null && timetablePager.getAdapter() != null) {
                    timetablePager.getAdapter().notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Builds the subtitle for the attendance card at an 85% target. Only a "day_scholar" student
     * type with a positive total gets advice; everyone else gets the plain label "Attendance".
     */
    public static String attendanceNote(SharedPreferences prefs, int attended, int total) {
        if (!"day_scholar".equals(prefs.getString("student_type", "")) || total <= 0) {
            return "Attendance";
        }
        // Above the target the note reports how many classes can be skipped. Otherwise it reports
        // how many more must be attended.
        if (AttendanceMath.isAboveTarget(attended, total, 85.0)) {
            return "Can skip " + AttendanceMath.skippableClasses(attended, total, 85.0) + " classes";
        }
        long need = AttendanceMath.classesToAttend(attended, total, 85.0);
        // A negative count from AttendanceMath is not shown and falls back to the plain label.
        return need >= 0 ? "Attend " + need + " more for 85%" : "Attendance";
    }

    /**
     * Adds the fragment on top of the activity's whole content area instead of replacing anything,
     * so the home screen stays underneath, and Back pops the added fragment off the stack.
     */
    public final void showFragment(Fragment fragment) {
        if (!isAdded()) return;

        FragmentManager fm = requireActivity().getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction tx = fm.beginTransaction();
        tx.setReorderingAllowed(true);
        tx.add(android.R.id.content, fragment, null);

        tx.addToBackStack(null);
        tx.commit();
    }

    /**
     * Returns without work when the fragment is detached, because requireContext would throw.
     */
    public final void refreshHomeData(AppDatabase db, SharedPreferences prefs) {
        if (!isAdded() || getContext() == null) return;

        // The task runs on an IO thread, so it gets the application context, which does not depend
        // on this fragment's lifetime.
        Context appContext = requireContext().getApplicationContext();
        Single<List<com.mitavan.studentcc.models.Attendance>> allRows = db.attendanceDao().getAll();
        ScheduleTask task = new ScheduleTask(appContext, 3);
        // The attendance rows and the plan summary are combined into one pair and run on the IO
        // pool; the result is delivered on the main thread.
        Single<android.util.Pair<List<com.mitavan.studentcc.models.Attendance>, Object>> dataSource = Single.zip(
                allRows,
                Single.fromCallable(task),
                android.util.Pair::new
        ).subscribeOn(Schedulers.io());
        Single<android.util.Pair<List<com.mitavan.studentcc.models.Attendance>, Object>> wrapper = dataSource.observeOn(AndroidSchedulers.mainThread());
        AttendanceConsumer successCallback = new AttendanceConsumer(this, prefs);
        // zip emits only after both sources succeed. If either fails, the error is just logged and
        // the stats keep their previous values.
        Disposable disposable = wrapper.subscribe(
                successCallback,
                error -> android.util.Log.e("HomeFragment", "Could not load attendance", error)
        );
        // Tracked so that clearing the bag in onDestroyView cancels a load still in flight.
        disposables.add(disposable);
    }

    /**
     * Example with attended 40, total 50, simulatedOdCount 5 and officialPercent 80:
     * effectiveTotal is 55 and internalPct is 72.73. Unsimulated mode shows "72.73% (Sim)", count
     * mode shows "40/55 (Sim)", and the subtitle is "Sim (-5) · Official 80.00%".
     */
    public final void updateAttendanceStats(SharedPreferences prefs) {
        if (adapter == null) return;
        // Simulated OD classes are added only to the total, so they lower the percentage. With no
        // recorded classes the total stays 0.
        int effectiveTotal = totalClasses > 0 ? totalClasses + (simulatedOdCount) : totalClasses;
        float internalPct = effectiveTotal > 0 ? (float) attendedClasses * 100f / effectiveTotal : 0f;
        // Simulation labels apply only when there are both simulated classes and real ones.
        boolean hasSim = simulatedOdCount > 0 && totalClasses > 0;

        String primary;
        if (hasSim) {
            if (!simulated) {
                primary = String.format(Locale.ENGLISH, "%.2f%% (Sim)", internalPct);
            } else {
                primary = attendedClasses + "/" + effectiveTotal + " (Sim)";
            }
        } else {
            // Without simulation the percentage comes from officialPercent and is not recomputed
            // from the current counts.
            if (!simulated) {
                primary = String.format(Locale.ENGLISH, "%.2f%%", officialPercent);
            } else {
                primary = attendedClasses + "/" + totalClasses;
            }
        }

        // Without simulation effectiveTotal equals totalClasses, so the note is based on the real
        // counts.
        String sub = hasSim
                ? String.format(Locale.ENGLISH, "Sim (-%d) \u00b7 Official %.2f%%",
                        simulatedOdCount, officialPercent)
                : attendanceNote(prefs, attendedClasses, effectiveTotal);

        adapter.setStat(0, primary, sub);
    }

    /**
     * Draws the punch card for the day that dayOffset selects. It updates the date label, enables
     * the day buttons, reads that day's entries from the cached JSON, and builds one row per
     * punch, or a hint when there are none.
     */
    public final void renderBiometricPunches() {
        // punchContainer is null before onCreateView or if the layout lacks it, and nothing can be
        // drawn without it.
        if (!isAdded() || getContext() == null || punchContainer == null) {
            return;
        }
        Context ctx = getContext();
        Calendar cal = Calendar.getInstance();
        // A negative offset moves back, so -1 is yesterday.
        cal.add(Calendar.DAY_OF_YEAR, dayOffset);
        // Locale.US keeps month abbreviations in English, which must match the date keys of the
        // cached JSON. For example, a dayOffset of -2 looks up the day before yesterday under that
        // pattern.
        String dateKey = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(cal.getTime());

        if (dateView != null) {
            String dateText;
            if (dayOffset == 0) {
                dateText = "Today";
            } else if (dayOffset == -1) {
                dateText = "Yesterday";
            } else {
                // Days older than yesterday show a short date such as "03 Mar".
                dateText = new SimpleDateFormat("dd MMM", Locale.US).format(cal.getTime());
            }
            dateView.setText(dateText);
        }

        // "Next" works only while viewing a past day, so the card never moves past today.
        if (nextButton != null) {
            nextButton.setEnabled(dayOffset < 0);
            nextButton.setAlpha(dayOffset < 0 ? 1.0f : 0.35f);
        }
        if (prevButton != null) {
            // Together with the "next" check, this bounds browsing to a seven-day window.
            boolean canGoBack = dayOffset > -6;
            prevButton.setEnabled(canGoBack);
            prevButton.setAlpha(canGoBack ? 1.0f : 0.35f);
        }

        // Cached punches are stored as a JSON object keyed by date
        java.util.List<BiometricRecord> records = Collections.emptyList();
        try {
            // The same preferences file also holds the last sync time, read below.
            String json = ctx.getSharedPreferences("biometric_cache_v1", Context.MODE_PRIVATE)
                    .getString("records_by_date", null);
            if (json != null && !json.isEmpty()) {
                // A date with no key yields null here, which leaves the list empty rather than
                // failing.
                JSONArray array = new JSONObject(json).optJSONArray(dateKey);
                if (array != null) {
                    List<BiometricRecord> parsed = new ArrayList<>(array.length());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        if (object != null) {
                            // Entries that are not objects are skipped. A missing slNo defaults to
                            // the 1-based position, and missing text fields default to empty
                            // strings.
                            parsed.add(new BiometricRecord(object.optInt("slNo", i + 1),
                                    object.optString("venue", ""), object.optString("punchTime", ""),
                                    object.optString("status", ""), dateKey));
                        }
                    }
                    // Replaced only when the day's array exists, even if none of its entries were
                    // objects.
                    records = parsed;
                }
            }
        } catch (Exception e) {
            // A parse failure is logged and leaves the list empty, so the card shows the
            // no-punches text instead of failing.
            Log.w("BiometricRepository", "Failed to read biometric cache: " + e.getMessage());
        }
        // A value of 0 means no sync has been stored yet. This separates "never synced" from
        // "synced, but nothing on this day".
        long syncedAt = ctx.getSharedPreferences("biometric_cache_v1", Context.MODE_PRIVATE)
                .getLong("last_synced_at", 0L);

        if (subtitleView != null) {
            if (syncedAt <= 0) {
                subtitleView.setText("Sync to load biometric punches");
            } else if (records.isEmpty()) {
                // After a sync, an empty day still shows the date, so it reads "0 punches · " and
                // the key.
                subtitleView.setText("0 punches · " + dateKey);
            } else {
                // Uses the singular form for exactly one punch, for example "1 punch", but "3
                // punches".
                subtitleView.setText(records.size() + (records.size() == 1 ? " punch · " : " punches · ") + dateKey);
            }
        }

        // The method runs on every resume, data update and day change, so old rows are removed
        // before redrawing.
        punchContainer.removeAllViews();

        // Colours are resolved from the container's theme attributes, so the rows follow the
        // current light or dark theme.
        int colorOnSurface = com.google.android.material.color.MaterialColors.getColor(punchContainer, R.attr.colorOnSurface);
        int colorOnSurfaceVariant = com.google.android.material.color.MaterialColors.getColor(punchContainer, R.attr.colorOnSurfaceVariant);
        int colorPrimary = com.google.android.material.color.MaterialColors.getColor(punchContainer, R.attr.colorPrimary);

        // The empty text depends on the sync time too, prompting a sync when none has happened
        // yet.
        if (records.isEmpty()) {
            TextView empty = new TextView(ctx);
            String emptyText = syncedAt <= 0
                    ? "Run Quick Sync or Full Sync to fetch your punches."
                    : "No biometric punches recorded for this date.";
            empty.setText(emptyText);
            empty.setTextSize(13);
            empty.setTextColor(colorOnSurfaceVariant);
            punchContainer.addView(empty);
            // Returning here skips the row-building loop entirely.
            return;
        }

        // Converts dp to pixels. At density 2.0, 6dp of vertical padding becomes 12 pixels.
        float density = getResources().getDisplayMetrics().density;
        int verticalPadding = (int) (6 * density);

        // Each record becomes one horizontal row: venue, then time, then status, added in the
        // cache's order.
        for (BiometricRecord record : records) {
            LinearLayout row = new LinearLayout(ctx);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            row.setPadding(0, verticalPadding, 0, verticalPadding);

            TextView venueView = new TextView(ctx);
            // Zero width with weight 1 makes the venue fill the leftover space, pushing time and
            // status to the right edge.
            LinearLayout.LayoutParams venueParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            venueView.setLayoutParams(venueParams);
            // A record with an empty venue is labelled "Unknown Venue".
            venueView.setText(record.venue.isEmpty() ? "Unknown Venue" : record.venue);
            venueView.setTextSize(14);
            venueView.setTypeface(null, Typeface.BOLD);
            venueView.setTextColor(colorOnSurface);
            row.addView(venueView);

            TextView timeView = new TextView(ctx);
            timeView.setText(record.getFormattedTime());
            timeView.setTextSize(13);
            timeView.setTextColor(colorPrimary);
            // Horizontal padding of 8dp on both sides keeps the time apart from the venue and the
            // status.
            timeView.setPadding((int) (8 * density), 0, (int) (8 * density), 0);
            row.addView(timeView);

            TextView statusView = new TextView(ctx);
            statusView.setText(record.status.isEmpty() ? "" : record.status);
            statusView.setTextSize(11);
            statusView.setTextColor(colorOnSurfaceVariant);
            row.addView(statusView);

            punchContainer.addView(row);
        }
    }

    /**
     * Saves an override for the date of the given weekday under the current snapshot scope. It
     * then refreshes the today-timetable widgets and reschedules the timetable alarms, so both
     * reflect the change.
     */
    public final void saveScheduleOverride(int dayOfWeek, Integer timetableId) {
        if (!isAdded()) return;

        new ScheduleOverrideRepository(requireContext())
                .saveDay(SnapshotManager.currentScope(requireContext()),
                        ScheduleOverrideRepository.dateForWeekday(dayOfWeek), timetableId);
        TodayTimetableWidget.refreshAll(requireContext());
        TimetableAlarms.scheduleRefresh(requireContext());
    }

    /**
     * Hides the label entirely when describeAge reports "Not updated yet", instead of showing that
     * text.
     */
    public final void showLastUpdated(TextView textView) {
        if (textView == null || getContext() == null) return;
        DatasetFreshness.getInstance();
        String age = DatasetFreshness.describeAge(requireContext(), "attendance_summary");
        if (!"Not updated yet".equals(age)) {
            textView.setText(age);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Names a day tab and dims it while the day is marked as a holiday. A long press opens the
     * day's override: a holiday, a working day that follows the timetable of a weekday, or none.
     */
    public final void configureDayTab(TabLayout.Tab tab, int position, String[] days,
                                      SharedPreferences prefs, ViewPager2 pager) {
        tab.setText(days[position]);
        // Holiday flags are keyed by tab position, 0 being Sunday. onCreateView resets them to
        // false when the week changes.
        tab.view.setAlpha(prefs.getBoolean("holiday_" + position, false) ? 0.5f : 1.0f);
        tab.view.setOnLongClickListener(v -> {
            // The dialog needs a context, so a long press during detach does nothing.
            if (!isAdded()) return false;
            // The item order is what the click listener stores: 0 holiday, 1-5 Monday to Friday,
            // 6 clears the override.
            String[] choices = {
                    "Holiday",
                    "Works like " + days[1],
                    "Works like " + days[2],
                    "Works like " + days[3],
                    "Works like " + days[4],
                    "Works like " + days[5],
                    "Clear override"
            };
            new com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext())
                    .setTitle(days[position])
                    .setItems(choices, new AttendanceDialogClickListener(this, prefs, position, tab.view, pager))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            // Returning true consumes the long press so it is not also handled as a tab click.
            return true;
        });
    }

    /**
     * Follows the sync state that MainActivity posts: while loading, the buttons are disabled,
     * the progress bar shows and the sync icon spins; afterwards all of it is reset.
     */
    public static void showSyncState(boolean loading, View syncButton, View quickSyncButton,
                                     ObjectAnimator[] syncAnimators, LinearProgressIndicator indicator,
                                     ObjectAnimator[] quickSyncAnimators) {
        if (syncButton != null) syncButton.setEnabled(!loading);
        if (quickSyncButton != null) quickSyncButton.setEnabled(!loading);
        if (indicator != null) indicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            // If either icon is already spinning, for example after a quick sync started here, no
            // second animation starts.
            boolean spinning = (syncAnimators[0] != null && syncAnimators[0].isRunning())
                    || (quickSyncAnimators[0] != null && quickSyncAnimators[0].isRunning());
            // A sync started elsewhere (profile, login) spins the full-sync icon.
            if (!spinning && syncButton != null) {
                // The animator is created once and kept in the shared slot, so later calls restart
                // the same object. One full turn takes 900 ms, at constant speed, repeating
                // forever.
                if (syncAnimators[0] == null) {
                    syncAnimators[0] = ObjectAnimator.ofFloat(syncButton, "rotation", 0f, 360f);
                    syncAnimators[0].setDuration(900);
                    syncAnimators[0].setRepeatCount(ObjectAnimator.INFINITE);
                    syncAnimators[0].setInterpolator(new android.view.animation.LinearInterpolator());
                }
                syncAnimators[0].start();
            }
            // While loading, the reset loop below must not run.
            return;
        }
        // When loading ends, both animators are cancelled and their views snapped back to 0
        // degrees, so neither icon stops at an angle.
        for (ObjectAnimator[] slot : new ObjectAnimator[][]{syncAnimators, quickSyncAnimators}) {
            if (slot[0] != null) {
                slot[0].cancel();
                Object spun = slot[0].getTarget();
                if (spun instanceof View) ((View) spun).setRotation(0f);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Used later to log day-tab selections.
        analytics = FirebaseAnalytics.getInstance(requireContext());
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        float density = getResources().getDisplayMetrics().density;

        AppBarLayout appBarLayout = root.findViewById(R.id.app_bar);
        ViewPager2 viewPagerTimetable = root.findViewById(R.id.view_pager_timetable);

        // Insets arrive as a fragment result from the parent manager. Passing this as the
        // lifecycle owner ties the listener to this fragment's lifecycle.
        getParentFragmentManager().setFragmentResultListener("customInsets", this,
                (key, bundle) -> {
                    int left = bundle.getInt("systemWindowInsetLeft");
                    int top = bundle.getInt("systemWindowInsetTop");
                    int right = bundle.getInt("systemWindowInsetRight");
                    int navigationHeight = bundle.getInt("bottomNavigationHeight");
                    // The app bar takes the top and side insets; each timetable page keeps clear
                    // of the bottom navigation.
                    appBarLayout.setPadding(left, top, right, 0);
                    viewPagerTimetable.setPageTransformer(
                            new PagePaddingTransformer2(density, left, right, navigationHeight));
                }
        );

        SharedPreferences prefs = AppHelper.getAppPrefs(requireContext());

        // Reset stale per-week working-day overrides when the week changes
        // The key changes once per calendar week under the default locale's week rules. On a
        // change, both weekend working-day overrides are dropped and all seven holiday flags are
        // cleared, so last week's choices don't carry over.
        String weekKey = ScheduleOverrideRepository.weekKey(java.util.Calendar.getInstance());
        if (!weekKey.equals(prefs.getString("week_override_key", ""))) {
            SharedPreferences.Editor staleEditor = prefs.edit();
            staleEditor.remove("working_override_0");
            staleEditor.remove("working_override_6");
            // Holiday flags are set to false rather than removed. Both reads use false as the
            // default, so the effect is the same.
            for (int dayIdx = 0; dayIdx < 7; dayIdx++) {
                staleEditor.putBoolean("holiday_" + dayIdx, false);
            }
            // Stores the new key so the reset runs once per week.
            staleEditor.putString("week_override_key", weekKey);
            staleEditor.apply();
        }

        TextView greetingView = root.findViewById(R.id.text_view_greeting);

        DateFormat dfTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        Date currentDate = Calendar.getInstance().getTime();
        Date currentTime = null;
        try {
            // Formatting and re-parsing keeps only the hour and minute, so the time compares on
            // the same base date as the parsed boundaries. For example, 13:30 is not before 05:00
            // or 12:00 but is before 17:00, which gives the afternoon greeting.
            currentTime = dfTime.parse(dfTime.format(currentDate));
        } catch (Exception e) {
            greetingView.setText(R.string.morning_greeting);
        }

        if (currentTime != null) {
            try {
                Date morningTime = dfTime.parse("05:00");
                // Times before 05:00 still count as evening.
                if (currentTime.before(morningTime)) {
                    greetingView.setText(R.string.evening_greeting);
                } else {
                    Date afternoonTime = dfTime.parse("12:00");
                    if (currentTime.before(afternoonTime)) {
                        greetingView.setText(R.string.morning_greeting);
                    } else {
                        Date eveningTime = dfTime.parse("17:00");
                        if (currentTime.before(eveningTime)) {
                            greetingView.setText(R.string.afternoon_greeting);
                        } else {
                            greetingView.setText(R.string.evening_greeting);
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse failure falls back to the morning greeting.
                greetingView.setText(R.string.morning_greeting);
            }
        }

        String name = prefs.getString("name", getString(R.string.name));
        TextView nameTextView = root.findViewById(R.id.text_view_name);
        nameTextView.setText(name);

        TextView textViewDate = root.findViewById(R.id.text_view_date);
        // Uses the device locale for display, unlike the fixed US locale of the biometric keys.
        String currentDateString = new SimpleDateFormat(
                "EEEE, d MMMM",
                Locale.getDefault()
        ).format(new Date());
        textViewDate.setText(currentDateString);

        lastUpdatedView = root.findViewById(R.id.text_view_last_updated);
        timetablePager = viewPagerTimetable;
        showLastUpdated(lastUpdatedView);

        MaterialCardView calendarCard = root.findViewById(R.id.calendar_card);

        attendedClasses = prefs.getInt("attendedClasses", 0);
        totalClasses = prefs.getInt("totalClasses", 0);
        officialPercent = totalClasses > 0 ? attendedClasses * 100f / totalClasses : 0f;

        // Horizontal list; the snap helper settles on one whole card after each swipe.
        RecyclerView recyclerStats = root.findViewById(R.id.recycler_stats_carousel);
        recyclerStats.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));

        androidx.recyclerview.widget.PagerSnapHelper snapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerStats);

        // The insertion order fixes the positions that setStat addresses: 0 for attendance and 1
        // for OD.
        List<StatsItem> items = new ArrayList<>();
        items.add(new StatsItem(R.drawable.ic_theory,
                String.format(Locale.ENGLISH, "%.2f%%", officialPercent),
                attendanceNote(prefs, attendedClasses, totalClasses)));
        // Placeholder until the cached or fetched OD summary replaces it below.
        items.add(new StatsItem(R.drawable.ic_notifications, "--/40", "OD Classes"));

        adapter = new AttendanceAdapter();
        adapter.stats.clear();
        adapter.stats.addAll(items);
        adapter.notifyDataSetChanged();
        adapter.listener = new AttendanceConsumer(this, prefs);
        recyclerStats.setAdapter(adapter);

        Chip chipSkipAdvisor = root.findViewById(R.id.chip_skip_advisor);
        Chip chipAttendanceCalc = root.findViewById(R.id.chip_attendance_calc);
        Chip chipFaculty = root.findViewById(R.id.chip_faculty);
        Chip chipPlacementTracker = root.findViewById(R.id.chip_placement_tracker);
        Chip chipCalendar = root.findViewById(R.id.chip_calendar);

        if (chipSkipAdvisor != null) {
            // All chips share NavigationClickListener, told apart by the number passed. Missing
            // chips are skipped.
            chipSkipAdvisor.setOnClickListener(new NavigationClickListener(this, 1));
        }

        if (chipAttendanceCalc != null) {
            chipAttendanceCalc.setOnClickListener(new NavigationClickListener(this, 2));
        }

        if (chipFaculty != null) {
            chipFaculty.setOnClickListener(new NavigationClickListener(this, 3));
        }

        if (chipPlacementTracker != null) {
            chipPlacementTracker.setOnClickListener(new NavigationClickListener(this, 4));
        }

        Chip chipAddWidget = root.findViewById(R.id.chip_add_widget);
        if (chipAddWidget != null) {
            chipAddWidget.setOnClickListener(new NavigationClickListener(this, 5));
        }

        chipCalendar.setOnClickListener(new NavigationClickListener(this, 6));

        // Widget install prompt, shown if no widgets are installed and it was not dismissed
        android.view.View cardWidgetPrompt = root.findViewById(R.id.card_widget_prompt);
        if (cardWidgetPrompt != null) {
            SharedPreferences widgetPrefs = AppHelper.getAppPrefs(requireContext());
            boolean dismissed = widgetPrefs.getBoolean("widget_prompt_dismissed", false);
            boolean hasWidget = false;
            // Any failure while querying widgets leaves hasWidget false, so the prompt is shown.
            try {
                AppWidgetManager awm = AppWidgetManager.getInstance(requireContext());
                if (awm != null) {
                    int[] ttIds = awm.getAppWidgetIds(new ComponentName(requireContext(), TodayTimetableWidget.class));
                    int[] atIds = awm.getAppWidgetIds(new ComponentName(requireContext(), AttendanceWidget.class));
                    hasWidget = (ttIds != null && ttIds.length > 0) || (atIds != null && atIds.length > 0);
                }
            } catch (Exception ignored) {}
            // The prompt needs both conditions: not dismissed and no widget of either kind placed.
            if (!dismissed && !hasWidget) {
                cardWidgetPrompt.setVisibility(android.view.View.VISIBLE);
                android.view.View btnAdd = root.findViewById(R.id.btn_prompt_add_widget);
                if (btnAdd != null) {
                    btnAdd.setOnClickListener(new DispatchingClickListener(this, cardWidgetPrompt, widgetPrefs, 4));
                }
                android.view.View btnDismiss = root.findViewById(R.id.btn_dismiss_widget_prompt);
                if (btnDismiss != null) {
                    btnDismiss.setOnClickListener(
                            new com.google.android.material.snackbar.ActionClickListener(10, cardWidgetPrompt, widgetPrefs));
                }
            } else {
                cardWidgetPrompt.setVisibility(android.view.View.GONE);
            }
        }

        // These fields must be set before renderBiometricPunches runs below, since it returns
        // early without punchContainer.
        this.dateView = root.findViewById(R.id.text_biometric_date);
        this.subtitleView = root.findViewById(R.id.text_biometric_subtitle);
        this.punchContainer = root.findViewById(R.id.biometric_entries_container);
        this.prevButton = root.findViewById(R.id.btn_biometric_prev);
        this.nextButton = root.findViewById(R.id.btn_biometric_next);

        if (prevButton != null) {
            prevButton.setOnClickListener(new NavigationClickListener(this, 7));
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(new NavigationClickListener(this, 8));
        }

        // Draws straight from the cached punches, so the card has content before any sync.
        renderBiometricPunches();

        AppDatabase db = AppDatabase.getInstance(requireContext());

        // The first load. onResume and the data-update paths call it again later.
        refreshHomeData(db, prefs);

        // Request Official OD Count in background
        OfficialOdRepository odRepo = OfficialOdRepository.getInstance(requireContext());

        // Render cached value immediately (with /40 cap label)
        OfficialOdSummary odCached = odRepo.readCachedSummary();
        if (adapter != null) {
            adapter.setStat(1, odCached != null ? odCached.totalCount + "/40" : "--/40", "OD Classes");
        }

        // Fetch fresh value in background
        OdLoader odEffect = new OdLoader(odRepo, 0);

        // Nothing runs until subscribe. The fetch then runs on the IO pool, and its result arrives
        // on the main thread.
        Single<OfficialOdSummary> odSource = Single.create(odEffect)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        DispatchListener odSuccess = new DispatchListener(this, 3);

        // On failure the card keeps whatever summary is stored, or "--/40" without one.
        Disposable odDisposable = odSource.subscribe(odSuccess, error -> {
            OfficialOdSummary stored = odRepo.readCachedSummary();
            if (adapter != null) {
                adapter.setStat(1, stored != null ? stored.totalCount + "/40" : "--/40", "OD Classes");
            }
        });
        // Tracked so a fetch still running when the view is destroyed is cancelled.
        disposables.add(odDisposable);

        if (calendarCard != null) {
            calendarCard.setOnClickListener(new NavigationClickListener(this, 0));
        }

        TabLayout tabLayout = root.findViewById(R.id.tab_layout_days);

        // Sunday first, so an index here matches the page position, the holiday_ key and the
        // dialog's weekday items.
        String[] days = {
                getString(R.string.sunday),
                getString(R.string.monday),
                getString(R.string.tuesday),
                getString(R.string.wednesday),
                getString(R.string.thursday),
                getString(R.string.friday),
                getString(R.string.saturday)
        };

        // This local shadows the adapter field, which keeps the stats carousel adapter. Below,
        // adapter means the timetable adapter.
        DayTimetableAdapter adapter = new DayTimetableAdapter();
        viewPagerTimetable.setAdapter(adapter);

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(
                tabLayout,
                viewPagerTimetable,
                (tab, position) -> configureDayTab(tab, position, days, prefs, viewPagerTimetable)
        );

        // attach creates the tabs from the pager's items and calls configureDayTab for each one,
        // so the loop below finds existing tabs.
        tabLayoutMediator.attach();

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            if (tab != null) {
                tab.view.addOnLayoutChangeListener(new TabDescriptionListener(days, i, tab));
            }
        }

        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7 and the pages start at Sunday, so
        // Wednesday (4) opens page 3.
        // A "selected_day" argument (0 = Sunday, from a widget row) opens that day instead.
        Bundle dayArgs = getArguments();
        // A selected_day argument wins over today. A value outside the page range is left to
        // ViewPager2 to handle.
        viewPagerTimetable.setCurrentItem(dayArgs != null && dayArgs.containsKey("selected_day")
                ? dayArgs.getInt("selected_day") : today - 1);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Bundle bundle = new Bundle();
                bundle.putInt("day_of_week", tab.getPosition());
                // The logged day_of_week is the tab position, with 0 for Sunday.
                analytics.logEvent("select_day", bundle);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        View imageButtonSync = root.findViewById(R.id.image_button_sync);
        View imageButtonQuickSync = root.findViewById(R.id.image_button_quick_sync);
        LinearProgressIndicator syncIndicator = root.findViewById(R.id.progress_home_sync);

        if (imageButtonSync != null) {
            androidx.appcompat.widget.TooltipCompat.setTooltipText(imageButtonSync, imageButtonSync.getContentDescription());
        }
        if (imageButtonQuickSync != null) {
            androidx.appcompat.widget.TooltipCompat.setTooltipText(imageButtonQuickSync, "Quick Sync (Ultra-Fast)");
        }

        // One-element arrays act as shared holders: the click listeners and showSyncState read and
        // write the same animator slot.
        ObjectAnimator[] syncAnimators = new ObjectAnimator[1];
        ObjectAnimator[] quickSyncAnimators = new ObjectAnimator[1];

        if (imageButtonSync != null) {
            imageButtonSync.setOnClickListener(
                    new SyncClickListener(this, imageButtonSync, imageButtonQuickSync, syncAnimators, syncIndicator)
            );
        }
        if (imageButtonQuickSync != null) {
            imageButtonQuickSync.setOnClickListener(
                    new DispatchingClickListener(this, quickSyncAnimators, imageButtonQuickSync, 3)
            );
        }

        // The fragment's own click listeners and syncs started elsewhere are both reflected
        // through this result.
        getParentFragmentManager().setFragmentResultListener("syncDataState", this,
                (key, bundle) -> showSyncState(bundle.getBoolean("isLoading"), imageButtonSync,
                        imageButtonQuickSync, syncAnimators, syncIndicator, quickSyncAnimators)
        );

        getParentFragmentManager().setFragmentResultListener("dataUpdated", this,
                (key, bundle) -> {
                    // Reloads the name, the stats, the last-updated label and every day page.
                    nameTextView.setText(AppHelper.getAppPrefs(requireContext()).getString("name", getString(R.string.name)));
                    refreshHomeData(db, AppHelper.getAppPrefs(requireContext()));
                    showLastUpdated(lastUpdatedView);
                    if (viewPagerTimetable.getAdapter() != null) {
                        viewPagerTimetable.getAdapter().notifyDataSetChanged();
                    }
                });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here, not in onDestroy, stops pending results before the view they update is
        // gone.
        // clear(), not dispose(): the fragment outlives its view on the back stack, and the next
        // onCreateView adds to the same bag.
        disposables.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws, so a failure here is ignored.
        try { requireContext().unregisterReceiver(odCountReceiver); } catch (Exception ignored) {}
        try { requireContext().unregisterReceiver(inAppMessageReceiver); } catch (Exception ignored) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh OD count from cache
        android.content.IntentFilter filter = new android.content.IntentFilter("OD_COUNT_UPDATED");
        // The same receiver also handles DATA_UPDATED, which triggers a full refresh besides the
        // OD card.
        filter.addAction("DATA_UPDATED");
        // Not exported, so other apps cannot deliver these actions to the receiver.
        ContextCompat.registerReceiver(requireContext(), odCountReceiver, filter, android.content.Context.RECEIVER_NOT_EXPORTED);
        OfficialOdSummary od = OfficialOdRepository.getInstance(requireContext()).readCachedSummary();
        // Unlike the receiver, this overwrites the card only when a cached summary exists, and
        // otherwise leaves the current text.
        if (adapter != null && od != null) {
            adapter.setStat(1, od.totalCount + "/40", "OD Classes");
        }
        // Listen for new in-app messages
        android.content.IntentFilter msgFilter = new android.content.IntentFilter("NEW_IN_APP_MESSAGE");
        ContextCompat.registerReceiver(requireContext(), inAppMessageReceiver, msgFilter, android.content.Context.RECEIVER_NOT_EXPORTED);

        // Runs on every resume, so the stats, label and pages catch up with changes made on other
        // screens.
        refreshHomeData(AppDatabase.getInstance(requireContext()), AppHelper.getAppPrefs(requireContext()));
        showLastUpdated(lastUpdatedView);

        if (timetablePager != null && timetablePager.getAdapter() != null) {
            timetablePager.getAdapter().notifyDataSetChanged();
        }
    }
}
