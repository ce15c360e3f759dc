/*
 * Wraps the static SessionMonitor.parseMonth as a Function, casting each input to String, so a
 * non-String input throws ClassCastException.
 */
package app.calendar;

import java.util.function.Function;

public final class ValueMapper implements Function {
    public final SessionMonitor fragment;

    public ValueMapper(SessionMonitor calendarFragment) {
        this.fragment = calendarFragment;
    }

    @Override // java.util.function.Function
    public final Object apply(Object value) {
        String month = (String) value;
        int noFlags = SessionMonitor.NO_FLAGS;
        return SessionMonitor.parseMonth(month);
    }
}
