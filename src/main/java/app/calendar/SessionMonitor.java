/*
 * Displays saved calendar events as a Monday-first month grid with one tab per month, plus a list
 * of the chosen day's entries, and starts export of those events to the device calendar or an .ics
 * file. Events come from the database DAO, again whenever a DATA_UPDATED broadcast arrives while
 * resumed; setEvents groups them by month string into eventsByMonth and rebuilds the tabs.
 * renderMonth then builds the DayCell list for DayAdapter, and showDay fills EventAdapter through
 * showEvents. The schedule ViewModel's result is kept in planState, from which showDay adds
 * classes, exams, timetable overrides and saved absence plans. selectedMonth, selectedDay and
 * showHolidayClasses are shared by these steps and survive recreation through the saved-state
 * bundle; each Rx chain loads on an I/O thread and delivers on the main thread.
 */
package app.calendar;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.models.CalendarEvent;
import com.mitavan.studentcc.planning.CourseData;
import com.mitavan.studentcc.planning.PlanRepository;
import com.mitavan.studentcc.planning.PlanViewModel;
import com.mitavan.studentcc.planning.ScheduleCalculator;
import com.mitavan.studentcc.planning.ScheduleViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tk.fenrenix.vtopchennai.R;

public class SessionMonitor extends Fragment {

    public static final int NO_FLAGS = 0;

    /**
     * One cell of the month grid. day is the day of month, or 0 for the blank cells that pad the
     * first week. dayEvents holds that day's events, including the generated Sunday holiday entry
     * when renderMonth adds one.
     */
    public static final class DayCell {
        public final int day;
        public final List<CalendarEvent> dayEvents;

        public DayCell(int day, List<CalendarEvent> dayEvents) {
            this.day = day;
            this.dayEvents = dayEvents;
        }
    }

    /**
     * Receives the DayCell of a tapped grid cell; onCreateView wires it to showDay for the current
     * month.
     */
    @FunctionalInterface
    public interface OnDayClickListener { void onDayClick(DayCell dayCell); }

    public RecyclerView dayGrid;
    public RecyclerView eventsRecycler;
    public TabLayout monthTabs;
    public TextView monthTitle;
    public TextView eventsTitle;
    public TextView eventsEmptyText;
    public MaterialButton holidayToggleButton;
    public ActivityResultLauncher<String[]> permissionLauncher;

    public DayAdapter dayAdapter;
    public EventAdapter eventAdapter;

    /**
     * Holds every Rx subscription of the current view. onDestroyView clears it so no load result
     * reaches views that are gone, while the container stays usable for the next view.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Events grouped by their month string exactly as stored in CalendarEvent.month. These strings
     * are also the tab texts and the selectedMonth values, so lookups only match when the strings
     * are identical.
     */
    public final HashMap<String, List<CalendarEvent>> eventsByMonth = new HashMap<>();
    public final ArrayList<CalendarEvent> allEvents = new ArrayList<>();
    /**
     * When not empty, reloadEvents, importViaIcs and syncToGoogleCalendar use a copy of this list
     * instead of the database.
     */
    public final ArrayList<CalendarEvent> pendingEvents = new ArrayList<>();
    /**
     * The latest schedule result from ScheduleViewModel. It is null until the ViewModel emits and
     * again after onDestroyView; while null, showDay lists saved events only.
     */
    public PlanViewModel.PlanResult planState;
    /**
     * Month string of the visible grid. Empty means none is chosen yet, so setEvents picks the
     * first sorted month.
     */
    public String selectedMonth = "";
    /**
     * Day of month selected in the grid, or -1 when none. renderMonth replaces -1 with today's day
     * when the current month is shown.
     */
    public int selectedDay = -1;
    /**
     * Whether the usual weekday classes are listed on a day without classes. renderMonth and
     * showDay reset it to false when the month or the day changes.
     */
    public boolean showHolidayClasses = false;
    public long lastActionTime = 0L;

