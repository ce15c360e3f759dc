package com.mitavan.studentcc.planning;

import android.content.Context;

import com.mitavan.studentcc.helpers.AppHelper;

public final class SnapshotObserverFunction implements h4.e_2 {
    public final SnapshotManager repository;

    public SnapshotObserverFunction(SnapshotManager repository1) { repository = repository1; }

    public final void subscribe(q4.c_2.a_2 snapshotObserver)
    {
        var repository1 = repository;
        // Every listener is registered before the first onNext, so a change in between still
        // produces a tick.
        q4.c_2.b_2 emitter = new q4.c_2.b_2<>(snapshotObserver);
        var coursesObserver = new CourseTablesObserver(new String[]{"slots", "timetable", "attendance", "attendance_records", "calendar_events", "exams"}, emitter);
        var repositoryAppContext = repository1.appContext;
        var appPrefs = AppHelper.getAppPrefs(repositoryAppContext);
        var prefsListener = new SemesterPrefsListener(
                repositoryAppContext.getSharedPreferences("academic_snapshot_scope", Context.MODE_PRIVATE), emitter);
        repository1.database.d.a(coursesObserver);
        appPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
        prefsListener.scopePreferences.registerOnSharedPreferenceChangeListener(prefsListener);
        // Holds app prefs and scope prefs, matching the two registrations above.
        var subscription = new SnapshotSubscription(repository1, coursesObserver, appPrefs, prefsListener, prefsListener.scopePreferences);
        emitter.c(subscription);
        // The initial tick lets subscribers compute at once without waiting for a change.
        emitter.onNext(1);

    }

    @Override
    public final Object apply(Object o) {
        return new r4.k_2(new L0.h_2(repository, 10), 0).h(A4.a_2.c);
    }
}
