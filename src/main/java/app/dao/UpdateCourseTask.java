package app.dao;

import java.util.concurrent.Callable;

/**
 * Binds id, code, four nullable doubles and faculty to indices 1 to 7 of
 * markMatchingAsReadStatement and runs it once. The binding order here is the parameter order, so
 * any reorder in the statement's text must be mirrored here.
 */
public final class UpdateCourseTask implements Callable {
    public final MarksDaoImpl dao;
    public final Double capacity;
    public final String code;
    public final Double credits;
    public final String faculty;
    public final int id;
    public final Double venue;
    public final Double weight;

    public UpdateCourseTask(MarksDaoImpl marksDaoImpl, int i, String str, Double d, Double d2, Double d3, Double d4, String str2) {
        this.dao = marksDaoImpl;
        this.id = i;
        this.code = str;
        this.credits = d;
        this.venue = d2;
        this.capacity = d3;
        this.weight = d4;
        this.faculty = str2;
    }

    @Override
    public final Object call() {
        final MarksDaoImpl marksDaoImpl = this.dao;
        k0.q_2 sharedStatement = marksDaoImpl.markMatchingAsReadStatement;
        k0.m_2 database = marksDaoImpl.__db;
        q0.f_2 acquire = sharedStatement.a();
        acquire.l0(1, this.id);
        String str = this.code;
        if (str == null) {
            acquire.I(2);
        } else {
            acquire.x(2, str);
        }
        Double d = this.credits;
        if (d == null) {
            acquire.I(3);
        } else {
            // A() takes the value first and the index second, the reverse of x() and l0() above.
            acquire.A(d.doubleValue(), 3);
        }
        Double d2 = this.venue;
        if (d2 == null) {
            acquire.I(4);
        } else {
            acquire.A(d2.doubleValue(), 4);
        }
        Double d3 = this.capacity;
        if (d3 == null) {
            acquire.I(5);
        } else {
            acquire.A(d3.doubleValue(), 5);
        }
        Double d4 = this.weight;
        if (d4 == null) {
            acquire.I(6);
        } else {
            acquire.A(d4.doubleValue(), 6);
        }
        String str2 = this.faculty;
        if (str2 == null) {
            acquire.I(7);
        } else {
            acquire.x(7, str2);
        }
        try {
            database.c();
            try {
                acquire.B();
                database.r();
                return null;
            } finally {
                database.g();
            }
        } finally {
            sharedStatement.d(acquire);
        }
    }
}
