package app.calendar;

import android.content.DialogInterface;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.models.CalendarEvent;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * "Open in Google Calendar" of the permission-denied dialog (CalendarCallback): the saved events
 * are written to the .ics file (CalendarCallback 6), which is then opened (CalendarCallback 7).
 */
public final class CalendarDialogClickListener implements DialogInterface.OnClickListener {
    public final SessionMonitor fragment;
    public final int action;

    public CalendarDialogClickListener(SessionMonitor fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SessionMonitor f = fragment;
        f.disposables.add(
            (!f.pendingEvents.isEmpty()
                 ? Single.<List<CalendarEvent>>just(new ArrayList<>(f.pendingEvents))
                 : AppDatabase.getInstance(f.requireContext()).calendarEventDao().getAll())
                .subscribeOn(Schedulers.io())
                .map(new CalendarCallback(f, 6))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CalendarCallback(f, 7), new CalendarCallback(f, 8)));
    }
}
