/*
 * Shows a month grid of day cells and the events for one chosen day, built from stored
 * CalendarEvent rows grouped by their month string. onCreateView wires the views and adapters,
 * then loads the stored events once, fills eventsByMonth and the flat events list, and calls
 * showMonth for the current month. showMonth builds the DayCell list for the grid and may
 * auto-select today. selectDay filters that month's events for one day and passes them to
 * showEventList. Both adapters read fragment state and isHoliday to pick colours, and
 * currentMonth, selectedDay and eventsByMonth are shared across all of these calls.
 */
package app.screens;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.models.CalendarEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tk.fenrenix.vtopchennai.R;

public class CalendarFragment extends Fragment {

    public RecyclerView dayGrid;
    public RecyclerView eventsRecycler;
    public TabLayout monthTabs;
    public TextView monthTitle;
    public TextView eventsTitle;
    public TextView emptyText;
    public DayAdapter dayAdapter;
    public EventAdapter eventAdapter;
    /**
     * Registered in onCreate; its result callback runs syncToGoogleCalendar only when
     * READ_CALENDAR and WRITE_CALENDAR are both granted, and otherwise shows a toast.
     */
    public ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Every observer subscribed in onCreateView, reloadEvents and syncToGoogleCalendar is added
     * here, and onDestroyView calls d() on it.
     */
    public final f9.b_2 disposables = new f9.b_2(0);

