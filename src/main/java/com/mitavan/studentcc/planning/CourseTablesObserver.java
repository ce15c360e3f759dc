package com.mitavan.studentcc.planning;

import java.util.Set;

public final class CourseTablesObserver extends k0.f_2.c_2 {public final e4.m_2 emitter;

   public CourseTablesObserver(String[] arrayOfTables1, e4.m_2 emitter1) { super("courses", arrayOfTables1); emitter = emitter1; }

    @Override
    public final void a(Set<String> set) {
        var emitter1 = emitter;
        if (!emitter1.a()) emitter1.onNext(1);

    }
}
