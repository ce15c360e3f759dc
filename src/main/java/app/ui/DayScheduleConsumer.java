/*
 * Receives the schedule loaded for one weekday page and picks the adapter that page's RecyclerView
 * shows. A date with its own classes lists them directly. With none, the page shows either a
 * message card offering the usual weekday timetable or, once the user has expanded the day, that
 * timetable under a summary card. The expanded flag lives in the shared
 * DayTimetableAdapter.expandedDays array, written here, by RevealRegularClassesAction and by the
 * Hide callback. Each change reaches the screen through notifyItemChanged, which rebinds the page
 * and runs this consumer again.
 */
package app.ui;

import android.content.Context;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavan.studentcc.models.Timetable;
import com.mitavan.studentcc.planning.DayScheduleBuilder.DaySchedule;

import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;
import tk.fenrenix.vtopchennai.R;

/**
 * One instance is created per page binding; its fields capture the page position and the past,
 * today or upcoming status computed at bind time.
 */
public final class DayScheduleConsumer implements Consumer<Object> {
    public final DayTimetableAdapter dayAdapter;
    public final RecyclerView recyclerView;
    public final int dayIndex;
    public final int dateStatus;

    public DayScheduleConsumer(DayTimetableAdapter dayAdapter, RecyclerView recyclerView, int dayIndex, int dateStatus) {
        this.dayAdapter = dayAdapter;
        this.recyclerView = recyclerView;
        this.dayIndex = dayIndex;
        this.dateStatus = dateStatus;
    }

    @Override
    public final void accept(Object o) {
        // The single built in DayTimetableAdapter.onBindViewHolder must emit a DaySchedule;
        // anything else fails this cast.
        DaySchedule daySchedule = (DaySchedule) o;
        DayTimetableAdapter tkAdapter = this.dayAdapter;
        RecyclerView rv = this.recyclerView;
        Context context = rv.getContext();

        List<Timetable.AllData> specificScheduled = daySchedule.scheduledClasses;
        int dayId = this.dayIndex;
        RecyclerView.Adapter<?> newAdapter;

        if (!specificScheduled.isEmpty()) {
            // A date with its own classes clears the expanded flag, so if the date later has none
            // the page starts again from the collapsed message card.
            tkAdapter.expandedDays[dayId] = false;
            int status = this.dateStatus;
            TimetableAdapter baseAdapter = new TimetableAdapter(status, specificScheduled);
            
            // An override is any class with simulatedMissedUnits above zero and a non-null
            // simulatedAttendancePercentage; one such class is enough to put the note row above
            // the list. Example: three classes, only one with 2 missed units and a percentage,
            // gives note plus list.
            boolean hasOverride = false;
            for (Timetable.AllData allData : specificScheduled) {
                if (allData.simulatedMissedUnits > 0 && allData.simulatedAttendancePercentage != null) {
                    hasOverride = true;
                    break;
                }
            }
            
            if (hasOverride) {
                newAdapter = new ConcatAdapter(new DayTimetableAdapter.OverrideNoteAdapter(), baseAdapter);
            } else {
                newAdapter = baseAdapter;
            }
            rv.setAdapter(newAdapter);
        } else {
            String dayName;
            int i = dayId;
            // Indices 0 to 6 map into DAY_NAMES; any other index falls back to the generic phrase.
            if (i >= 0 && i < 7) {
                dayName = DayTimetableAdapter.DAY_NAMES[i];
            } else {
                dayName = "this day";
            }
            
            List<Timetable.AllData> regularClasses = daySchedule.weekdayClasses;
            if (!regularClasses.isEmpty()) {
                // Expanded: summary card, optional override note, then the regular classes,
                // combined in one ConcatAdapter; returning here skips the setAdapter at the end of
                // the method.
                if (tkAdapter.expandedDays[dayId]) {
                    boolean nonInstructional = daySchedule.nonInstructional;
                    String prefix = nonInstructional ? "Holiday \u00b7 Showing regular " : "No classes today \u00b7 Showing regular ";
                    String text = prefix + dayName + " classes";
                    DayTimetableAdapter.ShowMessageAdapter summaryAdapter = new DayTimetableAdapter.ShowMessageAdapter(text, () -> {
                        // Hide collapses the day again and rebinds its page.
                        tkAdapter.expandedDays[dayId] = false;
                        tkAdapter.notifyItemChanged(dayId);
                    });
                    // The regular list gets status 3, the value onBindViewHolder assigns to
                    // upcoming dates, instead of this page's dateStatus.
                    TimetableAdapter timetableAdapter = new TimetableAdapter(3, regularClasses);
                    
                    boolean hasOverride2 = false;
                    for (Timetable.AllData allData : regularClasses) {
                        if (allData.simulatedMissedUnits > 0 && allData.simulatedAttendancePercentage != null) {
                            hasOverride2 = true;
                            break;
                        }
                    }
                    
                    if (hasOverride2) {
                        newAdapter = new ConcatAdapter(summaryAdapter, new DayTimetableAdapter.OverrideNoteAdapter(), timetableAdapter);
                    } else {
                        newAdapter = new ConcatAdapter(summaryAdapter, timetableAdapter);
                    }
                    rv.setAdapter(newAdapter);
                    return;
                }
                
                // Collapsed: a holiday and a plain empty date differ only in title and message
                // wording; both offer the same reveal action.
                boolean nonInstructional2 = daySchedule.nonInstructional;
                String title = nonInstructional2 ? "Holiday — No classes" : context.getString(R.string.no_classes);
                String message = nonInstructional2 
                    ? dayName + " is marked as a holiday on your calendar. Tap below to inspect your usual " + dayName + " timetable."
                    : "No classes scheduled on this date. Tap below to inspect your usual " + dayName + " timetable.";
                
                newAdapter = new ScheduleMessageItem(title, message, new RevealRegularClassesAction(tkAdapter, dayId, dayName));
            } else {
                // With neither dated nor regular classes there is nothing to reveal, so only the
                // no-classes text is shown.
                String emptyMessage = context.getString(R.string.no_classes);
                newAdapter = new ScheduleMessageItem(6, emptyMessage);
            }
            rv.setAdapter(newAdapter);
        }
    }
}