    /**
     * Keyed by the raw CalendarEvent.month string and looked up by exact match, so when showMonth
     * gets null it finds only events whose month equals the formatMonth spelling.
     */
    public final HashMap<String, List<CalendarEvent>> eventsByMonth = new HashMap<>();
    public final ArrayList<String> months = new ArrayList<>();
    /**
     * Flat list of every event with a non-null month from the last non-empty load. reloadEvents
     * and syncToGoogleCalendar work on a copy of it instead of querying the database whenever it
     * has entries.
     */
    public final ArrayList<CalendarEvent> events = new ArrayList<>();
    /**
     * Month key last drawn by showMonth. The grid's click callback reads it at click time, and
     * reloadEvents redraws it, where an empty value falls back to the current month.
     */
    public String currentMonth = "";
    /**
     * -1 means no day is chosen. showMonth auto-selects today only while it is still -1.
     */
    public int selectedDay = -1;
    public long lastSyncTime = 0L;
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Inflates the layout, binds both lists, shows the select-day hint before any data arrives,
     * points both add-to-calendar controls at syncToGoogleCalendar, then subscribes once to all
     * stored calendar events.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);

        dayGrid = view.findViewById(R.id.calendar_grid);
        eventsRecycler = view.findViewById(R.id.events_recycler);
        monthTabs = view.findViewById(R.id.month_tabs);
        monthTitle = view.findViewById(R.id.month_title);
        eventsTitle = view.findViewById(R.id.events_title);
        emptyText = view.findViewById(R.id.events_empty_text);
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        // The toolbar may be absent from the layout. When present, its navigation icon goes back
        // through the host activity and does nothing if the fragment is detached.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(v -> {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            });
        }

        // Seven columns make each grid row one week, which matches the Monday-first blank-cell
        // offset that showMonth computes.
        dayGrid.setLayoutManager(new GridLayoutManager(requireContext(), 7));
        eventsRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));

        dayAdapter = new DayAdapter();
        // The lambda reads currentMonth when the click happens rather than at creation, so a click
        // always resolves against the month showMonth last set. The position argument is ignored.
        dayAdapter.dayClickListener = (listView, day) -> selectDay(day, currentMonth);
        eventAdapter = new EventAdapter();

        dayGrid.setAdapter(dayAdapter);
        eventsRecycler.setAdapter(eventAdapter);
        // Until data arrives, and whenever no day is chosen, the event list is hidden and only the
        // hint text shows.
        showEventList(getString(R.string.calendar_select_day_hint), Collections.emptyList());

        // Either control may be missing from the layout; each one that exists gets the same sync
        // listener.
        View addTopCard = view.findViewById(R.id.card_add_to_calendar);
        View addBottomButton = view.findViewById(R.id.btn_add_to_calendar);
        View.OnClickListener syncListener = v -> syncToGoogleCalendar();
        if (addTopCard != null) {
            addTopCard.setOnClickListener(syncListener);
        }
        if (addBottomButton != null) {
            addBottomButton.setOnClickListener(syncListener);
        }

        q9.n_2 subscribed = AppDatabase.getInstance(requireContext()).calendarEventDao().getAll().f(z9.a_2.b);
        e9.m_2 mainThread = d9.b_2.a();
        e9.n_2 observed = new q9.k_2<>(subscribed, mainThread);
        // A null or empty result leaves earlier data and the grid untouched. Otherwise both
        // collections are rebuilt from scratch, skipping null items and items with a null month,
        // and showMonth(null) draws the current month.
        l9.e observer = new l9.e<>(result -> {
            List<CalendarEvent> list = (List<CalendarEvent>) result;
            if (list != null && !list.isEmpty()) {
                eventsByMonth.clear();
                events.clear();
                for (CalendarEvent item : list) {
                    if (item == null || item.month == null) {
                        continue;
                    }
                    if (!eventsByMonth.containsKey(item.month)) {
                        eventsByMonth.put(item.month, new ArrayList<>());
                    }
                    eventsByMonth.get(item.month).add(item);
                    events.add(item);
                }
                showMonth(null);
            }
        }, throwable -> {
        });
        // The observer is subscribed, then kept in disposables so that onDestroyView's d() call
        // covers it.
        observed.b(observer);
        disposables.b(observer);

        return view;
    }

    /**
     * Resolves the month (null or empty means now, through formatMonth), stores it in
     * currentMonth, and rebuilds the grid: leading blank cells, then one DayCell per day carrying
     * that day's events.
     */
    public void showMonth(String monthNameYear) {
        String resolvedMonth = (monthNameYear == null || monthNameYear.isEmpty())
                ? formatMonth(Calendar.getInstance())
                : monthNameYear;
        currentMonth = resolvedMonth;
        monthTitle.setText(resolvedMonth);

        // An unknown month yields an empty list, so the grid is still drawn, just without events.
        List<CalendarEvent> monthEvents = eventsByMonth.getOrDefault(resolvedMonth, Collections.emptyList());

        // parseMonth returns the current time when no pattern matches, so an unparseable key draws
        // this month's layout under the given title.
        Calendar cal = parseMonth(resolvedMonth);
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The day count is read first. Moving to day 1 is needed so that DAY_OF_WEEK below gives
        // the weekday on which the month starts.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Blank cells before the first day in a Monday-first week
        int startDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // Calendar numbers Sunday 1 through Saturday 7, so after subtracting 1 Sunday is 0.
        // Turning 0 into 7 and subtracting 1 again yields Monday 0 through Sunday 6. A month
        // starting on Wednesday (4) gives 3, then 2 blanks; one starting on Sunday gives 6 blanks.
        if (startDayOfWeek == 0) {
            startDayOfWeek = 7;
        }
        startDayOfWeek = (startDayOfWeek - 1) % 7;
        ArrayList<DayCell> days = new ArrayList<>();
        for (int i = 0; i < startDayOfWeek; i++) {
            // A dayOfMonth of 0 marks a blank cell, which DayAdapter draws empty and not
            // clickable.
            days.add(new DayCell(0, new ArrayList<>()));
        }

        // Groups by the event's date field, a day-of-month number. Events whose date lies outside
        // 1 to daysInMonth never reach a cell.
        HashMap<Integer, List<CalendarEvent>> dayEvents = new HashMap<>();
        for (CalendarEvent event : monthEvents) {
            dayEvents.computeIfAbsent(event.date, k -> new ArrayList<>()).add(event);
        }

        Calendar today = Calendar.getInstance();
        boolean isCurrentMonth = today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == cal.get(Calendar.MONTH);
        int focusDay = -1;

        for (int day = 1; day <= daysInMonth; day++) {
            // Days without events get a fresh list, so anything added to it below never enters
            // dayEvents or eventsByMonth.
            List<CalendarEvent> list = dayEvents.getOrDefault(day, new ArrayList<>());
            // The clone keeps cal on day 1 while each day's weekday is checked.
            Calendar check = (Calendar) cal.clone();
            check.set(Calendar.DAY_OF_MONTH, day);
            // Sundays without events are shown as weekend holidays
            if (check.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && list.isEmpty()) {
                list.add(new CalendarEvent(resolvedMonth, day, "Sunday", "Holiday", "", "Weekend"));
            }
            days.add(new DayCell(day, list));

            // Today becomes the focus only when the shown month is today's month and nothing has
            // been selected yet.
            if (isCurrentMonth && day == today.get(Calendar.DAY_OF_MONTH) && selectedDay == -1) {
                focusDay = day;
            }
        }

        // The adapter gets its own copy of the cell list.
        dayAdapter.days = new ArrayList<>(days);
        dayAdapter.notifyDataSetChanged();

        // selectDay sets selectedDay, so this auto-selection happens at most until something is
        // selected. Later showMonth calls keep the existing selection instead.
        if (selectedDay == -1 && focusDay > 0) {
            selectedDay = focusDay;
            selectDay(focusDay, resolvedMonth);
        }
        // When nothing was auto-selected, this is the update that carries the existing selection
        // (or -1) into the adapter.
        dayAdapter.selectedDayNumber = selectedDay;
        dayAdapter.notifyDataSetChanged();

        // When today was auto-selected, selectDay has already filled the list, so the month-level
        // message is skipped. Otherwise the list is cleared and the text explains whether the
        // month has any events at all.
        String emptyMessage = monthEvents.isEmpty()
                ? getString(R.string.calendar_no_events_month_hint)
                : getString(R.string.calendar_select_day_hint);
        if (focusDay <= 0) {
            showEventList(emptyMessage, Collections.emptyList());
        }
    }

    // Holidays and non-instructional days count as holidays
    public boolean isHoliday(CalendarEvent event) {
        // A null event is never a holiday.
        if (event == null) {
            return false;
        }
        // An exact "Holiday" type, ignoring case, decides at once.
        if ("Holiday".equalsIgnoreCase(event.type)) {
            return true;
        }
        // Null fields become empty strings, so the contains checks below return false instead of
        // throwing. Lowercasing with a fixed English locale makes matching case-insensitive on any
        // device language.
        String text = event.text != null ? event.text.toLowerCase(Locale.ENGLISH) : "";
        String category = event.category != null ? event.category.toLowerCase(Locale.ENGLISH) : "";
        String type = event.type != null ? event.type.toLowerCase(Locale.ENGLISH) : "";
        // Substring matches, e.g. text "Mid-term break" counts through "break". The text field is
        // checked for more words than the others: recess, break and leave match only there,
        // vacation matches in text and category, and type uses the shortest list.
        return text.contains("no instructional") || text.contains("non-instructional")
                || text.contains("non instructional") || text.contains("not an instructional")
                || text.contains("holiday") || text.contains("vacation") || text.contains("recess")
                || text.contains("break") || text.contains("leave")
                || category.contains("no instructional") || category.contains("non-instructional")
                || category.contains("non instructional") || category.contains("holiday")
                || category.contains("vacation")
                || type.contains("no instructional") || type.contains("non-instructional")
                || type.contains("non instructional") || type.contains("holiday");
    }

    /**
     * Regroups events by month and redraws currentMonth. It uses a copy of the in-memory list when
     * that has entries, and queries the database otherwise.
     */
    public final void reloadEvents() {
        // requireContext throws when the fragment is not attached, so a detached fragment returns
        // before any work starts.
        if (!isAdded()) {
            return;
        }
        ArrayList<CalendarEvent> cached = events;
        ArrayList<CalendarEvent> list;
        if (cached != null && !cached.isEmpty()) {
            // The copy is a snapshot, so the grouping step is not affected if onCreateView's
            // observer clears and refills events meanwhile.
            list = new ArrayList<>(cached);
        } else {
            list = null;
        }
        q9.n_2 subscribed = (list != null ? new q9.i_2(list, 1)
                : AppDatabase.getInstance(requireContext()).calendarEventDao().getAll()).f(z9.a_2.b);
        // Same skip rule as onCreateView: null events and events with a null month are left out of
        // the map.
        q9.j_2 grouped = new q9.j_2<>(subscribed, result -> {
            HashMap<String, List<CalendarEvent>> byMonth = new HashMap<>();
            for (Object item : (List<?>) result) {
                CalendarEvent event = (CalendarEvent) item;
                if (event != null && event.month != null) {
                    byMonth.computeIfAbsent(event.month, key -> new ArrayList<>()).add(event);
                }
            }
            return byMonth;
        });
        e9.m_2 mainThread = d9.b_2.a();
        e9.n_2 observed = new q9.k_2<>(grouped, mainThread);
        // The map is replaced wholesale, even by an empty result, and the same month stays on
        // screen.
        l9.e observer = new l9.e<>(result -> {
            eventsByMonth.clear();
            eventsByMonth.putAll((HashMap<String, List<CalendarEvent>>) result);
            showMonth(currentMonth);
        }, throwable -> {
        });
        observed.b(observer);
        disposables.b(observer);
    }

    /**
     * Shows a blocking progress dialog, loads the events (cached copy or database), and closes the
     * dialog when the load finishes or fails.
     */
    public final void syncToGoogleCalendar() {
        if (!isAdded()) {
            return;
        }
        // Not cancelable, so the dialog stays until one of the observer callbacks below dismisses
        // it.
        AlertDialog progressDialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle("Syncing to Google Calendar")
                .setMessage("Adding academic events, exams, and holidays to your Google Calendar...")
                .setCancelable(false).show();
        ArrayList<CalendarEvent> cached = events;
        e9.n_2 source;
        if (cached != null && !cached.isEmpty()) {
            ArrayList<CalendarEvent> list = new ArrayList<>(cached);
            source = new q9.i_2(list, 1);
        } else {
            source = AppDatabase.getInstance(requireContext()).calendarEventDao().getAll();
        }
        q9.n_2 subscribed = source.f(z9.a_2.b);
        // The event list is reduced to its size; nothing else from it reaches the observer.
        q9.j_2 mapped = new q9.j_2<>(subscribed, result -> ((List<?>) result).size());
        e9.m_2 mainThread = d9.b_2.a();
        e9.n_2 observed = new q9.k_2<>(mapped, mainThread);
        // Both the success and the error callback dismiss the dialog, so neither outcome leaves it
        // open.
        l9.e observer = new l9.e<>(result -> progressDialog.dismiss(), throwable -> progressDialog.dismiss());
        observed.b(observer);
        disposables.b(observer);
    }

    /**
     * Records the selection in the fragment and the adapter, collects the month's events whose
     * date equals day, and shows them or the no-events-for-day hint.
     */
    public final void selectDay(int day, String month) {
        selectedDay = day;
        dayAdapter.selectedDayNumber = day;
        dayAdapter.notifyDataSetChanged();

        List<CalendarEvent> monthEvents = eventsByMonth.getOrDefault(month, Collections.emptyList());
        ArrayList<CalendarEvent> selectedEvents = new ArrayList<>();
        for (CalendarEvent event : monthEvents) {
            // Matches the exact month key and day number. Weekend placeholders built by showMonth
            // are not in this map, so they are never listed here.
            if (event.date == day) {
                selectedEvents.add(event);
            }
        }

        // The empty message is only displayed when the list is empty, so the "" passed alongside
        // events is never shown.
        String message = selectedEvents.isEmpty()
                ? getString(R.string.calendar_no_events_day_hint)
                : "";
        showEventList(message, selectedEvents);

        // Scrolls only when there is something to show. post defers the scroll until after layout,
        // so eventsTitle.getTop() reflects the measured position.
        if (!selectedEvents.isEmpty()) {
            View root = getView();
            if (root != null) {
                NestedScrollView scrollView = root.findViewById(R.id.calendar_scroll);
                if (scrollView != null) {
                    scrollView.post(() -> scrollView.smoothScrollTo(0, eventsTitle.getTop()));
                }
            }
        }
    }

    /**
     * Exactly one of the list and the message text is visible after this call. The message is only
     * written when the list is empty.
     */
    public final void showEventList(String emptyMessage, List<CalendarEvent> selectedEvents) {
        eventAdapter.dayEvents = selectedEvents;
        eventAdapter.notifyDataSetChanged();
        if (selectedEvents.isEmpty()) {
            eventsRecycler.setVisibility(View.GONE);
            emptyText.setText(emptyMessage);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            eventsRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Full English month name and four-digit year. The fixed locale keeps the key independent of
     * device language, so it can match stored month strings.
     */
    public static String formatMonth(Calendar calendar) {
        return new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * Tries each pattern in order with strict parsing and stops at the first success. Null, blank
     * or unmatched input returns the current time instead of throwing.
     */
    public static Calendar parseMonth(String monthNameYear) {
        String[] fmts = {"MMMM yyyy", "MMM yyyy", "MMM-yyyy", "MMMM-yyyy", "yyyy-MM", "MM-yyyy"};
        Calendar cal = Calendar.getInstance();
        if (monthNameYear != null && !monthNameYear.trim().isEmpty()) {
            String trimmed = monthNameYear.trim();
            for (String fmt : fmts) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.ENGLISH);
                    sdf.setLenient(false);
                    Date parsed = sdf.parse(trimmed);
                    if (parsed != null) {
                        cal.setTime(parsed);
                        break;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return cal;
    }

    /**
     * One grid cell; dayOfMonth 0 is a leading blank, and the list may hold a weekend placeholder
     * that exists only in this cell.
     */
    public static final class DayCell {
        public final int dayOfMonth;
        public final List<CalendarEvent> dayEventList;

        public DayCell(int dayOfMonth, List<CalendarEvent> dayEventList) {
            this.dayOfMonth = dayOfMonth;
            this.dayEventList = dayEventList;
        }
    }

    /**
     * Draws the day grid from days. Colours depend on each cell's events and on selectedDayNumber,
     * and clicks are forwarded to dayClickListener.
     */
    public final class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {

        public ArrayList<DayCell> days = new ArrayList<>();
        public DayClickListener dayClickListener;
        /**
         * -1 highlights no cell. It is compared against each cell's dayOfMonth, so blank cells
         * with 0 never match a real selection.
         */
        public int selectedDayNumber = -1;

        @NonNull
        @Override
        public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_calendar_day, parent, false);
            return new DayViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
            DayCell cell = days.get(position);
            int day = cell.dayOfMonth;
            // Holders are recycled, so a blank cell must reset text, indicator, background and
            // clickability left over from a previously bound day.
            if (day <= 0) {
                holder.dayText.setText("");
                holder.eventIndicator.setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                holder.itemView.setClickable(false);
                return;
            }

            holder.dayText.setText(String.valueOf(day));
            // Undoes the non-clickable state a recycled blank cell may carry.
            holder.itemView.setClickable(true);
            // The theme's primary text colour is the default, replaced below by event colours and
            // then by the selection colour.
            TypedValue typedValue = new TypedValue();
            holder.itemView.getContext().getTheme().resolveAttribute(
                    android.R.attr.textColorPrimary, typedValue, true);
            int textPrimary = typedValue.data;
            int accentColor = ContextCompat.getColor(requireContext(), R.color.event_indicator);
            holder.eventIndicator.setVisibility(View.GONE);
            List<CalendarEvent> list = cell.dayEventList;
            int backgroundColor;

            if (list.isEmpty()) {
                backgroundColor = Color.TRANSPARENT;
            } else {
                holder.eventIndicator.setVisibility(View.VISIBLE);
                boolean hasHoliday = false;
                boolean isInstructionalDay = false;
                // Every event is scanned, and any holiday outranks instructional, which outranks a
                // plain event. Text "Non-instructional day" is caught by isHoliday first, so it
                // never counts as instructional despite containing the word.
                for (CalendarEvent event : list) {
                    if (isHoliday(event)) {
                        hasHoliday = true;
                    } else if ("Instructional Day".equalsIgnoreCase(event.type)
                            || (event.text != null && event.text.toLowerCase(Locale.ENGLISH)
                            .contains("instructional"))) {
                        isInstructionalDay = true;
                    }
                }

                if (hasHoliday) {
                    backgroundColor = ContextCompat.getColor(requireContext(), R.color.holiday_bg);
                    int indicatorColor = ContextCompat.getColor(requireContext(), R.color.holiday_indicator);
                    accentColor = indicatorColor;
                    int holidayText = ContextCompat.getColor(requireContext(), R.color.holiday_text);
                    textPrimary = holidayText;
                } else if (isInstructionalDay) {
                    backgroundColor = ContextCompat.getColor(requireContext(), R.color.instructional_bg);
                    int indicatorColor = ContextCompat.getColor(requireContext(), R.color.instructional_indicator);
                    accentColor = indicatorColor;
                    int instructionalText = ContextCompat.getColor(requireContext(), R.color.instructional_text);
                    textPrimary = instructionalText;
                } else {
                    backgroundColor = ContextCompat.getColor(requireContext(), R.color.event_bg);
                    int eventIndicator = ContextCompat.getColor(requireContext(), R.color.event_indicator);
                    accentColor = eventIndicator;
                    int eventText = ContextCompat.getColor(requireContext(), R.color.event_text);
                    textPrimary = eventText;
                }
            }

            // The drawable is reapplied and then tinted. Selection overrides the computed
            // background and text colour but keeps accentColor for the indicator.
            holder.dayContainer.setBackgroundResource(R.drawable.bg_calendar_day);
            if (cell.dayOfMonth == selectedDayNumber) {
                holder.dayContainer.setBackgroundTintList(ColorStateList.valueOf(
                        ContextCompat.getColor(requireContext(), R.color.calendar_selected_bg)));
                textPrimary = ContextCompat.getColor(requireContext(), R.color.calendar_selected_day_text);
            } else {
                holder.dayContainer.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
            }
            // The listener captures the bind-time position and day number; the fragment's handler
            // only uses the day.
            holder.dayContainer.setOnClickListener(view -> {
                if (dayClickListener != null) {
                    dayClickListener.onDayClicked(position, day);
                }
            });

            holder.dayText.setTextColor(textPrimary);
            // The indicator is coloured only when it is visible, which means the cell has at least
            // one event.
            if (holder.eventIndicator.getVisibility() == View.VISIBLE) {
                holder.eventIndicator.setBackgroundColor(accentColor);
            }
        }

        @Override
        public int getItemCount() {
            return days.size();
        }

        public final class DayViewHolder extends RecyclerView.ViewHolder {
            public final View dayContainer;
            public final TextView dayText;
            public final View eventIndicator;

            public DayViewHolder(@NonNull View itemView) {
                super(itemView);
                dayContainer = itemView.findViewById(R.id.day_container);
                dayText = itemView.findViewById(R.id.day_text);
                eventIndicator = itemView.findViewById(R.id.event_indicator);
            }
        }
    }

    /**
     * Lists the chosen day's events, each with a colour bar that uses the same
     * holiday-over-instructional-over-plain ranking as the day grid.
     */
    public final class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {

        public List<CalendarEvent> dayEvents = new ArrayList<>();

        @NonNull
        @Override
        public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_calendar_event, parent, false);
            return new EventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
            CalendarEvent event = dayEvents.get(position);
            // The date is shown as a bare day number.
            holder.dateText.setText(String.valueOf(event.date));
            holder.eventText.setText(event.text);
            holder.categoryText.setText(event.category);

            int colorRes;
            // isHoliday runs first, so an event it accepts never gets the instructional colour
            // even if its text mentions instruction.
            if (isHoliday(event)) {
                colorRes = R.color.holiday_indicator;
            } else if ("Instructional Day".equalsIgnoreCase(event.type)
                    || (event.text != null && event.text.toLowerCase(Locale.ENGLISH).contains("instructional"))) {
                colorRes = R.color.instructional_indicator;
            } else {
                colorRes = R.color.event_indicator;
            }

            holder.colorBar.setBackgroundColor(ContextCompat.getColor(requireContext(), colorRes));
        }

        @Override
        public int getItemCount() {
            return dayEvents.size();
        }

        public final class EventViewHolder extends RecyclerView.ViewHolder {
            public final TextView dateText;
            public final TextView eventText;
            public final TextView categoryText;
            public final View colorBar;

            public EventViewHolder(@NonNull View itemView) {
                super(itemView);
                dateText = itemView.findViewById(R.id.event_date);
                eventText = itemView.findViewById(R.id.event_text);
                categoryText = itemView.findViewById(R.id.event_category);
                colorBar = itemView.findViewById(R.id.event_color_bar);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registerForActivityResult has to be called before the fragment is started, which is why
        // the launcher is created here rather than when it is needed.
        permissionLauncher = registerForActivityResult(
                new d.c_2(),
                result -> {
                    // The result maps each permission name to whether it was granted.
                    // Boolean.TRUE.equals treats a missing entry as denied.
                    boolean readGranted = Boolean.TRUE.equals(result.get("android.permission.READ_CALENDAR"));
                    boolean writeGranted = Boolean.TRUE.equals(result.get("android.permission.WRITE_CALENDAR"));
                    if (readGranted && writeGranted) {
                        syncToGoogleCalendar();
                    } else {
                        Toast.makeText(requireContext(),
                                "Calendar permission required for syncing",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.d();
    }

    /**
     * Receives the adapter position and the day number of a clicked non-blank cell.
     */
    public interface DayClickListener {
        void onDayClicked(int position, int dayNumber);
    }
}
