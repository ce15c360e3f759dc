package app.dao;

import com.mitavan.studentcc.models.CalendarEvent;

public final class CalendarEventInsertAdapter extends k0.d_2 {
    public CalendarEventInsertAdapter(k0.m_2 db, int i) {
        super(db, i);
    }

    @Override
    public final String c() {
        // nullif stores an id of 0 as NULL. OR ABORT makes the statement fail on a constraint
        // conflict.
        return "INSERT OR ABORT INTO `calendar_events` (`id`,`month`,`date`,`text`,`type`,`color`,`category`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
    }

    @Override
    public final void e(q0.f_2 binder, Object o) {
        CalendarEvent value = (CalendarEvent) o;
        binder.l0(1, value.id);
        if (value.month == null) {
            binder.I(2);
        } else {
            binder.x(2, value.month);
        }
        // date is bound with no null check, unlike the string fields around it.
        binder.l0(3, value.date);
        if (value.text == null) {
            binder.I(4);
        } else {
            binder.x(4, value.text);
        }
        if (value.type == null) {
            binder.I(5);
        } else {
            binder.x(5, value.type);
        }
        if (value.color == null) {
            binder.I(6);
        } else {
            binder.x(6, value.color);
        }
        if (value.category == null) {
            binder.I(7);
        } else {
            binder.x(7, value.category);
        }
    }
}