    /** A finished sync (the services' DATA_UPDATED broadcast) reloads the saved events. */
    public final BroadcastReceiver dataUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadEvents();
        }
    };

    /** Renders the month of the selected tab. */
    public final TabLayout.OnTabSelectedListener monthTabListener = new TabLayout.OnTabSelectedListener() {
        @Override public void onTabSelected(TabLayout.Tab tab) {
            // A tab without text yields an empty name, which renderMonth treats as the current
            // month.
            Object tText = tab.getText();
            renderMonth(tText != null ? tText.toString() : "");
        }
        @Override public void onTabUnselected(TabLayout.Tab tab) {}
        @Override public void onTabReselected(TabLayout.Tab tab) {}
    };

    // region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys match onSaveInstanceState. The defaults reproduce the fresh state: no month, no
        // day, toggle off.
        if (savedInstanceState != null) {
            selectedMonth = savedInstanceState.getString("month", "");
            selectedDay = savedInstanceState.getInt("day", -1);
            showHolidayClasses = savedInstanceState.getBoolean("showHolidayClasses", false);
        }
        // The launcher has to be registered during onCreate, before the fragment is started. Both
        // permissions granted start the sync; otherwise the .ics file is offered instead.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), new CalendarCallback(this, 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        // The screen stays clear of the status bar and of the bottom navigation laid over it.
        AppHelper.padForInsets(this, view);

        dayGrid = view.findViewById(R.id.calendar_grid);
        eventsRecycler = view.findViewById(R.id.events_recycler);
        monthTabs = view.findViewById(R.id.month_tabs);
        monthTitle = view.findViewById(R.id.month_title);
        eventsTitle = view.findViewById(R.id.events_title);
        eventsEmptyText = view.findViewById(R.id.events_empty_text);
        holidayToggleButton = view.findViewById(R.id.btn_toggle_holiday_classes);
        // The toggle flips the flag and re-renders the selected day, which then lists or hides the
        // usual classes. With no day selected, only the flag changes.
        if (holidayToggleButton != null) {
            holidayToggleButton.setOnClickListener(v -> {
                showHolidayClasses = !showHolidayClasses;
                if (selectedDay > 0) showDay(selectedDay, selectedMonth);
            });
        }

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) toolbar.setNavigationOnClickListener(v -> requireActivity().getOnBackPressedDispatcher().onBackPressed());

        // Seven columns, one per weekday, so renderMonth's padding cells line the 1st up under its
        // weekday.
        dayGrid.setLayoutManager(new GridLayoutManager(requireContext(), 7));
        eventsRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));

        dayAdapter = new DayAdapter();
        // The listener always passes selectedMonth, since the grid only ever shows that month.
        dayAdapter.dayClickListener = dayCell -> showDay(dayCell.day, selectedMonth);
        eventAdapter = new EventAdapter();
        dayGrid.setAdapter(dayAdapter);
        eventsRecycler.setAdapter(eventAdapter);
        // The event list starts empty with the pick-a-day hint until renderMonth or showDay
        // replace it.
        showEvents(getString(R.string.calendar_select_day_hint), Collections.emptyList());

        View addToCalendarCard = view.findViewById(R.id.card_add_to_calendar);
        View addToCalendarButton = view.findViewById(R.id.btn_add_to_calendar);
        View.OnClickListener addToCalendarClick = new CalendarClickListener(this, 2);
        if (addToCalendarCard != null) addToCalendarCard.setOnClickListener(addToCalendarClick);
        if (addToCalendarButton != null) addToCalendarButton.setOnClickListener(addToCalendarClick);

        // First load of saved events. The subscription sits in disposables, so onDestroyView stops
        // it if the view goes first. Errors are only logged, leaving the grid as set above.
        disposables.add(AppDatabase.getInstance(requireContext()).calendarEventDao().getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(events -> setEvents((List<CalendarEvent>) events), error -> Log.e("SessionMonitor", "Failed to load saved calendar events", (Throwable) error)));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear rather than dispose: pending loads for this view are cancelled, yet the container
        // accepts new subscriptions when the view is recreated.
        disposables.clear();
        // Plan data is tied to the old view's observer; the next view receives it again through
        // its own observer.
        planState = null;
        holidayToggleButton = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and paired with the unregister in onPause.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        ContextCompat.registerReceiver(requireContext(), dataUpdatedReceiver, new IntentFilter("DATA_UPDATED"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay matched with onResume, because unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        requireContext().unregisterReceiver(dataUpdatedReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("month", selectedMonth);
        outState.putInt("day", selectedDay);
        outState.putBoolean("showHolidayClasses", showHolidayClasses);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ViewModel is scoped to this fragment and observed with the view lifecycle owner, so
        // updates stop with the view. Each update goes to handleSchedulePlanUpdate.
        new ViewModelProvider(this).get(ScheduleViewModel.class).getUiState()
                .observe(getViewLifecycleOwner(), this::handleSchedulePlanUpdate);
    }
    // endregion Lifecycle

    private void setEvents(@Nullable List<CalendarEvent> events) {
        // Results can arrive after the fragment is detached; without this guard, getString and
        // requireContext would throw.
        if (!isAdded()) return;
        allEvents.clear();
        if (events != null) allEvents.addAll(events);
        eventsByMonth.clear();

        // Grouping keeps the incoming order of events within each month.
        for (CalendarEvent e : allEvents) {
            eventsByMonth.computeIfAbsent(e.month, k -> new ArrayList<>()).add(e);
        }
        ArrayList<String> availableMonths = new ArrayList<>(eventsByMonth.keySet());
        // Months are ordered by parseMonth's calendar value, so a plain string sort cannot put
        // April before March. Names that no pattern parses compare as the current moment.
        availableMonths.sort((a, b) -> parseMonth(a).compareTo(parseMonth(b)));

        // Listeners are removed before the tabs are rebuilt, because adding the first tab selects
        // it. That selection would otherwise render that month before the intended one is chosen.
        monthTabs.clearOnTabSelectedListeners();
        monthTabs.removeAllTabs();
        for (String monthName : availableMonths) {
            monthTabs.addTab(monthTabs.newTab().setText(monthName));
        }

        // The tab strip is shown only with two or more months.
        View monthTabsCard = getView() != null ? getView().findViewById(R.id.month_tabs_card) : null;
        if (monthTabsCard != null) {
            monthTabsCard.setVisibility(availableMonths.size() > 1 ? View.VISIBLE : View.GONE);
        }

        if (!availableMonths.isEmpty()) {
            // The restored or previously shown month wins over the earliest month. If that month
            // is no longer among the tabs, no tab is selected for it, but it is still rendered,
            // with no stored events.
            String monthToRender = !selectedMonth.isEmpty() ? selectedMonth : availableMonths.get(0);
            for (int i = 0; i < monthTabs.getTabCount(); i++) {
                Object tagObj = monthTabs.getTabAt(i).getText();
                String tag = tagObj != null ? tagObj.toString() : "";
                if (tag.equals(monthToRender)) {
                    monthTabs.selectTab(monthTabs.getTabAt(i), false);
                    break;
                }
            }

            // The listener is attached only after the programmatic selection, so that selection
            // does not trigger a render. renderMonth then runs once explicitly.
            monthTabs.clearOnTabSelectedListeners();
            monthTabs.addOnTabSelectedListener(monthTabListener);
            renderMonth(monthToRender);
        } else {
            // With no events at all, the current month is drawn with no entries.
            renderMonth("");
        }
    }

    /**
     * Same pipeline as the first load, re-run on demand. The source list is copied into a new
     * ArrayList before reaching setEvents, which clears and refills allEvents.
     */
    public final void reloadEvents() {
        if (!isAdded()) return;
        // The copy is taken here, before the work moves to the I/O thread.
        ArrayList<CalendarEvent> snapshot = pendingEvents != null && !pendingEvents.isEmpty()
                ? new ArrayList<>(pendingEvents) : null;

        disposables.add(
            (snapshot != null
                 ? Single.<List<CalendarEvent>>just(snapshot)
                 : AppDatabase.getInstance(requireContext()).calendarEventDao().getAll())
                .subscribeOn(Schedulers.io())
                .map(events -> new ArrayList<>(events))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setEvents,
                    error -> Log.e("SessionMonitor", "Failed to reload calendar events", error)));
    }

    /** The saved events are written to the .ics file (CalendarCallback 6), which is then opened (CalendarCallback 7). */
    public final void importViaIcs() {
        // Picks its source the same way as reloadEvents; the last callback receives any error.
        disposables.add(
            (!pendingEvents.isEmpty()
                 ? Single.<List<CalendarEvent>>just(new ArrayList<>(pendingEvents))
                 : AppDatabase.getInstance(requireContext()).calendarEventDao().getAll())
                .subscribeOn(Schedulers.io())
                .map(new CalendarCallback(this, 6))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CalendarCallback(this, 7), new CalendarCallback(this, 8)));
    }

    public final void syncToGoogleCalendar() {
        // The loading dialog is built from the fragment's context, so the fragment has to be
        // attached.
        if (!isAdded()) return;
        AlertDialog loading = new MaterialAlertDialogBuilder(requireContext())
                .setTitle("Syncing to Google Calendar")
                .setMessage("Adding academic events, exams, and holidays to your Google Calendar...")
                .setCancelable(false)
                .show();

        // This reads pendingEvents or the saved events, drops nulls and inserts them into the
        // device calendar (CalendarCallback 3); SyncResultConsumer shows the counts. The dialog
        // cannot be cancelled, so both result paths dismiss it.
        disposables.add(
            (pendingEvents != null && !pendingEvents.isEmpty()
                 ? Single.<List<CalendarEvent>>just(new ArrayList<>(pendingEvents))
                 : AppDatabase.getInstance(requireContext()).calendarEventDao().getAll())
                .subscribeOn(Schedulers.io())
                .map(events -> {
                    ArrayList<CalendarEvent> valid = new ArrayList<>();
                    for (CalendarEvent event : events) {
                        if (event != null) valid.add(event);
                    }
                    return valid;
                })
                .map(new CalendarCallback(this, 3))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SyncResultConsumer(this, loading, 0), new SyncResultConsumer(this, loading, 1)));
    }

    /**
     * True only when both READ_CALENDAR and WRITE_CALENDAR are granted; one grant alone returns
     * false.
     */
    private boolean hasAllPermissions() {
        int readCalendar = ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CALENDAR);
        int writeCalendar = ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_CALENDAR);
        return (readCalendar == PackageManager.PERMISSION_GRANTED && writeCalendar == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Turns a month label into a Calendar by trying the patterns in order with a strict English
     * SimpleDateFormat; the first pattern that parses wins. A successful parse lands on the first
     * day of that month, since the patterns carry no day. Null, blank or unparseable input returns
     * Calendar.getInstance() unchanged, so such labels behave as the current month and moment.
     */
    public static Calendar parseMonth(String monthYear) {
        Calendar cal = Calendar.getInstance();
        if (monthYear == null || monthYear.trim().isEmpty()) return cal;
        monthYear = monthYear.trim();
        for (String pattern : new String[]{"MMMM yyyy", "MMM yyyy", "MMM-yyyy", "MMMM-yyyy", "yyyy-MM", "MM-yyyy"}) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
                sdf.setLenient(false);
                Date parsed = sdf.parse(monthYear);
                if (parsed != null) {
                    cal.setTime(parsed);
                    break;
                }
            }
            catch (Exception ignored) {}
        }
        return cal;
    }

    /**
     * Builds the grid for one month, then shows either the selected day or a month-level hint. A
     * null or empty name means the current month, formatted as an English MMMM yyyy label.
     */
    public final void renderMonth(String monthName) {
        if (monthName == null || monthName.isEmpty()) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
            monthName = sdf.format(cal.getTime());
        }
        // Moving to another month turns the usual-classes toggle off; re-rendering the same month
        // keeps it.
        if (!monthName.equals(selectedMonth)) showHolidayClasses = false;
        selectedMonth = monthName;
        monthTitle.setText(selectedMonth);
        // Yields an empty list when no stored event has exactly this label, for example the
        // current month with no saved events.
        List<CalendarEvent> monthEvents = eventsByMonth.getOrDefault(selectedMonth, Collections.emptyList());

        Calendar requestedMonth = parseMonth(selectedMonth);
        // Taken from the parsed month, so month length and leap years are right. For an
        // unparseable label, this is the current month.
        int daysInMonth = requestedMonth.getActualMaximum(Calendar.DAY_OF_MONTH);

        requestedMonth.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar counts Sunday as 1 through Saturday as 7. Subtracting 1 and mapping 0 to 7
        // turns this into Monday 1 through Sunday 7.
        int startDayOfWeek = requestedMonth.get(Calendar.DAY_OF_WEEK) - 1;
        if (startDayOfWeek == 0) startDayOfWeek = 7;

        // The grid starts on Monday: blank cells fill the days before the 1st
        int padding = (startDayOfWeek - 1) % 7;
        // Worked examples: a month starting on Wednesday gives startDayOfWeek 3 and 2 blank cells,
        // for Monday and Tuesday. One starting on Sunday gives 7 and 6 blank cells. One starting
        // on Monday gives none.
        ArrayList<DayCell> items = new ArrayList<>();
        for (int i = 0; i < padding; i++) {
            items.add(new DayCell(0, new ArrayList<>()));
        }

        // Events are bucketed by their date field, the day of month, so each cell's lookup is one
        // map get.
        HashMap<Integer, List<CalendarEvent>> dayOfMonthEventsMap = new HashMap<>();
        for (CalendarEvent e : monthEvents) {
            dayOfMonthEventsMap.computeIfAbsent(e.date, k -> new ArrayList<>()).add(e);
        }

        Calendar today = Calendar.getInstance();
        // Compares year and month, so today's day is picked only when the grid shows the current
        // month.
        boolean isCurrentMonth = today.get(Calendar.YEAR) == requestedMonth.get(Calendar.YEAR) &&
                                 today.get(Calendar.MONTH) == requestedMonth.get(Calendar.MONTH);
        int todayDay = -1;

        for (int day = 1; day <= daysInMonth; day++) {
            List<CalendarEvent> events = dayOfMonthEventsMap.getOrDefault(day, new ArrayList<>());
            
            Calendar dayCal = (Calendar) requestedMonth.clone();
            dayCal.set(Calendar.DAY_OF_MONTH, day);
            int dayOfWeek = dayCal.get(Calendar.DAY_OF_WEEK);
            boolean isSunday = (dayOfWeek == Calendar.SUNDAY);

            // A Sunday with no stored events gets a generated Holiday entry. It lives only in this
            // cell's list, so the grid colours the day as a holiday, while showDay, which reads
            // eventsByMonth, does not list it. A Sunday with its own events gets no such entry.
            if (isSunday && events.isEmpty()) {
                events = new ArrayList<>(events);
                events.add(new CalendarEvent(selectedMonth, day, "Sunday", "Holiday", "", "Weekend"));
            }

            items.add(new DayCell(day, events));
            
            // Set only when nothing is selected yet, so an explicit choice is never replaced by
            // today.
            if (isCurrentMonth && day == today.get(Calendar.DAY_OF_MONTH) && selectedDay == -1) {
                todayDay = day;
            }
        }

        dayAdapter.days = new ArrayList<>(items);
        dayAdapter.notifyDataSetChanged();
        // Today is auto-selected only while selectedDay is -1. After that, selectedDay keeps its
        // number across month changes.
        if (selectedDay == -1 && todayDay > 0) {
            selectedDay = todayDay;
        }
        dayAdapter.selectedDay = selectedDay;
        dayAdapter.notifyDataSetChanged();

        // With a day selected, the day list replaces the month hint. Otherwise the toggle is
        // hidden and the hint depends on whether the month has any stored events.
        if (selectedDay > 0) {
            showDay(selectedDay, selectedMonth);
        } else {
            if (holidayToggleButton != null) holidayToggleButton.setVisibility(View.GONE);
            showEvents(monthEvents.isEmpty()
                    ? getString(R.string.calendar_no_events_month_hint)
                    : getString(R.string.calendar_select_day_hint), Collections.emptyList());
        }
    }

    /**
     * Each new plan result re-renders the open day so its classes, exams and plans stay current.
     * With no day selected, the result is only stored.
     */
    private void handleSchedulePlanUpdate(@Nullable PlanViewModel.PlanResult planResult) {
        planState = planResult;
        if (selectedDay > 0) showDay(selectedDay, selectedMonth);
    }

    /**
     * Lists one day's entries: stored events of that day first. When planState and a parsable date
     * exist, it then adds generated entries for holidays, usual classes, timetable overrides,
     * classes, exams and saved plans, in that order.
     */
    public final void showDay(int day, String month) {
        // The toggle resets only on a different day or month, so the toggle button's own call with
        // the same day keeps the new flag.
        if (selectedDay != day || !month.equals(selectedMonth)) {
            showHolidayClasses = false;
        }
        selectedDay = day;
        dayAdapter.selectedDay = day;
        dayAdapter.notifyDataSetChanged();
        // Stored events are matched by month label and day number.
        List<CalendarEvent> all = eventsByMonth.getOrDefault(month, Collections.emptyList());
        ArrayList<CalendarEvent> dayEvents = new ArrayList<>();
        for (CalendarEvent e : all) {
            if (e.date == day) dayEvents.add(e);
        }

        LocalDate date = null;
        YearMonth parsedYm = null;
        try {
            // Only full English month names with a year, case-insensitive, become a LocalDate. Any
            // other label, or a day past the month's end, leaves date null and skips all schedule
            // entries. The label read is selectedMonth, which every caller here passes as month.
            DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder()
                    .parseCaseInsensitive()
                    .appendPattern("MMMM uuuu");
            java.time.format.DateTimeFormatter formatter = builder.toFormatter(Locale.ENGLISH);
            parsedYm = YearMonth.parse(selectedMonth, formatter);
            date = parsedYm.atDay(selectedDay);
        } catch (Exception ignored) {
        }

        boolean showHolidayToggle = false;
        String holidayToggleLabel = "";

        if (planState != null && date != null) {
            ScheduleCalculator calendar = planState.getCalendar();
            // On non-instructional days no classes are computed, so the class loop further down
            // adds nothing.
            boolean nonInstructional = calendar.isNonInstructional(date);
            List<ScheduleCalculator.ScheduledClass> classes = nonInstructional
                    ? Collections.<ScheduleCalculator.ScheduledClass>emptyList()
                    : calendar.classesBetween(date, date, false);

            // On days without classes, offer the usual weekday timetable for reference
            if (nonInstructional || classes.isEmpty()) {
                if (nonInstructional) {
                    // The suffix marks dates that have an entry in overrideByDate.
                    boolean overridden = calendar.overrides.overrideByDate.containsKey(date);
                    dayEvents.add(makeEvent(day, month, "Holiday · No instructional classes" + (overridden ? " · Your override" : ""), "Schedule"));
                }

                DayOfWeek dow = date.getDayOfWeek();
                int dowInt = dow.getValue();

                // java.time numbers Monday 1 through Sunday 7; % 7 turns Sunday into 0 and leaves
                // Monday through Saturday as 1 to 6, the form passed to classesOn.
                List<ScheduleCalculator.ScheduledClass> usualClasses = calendar.classesOn(dowInt % 7, date);
                // The toggle appears only when that weekday normally has classes. Its label names
                // the action the next tap performs.
                if (!usualClasses.isEmpty()) {
                    String dowName = dow.getDisplayName(TextStyle.FULL, Locale.ENGLISH);
                    showHolidayToggle = true;
                    holidayToggleLabel = (showHolidayClasses ? "Hide usual " : "View usual ") + dowName + " classes";

                    if (showHolidayClasses) {
                        for (ScheduleCalculator.ScheduledClass sc : usualClasses) {
                            CourseData.CourseEntry course = planState.getCourse().coursesByName.get(sc.courseName);
                            if (course != null) {
                                // These entries say holiday in their text, so isHolidayEvent marks
                                // them and the list colours them as holidays.
                                dayEvents.add(makeEvent(day, month,
                                        sc.startTime + "–" + sc.endTime + " · " + course.displayName() + " · " + sc.units + " units (holiday – not counted)",
                                        "Usual " + dowName + " class"));
                            }
                        }
                    }
                }
            }

            // Picks which weekday's timetable the date follows: a per-date override first, then a
            // weekday override, else the date's own weekday, all in the Sunday-0 numbering.
            // Example: a Saturday (6) mapped to 1 gives the note Follows MONDAY timetable, since
            // DayOfWeek prints its constant name.
            int followDowInt = calendar.overrides.overrideByDate.getOrDefault(date,
                    calendar.weekdayOverrides.getOrDefault(date, date.getDayOfWeek().getValue() % 7));
            // No note is added on holidays, for negative values, or when the date keeps its own
            // weekday. 0 is mapped back to 7 because DayOfWeek.of accepts only 1 to 7.
            if (!nonInstructional && followDowInt >= 0 && followDowInt != date.getDayOfWeek().getValue() % 7) {
                dayEvents.add(makeEvent(day, month, "Follows " + DayOfWeek.of(followDowInt == 0 ? 7 : followDowInt) + " timetable", "Schedule override"));
            }
            // Classes whose course name is not in coursesByName are left out.
            for (ScheduleCalculator.ScheduledClass sc : classes) {
                CourseData.CourseEntry course = planState.getCourse().coursesByName.get(sc.courseName);
                if (course != null) dayEvents.add(makeEvent(day, month,
                        sc.startTime + "–" + sc.endTime + " · " + course.displayName() + " · " + sc.units + " units", "Class"));
            }

            // Exam times are epoch milliseconds. Converting them in CourseData.zone gives the
            // local date and time, so an exam is listed on the day it falls on in that zone.
            for (CourseData.ExamEntry exam : planState.getCourse().exams) {
                LocalDate examDate = Instant.ofEpochMilli(exam.time).atZone(CourseData.zone).toLocalDate();
                if (date.equals(examDate)) {
                    // A missing course leaves the course part blank instead of dropping the exam.
                    CourseData.CourseEntry course = planState.getCourse().coursesById.get(exam.courseId);
                    dayEvents.add(makeEvent(day, month,
                            exam.name + " · " + (course == null ? "" : course.displayName()) + " · "
                                    + Instant.ofEpochMilli(exam.time).atZone(CourseData.zone).toLocalTime() + " · " + exam.room,
                            "Exam"));
                }
            }

            // An effectively final copy, so the lambda below can use it.
            LocalDate planDate = date;
            for (PlanRepository.Plan plan : planState.getPlans()) {
                try {
                    // Plans whose from or to is not an ISO yyyy-MM-dd date throw here and are
                    // skipped by the catch.
                    LocalDate startDate = LocalDate.parse(plan.from);
                    LocalDate endDate = LocalDate.parse(plan.to);
                    // Cancelled plans, and days outside the inclusive from–to range, are skipped.
                    if (plan.cancelled || planDate.isBefore(startDate) || planDate.isAfter(endDate)) continue;
                    // For plans in Classes mode, the day must also match a session id, which
                    // starts with the ISO date followed by a bar.
                    if ("Classes".equals(plan.mode) && plan.sessionIds.stream().noneMatch(s -> s.startsWith(planDate + "|"))) continue;
                    // Flags plans made against a baseline different from the current course
                    // data's.
                    boolean baselineChanged = !planState.getCourse().baseline.equals(plan.baseline);
                    dayEvents.add(makeEvent(day, month, plan.label + " · Local absence plan"
                            + (baselineChanged ? " · Baseline changed" : ""), "Saved plan"));
                } catch (Exception ignored) {
                }
            }
        }

        // The toggle stays hidden unless the usual-classes branch above enabled it.
        if (holidayToggleButton != null) {
            holidayToggleButton.setVisibility(showHolidayToggle ? View.VISIBLE : View.GONE);
            if (showHolidayToggle) holidayToggleButton.setText(holidayToggleLabel);
        }

        // An empty day shows the no-events hint; otherwise the list is shown and the hint hidden.
        showEvents(dayEvents.isEmpty()
                ? getString(R.string.calendar_no_events_day_hint) : "", dayEvents);

        if (!dayEvents.isEmpty()) {
            View root = getView();
            if (root != null) {
                NestedScrollView scrollView = root.findViewById(R.id.calendar_scroll);
                if (scrollView != null) {
                    // Posted so the scroll runs after the list has been laid out with the new
                    // entries and its top position is current.
                    scrollView.post(() -> scrollView.smoothScrollTo(0, eventsRecycler.getTop()));
                }
            }
        }
    }

    /**
     * Classifies an event as a holiday when its type equals Holiday or when its text, category or
     * type contain one of the keywords, all lower-cased in English. Matching is by substring, so a
     * term break or a leave day counts, as does any longer word containing these keywords. A null
     * event is not a holiday, and null fields count as empty.
     */
    public static boolean isHolidayEvent(CalendarEvent event) {
        if (event == null) return false;
        boolean isHoliday = "Holiday".equalsIgnoreCase(event.type);
        String lowerText = event.text != null ? event.text.toLowerCase(Locale.ENGLISH) : "";
        String lowerCategory = event.category != null ? event.category.toLowerCase(Locale.ENGLISH) : "";
        String lowerType = event.type != null ? event.type.toLowerCase(Locale.ENGLISH) : "";

        isHoliday = isHoliday || lowerText.contains("no instructional") || lowerText.contains("non-instructional") || lowerText.contains("non instructional") || lowerText.contains("not an instructional") || lowerText.contains("holiday") || lowerText.contains("vacation") || lowerText.contains("recess") || lowerText.contains("break") || lowerText.contains("leave");
        isHoliday = isHoliday || lowerCategory.contains("no instructional") || lowerCategory.contains("non-instructional") || lowerCategory.contains("non instructional") || lowerCategory.contains("holiday") || lowerCategory.contains("vacation");
        isHoliday = isHoliday || lowerType.contains("no instructional") || lowerType.contains("non-instructional") || lowerType.contains("non instructional") || lowerType.contains("holiday");
        return isHoliday;
    }

    public static CalendarEvent makeEvent(int date, String month, String text, String category) {
        // Generated entries get type Other and an empty fourth field. They count as holidays only
        // through the keyword checks, for example the Holiday · No instructional classes text.
        return new CalendarEvent(month, date, text, "Other", "", category);
    }

    /**
     * Adapter for the month grid. renderMonth replaces days as a whole, and selectedDay mirrors
     * the fragment's value; each change is followed by a full refresh.
     */
    public final class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<DayCell> days = new ArrayList<>();
        public int selectedDay = -1;
        public OnDayClickListener dayClickListener;

        @Override
        public int getItemCount() {
            return days.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar_day, parent, false);
            return new DayViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DayViewHolder vh = (DayViewHolder) holder;
            DayCell dayCell = days.get(position);
            int day = dayCell.day;

            // Padding cells: every visual property is reset, because holders are recycled and may
            // have shown a real day before.
            if (day <= 0) {
                vh.dayText.setText("");
                vh.indicator.setVisibility(View.GONE);
                vh.container.setBackground(null);
                vh.container.setBackgroundTintList(null);
                vh.container.setClickable(false);
                vh.itemView.setBackgroundColor(Color.TRANSPARENT);
                vh.itemView.setClickable(false);
                return;
            }

            vh.dayText.setText(String.valueOf(day));
            vh.itemView.setClickable(true);

            int cellBg = Color.TRANSPARENT;
            int cellTextColor = MaterialColors.getColor(vh.dayText, R.attr.colorOnSurface);
            // Defaults for a day without events: no fill and the theme's on-surface text colour.
            int indicatorColor = ContextCompat.getColor(requireContext(), R.color.event_indicator);

            vh.indicator.setVisibility(View.GONE);

            List<CalendarEvent> dayEvents = dayCell.dayEvents;
            if (!dayEvents.isEmpty()) {
                vh.indicator.setVisibility(View.VISIBLE);
                boolean isHoliday = false;
                boolean hasInstructionalDay = false;

                // Any holiday event wins over instructional ones. The holiday test runs first, so
                // a text such as non-instructional counts as a holiday even though it contains
                // instructional.
                for (CalendarEvent event : dayEvents) {
                    if (isHolidayEvent(event)) {
                        isHoliday = true;
                    } else if ("Instructional Day".equalsIgnoreCase(event.type) || (event.text != null && event.text.toLowerCase(Locale.ENGLISH).contains("instructional"))) {
                        hasInstructionalDay = true;
                    }
                }

                if (isHoliday) {
                    cellBg = ContextCompat.getColor(requireContext(), R.color.holiday_bg);
                    indicatorColor = ContextCompat.getColor(requireContext(), R.color.holiday_indicator);
                    cellTextColor = ContextCompat.getColor(requireContext(), R.color.holiday_text);
                } else if (hasInstructionalDay) {
                    cellBg = ContextCompat.getColor(requireContext(), R.color.instructional_bg);
                    indicatorColor = ContextCompat.getColor(requireContext(), R.color.instructional_indicator);
                    cellTextColor = ContextCompat.getColor(requireContext(), R.color.instructional_text);
                } else {
                    cellBg = ContextCompat.getColor(requireContext(), R.color.event_bg);
                    indicatorColor = ContextCompat.getColor(requireContext(), R.color.event_indicator);
                    cellTextColor = ContextCompat.getColor(requireContext(), R.color.event_text);
                }
            }

            // Selection overrides the fill and text colour but keeps the indicator colour chosen
            // above.
            if (day == selectedDay) {
                cellBg = ContextCompat.getColor(requireContext(), R.color.calendar_selected_bg);
                cellTextColor = ContextCompat.getColor(requireContext(), R.color.calendar_selected_day_text);
            }

            // Coloured days get an oval fill; the others fall back to the default day background.
            if (cellBg != Color.TRANSPARENT) {
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                shape.setColor(cellBg);
                vh.container.setBackground(shape);
            } else {
                vh.container.setBackgroundResource(R.drawable.bg_calendar_day);
                vh.container.setBackgroundTintList(null);
            }

            // Only real days get a click listener here; dayClickListener must be set before
            // binding, as onCreateView does.
            vh.container.setOnClickListener(v -> dayClickListener.onDayClick(dayCell));
            vh.dayText.setTextColor(cellTextColor);
            if (vh.indicator.getVisibility() == View.VISIBLE) {
                vh.indicator.setBackgroundColor(indicatorColor);
            }
        }

        public final class DayViewHolder extends RecyclerView.ViewHolder {
            public final View container;
            public final TextView dayText;
            public final View indicator;

            public DayViewHolder(View view) {
                super(view);
                container = view.findViewById(R.id.day_container);
                dayText = view.findViewById(R.id.day_text);
                indicator = view.findViewById(R.id.event_indicator);
            }
        }
    }

    /**
     * Adapter for the day list; events is the list object passed to showEvents.
     */
    public final class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<CalendarEvent> events = new ArrayList<>();

        @Override
        public int getItemCount() {
            return events.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar_event, parent, false);
            return new EventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            EventViewHolder vh = (EventViewHolder) holder;
            CalendarEvent event = events.get(position);
            vh.dateText.setText(String.valueOf(event.date));
            vh.titleText.setText(event.text);
            vh.categoryText.setText(event.category);

            int indicatorColor;
            // Same classification and priority as the grid, shown as the colour bar.
            if (isHolidayEvent(event)) {
                indicatorColor = ContextCompat.getColor(requireContext(), R.color.holiday_indicator);
            } else if ("Instructional Day".equalsIgnoreCase(event.type) || (event.text != null && event.text.toLowerCase(Locale.ENGLISH).contains("instructional"))) {
                indicatorColor = ContextCompat.getColor(requireContext(), R.color.instructional_indicator);
            } else {
                indicatorColor = ContextCompat.getColor(requireContext(), R.color.event_indicator);
            }
            vh.colorBar.setBackgroundColor(indicatorColor);
        }

        public final class EventViewHolder extends RecyclerView.ViewHolder {
            public final TextView dateText;
            public final TextView titleText;
            public final TextView categoryText;
            public final View colorBar;

            public EventViewHolder(View view) {
                super(view);
                dateText = view.findViewById(R.id.event_date);
                titleText = view.findViewById(R.id.event_text);
                categoryText = view.findViewById(R.id.event_category);
                colorBar = view.findViewById(R.id.event_color_bar);
            }
        }
    }

    /**
     * Swaps the event list and shows either the list or the empty text, never both. The empty text
     * is only updated when the list is empty.
     */
    public final void showEvents(String emptyText, List<CalendarEvent> events) {
        eventAdapter.events = events;
        eventAdapter.notifyDataSetChanged();
        if (events.isEmpty()) {
            eventsRecycler.setVisibility(View.GONE);
            eventsEmptyText.setText(emptyText);
            eventsEmptyText.setVisibility(View.VISIBLE);
        } else {
            eventsEmptyText.setVisibility(View.GONE);
            eventsRecycler.setVisibility(View.VISIBLE);
        }
    }

}
