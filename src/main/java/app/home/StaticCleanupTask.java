/*
 * Parameterless action shared by several classes, where type picks whose static field is read:
 * EventsFragment, TimetableAlarmScheduler, TimetableNotificationReceiver, VTOPService's cache,
 * AttendanceWidget or TodayTimetableWidget. Each branch only reads that value into a local and
 * breaks, so running it changes no state held here. EventsFragmentCallbacks passes type 0 when it
 * stores scraped events.
 */
package app.home;

import android.os.Handler;

import com.mitavan.studentcc.planning.TimetableAlarmScheduler;
import com.mitavan.studentcc.receivers.TimetableNotificationReceiver;
import com.mitavan.studentcc.services.VTOPService;
import com.mitavan.studentcc.widgets.AttendanceWidget;
import com.mitavan.studentcc.widgets.TodayTimetableWidget;

import java.util.HashMap;

import h4.a_2;

public final class StaticCleanupTask implements a_2 {
    // Selects which class this task belongs to
    public final int type;

    public StaticCleanupTask(int type) {
        this.type = type;
    }

    @Override // h4.a_2
    public final void run() {
        // Types 3 to 5 read the same field, as do 6 and 7. Type 8 and every value not listed,
        // including any number below 0 or above 10, read TodayTimetableWidget.DAY_NAMES.
        switch (this.type) {
            case 0:
                int i = EventsFragment.DEFAULT_FLAG;
                break;
            case 1:
                Handler handler = TimetableAlarmScheduler.handler;
                break;
            case 2:
                int i2 = TimetableNotificationReceiver.REQUEST_CODE;
                break;
            case 3:
                HashMap hashMap = VTOPService.cache;
                break;
            case 4:
                HashMap hashMap2 = VTOPService.cache;
                break;
            case 5:
                HashMap hashMap3 = VTOPService.cache;
                break;
            case 6:
                int i3 = AttendanceWidget.DEFAULT_VALUE;
                break;
            case 7:
                int i4 = AttendanceWidget.DEFAULT_VALUE;
                break;
            case 8:
                String[] strArr = TodayTimetableWidget.DAY_NAMES;
                break;
            case 9:
                String[] strArr2 = TodayTimetableWidget.DAY_NAMES;
                break;
            case 10:
                String[] strArr3 = TodayTimetableWidget.DAY_NAMES;
                break;
            default:
                String[] strArr4 = TodayTimetableWidget.DAY_NAMES;
                break;
        }
    }
}
