package com.mitavan.studentcc.planning;

import android.content.SharedPreferences;

/**
 * The fields keep strong references, since SharedPreferences holds its listeners only weakly.
 */
public final class SnapshotSubscription implements h4.c_2 { public final SnapshotManager repository;

    public final k0.f_2.c_2 courses;
    public final SharedPreferences preferences;
    public final SharedPreferences.OnSharedPreferenceChangeListener listener;
    public final SharedPreferences scopePreferences;

    /**
     * Despite the parameter names, preferences receives the app prefs and scopePreferences the
     * snapshot-scope prefs.
     */
    public SnapshotSubscription(
            SnapshotManager repositoryOfSnapshots,
            CourseTablesObserver observerOfCourseUpdates,
            SharedPreferences activitySharedPreferences,
            SemesterPrefsListener preferenceChangeListenerr,
            SharedPreferences appSharedPreferences
    ) {
        repository = repositoryOfSnapshots;
        courses = observerOfCourseUpdates;
        preferences = activitySharedPreferences;
        listener = preferenceChangeListenerr;
        scopePreferences = appSharedPreferences;
    }

    @Override
    public final void cancel() {
        // Undoes all three registrations from subscribe. The same listener was added to both
        // preferences files.
        repository.database.d.c(courses); preferences.unregisterOnSharedPreferenceChangeListener(listener); scopePreferences.unregisterOnSharedPreferenceChangeListener(listener); }
}
