/*
 * A seven-day enum numbered 1 (MONDAY) to 7 (SUNDAY) from its ordinal, which also answers field
 * and query calls through the l_2 and m_2 interfaces. Of the a_2 fields it reports only
 * DAY_OF_WEEK as supported, and k and g return the 1 to 7 number for it. Other a_2 fields make g
 * throw, and fields of other types are handed to the field itself. The cached values array a backs
 * both of() and the wrapping shift l().
 */
package j$.time;

import j$.time.format.DateTimeFormatterBuilder;
import j$.time.format.TextStyle;
import j$.time.temporal.ChronoUnit;
import j$.time.temporal.Temporal;

import java.util.Locale;

public enum DayOfWeek implements j$.time.temporal.l_2, j$.time.temporal.m_2 {
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY;
    
    public static DayOfWeek of(int i) {
        // The range is checked before indexing: of(3) gives a[2], WEDNESDAY, while 0 or 8 throw.
        if (i < 1 || i > 7) {
            throw new c_2("Invalid value for DayOfWeek: " + i);
        }
        return a[i - 1];
    }
    
    public int getValue() {
        return ordinal() + 1;
    }
    
    public String getDisplayName(TextStyle style, Locale locale) {
        DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();
        builder.k(j$.time.temporal.a_2.DAY_OF_WEEK, style);
        return builder.toFormatter(locale).a(this);
    }
    
    @Override // j$.time.temporal.m_2
    public final Temporal e(Temporal temporal) {
        // Passes the 1 to 7 number together with DAY_OF_WEEK to temporal.b.
        return temporal.b((long) getValue(), j$.time.temporal.a_2.DAY_OF_WEEK);
    }
    
    @Override // j$.time.temporal.l_2
    public final Object d(j$.time.temporal.s_2 query) {
        if (query == j$.time.temporal.r_2.e()) {
            return ChronoUnit.DAYS;
        }
        return j$.time.temporal.l_2.super.d(query);
    }
    
    @Override // j$.time.temporal.l_2
    public final j$.time.temporal.v_2 j(j$.time.temporal.p_2 field) {
        if (field == j$.time.temporal.a_2.DAY_OF_WEEK) {
            return field.G();
        }
        return j$.time.temporal.l_2.super.j(field);
    }
    
    @Override // j$.time.temporal.l_2
    public final int k(j$.time.temporal.p_2 field) {
        if (field == j$.time.temporal.a_2.DAY_OF_WEEK) {
            return getValue();
        }
        return j$.time.temporal.l_2.super.k(field);
    }
    
    @Override // j$.time.temporal.l_2
    public final long g(j$.time.temporal.p_2 field) {
        if (field == j$.time.temporal.a_2.DAY_OF_WEEK) {
            return (long) getValue();
        }
        if (field instanceof j$.time.temporal.a_2) {
            throw new j$.time.temporal.u_2(d_2.a("Unsupported field: ", field));
        }
        return field.t(this);
    }
    
    @Override // j$.time.temporal.l_2
    public final boolean f(j$.time.temporal.p_2 field) {
        if (field instanceof j$.time.temporal.a_2) {
            return field == j$.time.temporal.a_2.DAY_OF_WEEK;
        }
        // A null field counts as unsupported rather than raising an error.
        return field != null && field.b0(this);
    }
    
    // Shifts this day by the given number of days, wrapping around the week.
    public final DayOfWeek l(long days) {
        // Java's % keeps the sign of its left operand, so adding 7 keeps the sum nonnegative:
        // SUNDAY.l(-8) gives -1 + 7 + 6 = 12, and 12 % 7 = 5, which is SATURDAY.
        int index = ((int) (days % 7L) + 7 + ordinal()) % 7;
        return a[index];
    }
    
    private static final DayOfWeek[] a;
    
    static {
        // values() returns a new array on every call, so one copy is kept here for of() and l().
        a = DayOfWeek.values();
    }
}
