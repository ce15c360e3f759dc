/*
 * Undoes the registrations made when a snapshot stream is subscribed: cancel removes the Room
 * table observer and unregisters the one listener from both preference files.
 */
package com.mitavan.studentcc.planning;

import android.content.SharedPreferences;

import androidx.room.InvalidationTracker;

import io.reactivex.rxjava3.functions.Cancellable;

public final class SnapshotSubscription implements Cancellable { public final SnapshotManager repository;

    public final InvalidationTracker.Observer courses;
    /**
     * Despite the constructor parameter names, preferences receives the app preferences and
     * scopePreferences the academic snapshot scope file.
     */
    public final SharedPreferences preferences;
    /**
     * SharedPreferences holds listeners only weakly, so this field keeps the listener reachable
     * while the stream is live.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener listener;
    public final SharedPreferences scopePreferences;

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
        repository.database.getInvalidationTracker().removeObserver(courses); preferences.unregisterOnSharedPreferenceChangeListener(listener); scopePreferences.unregisterOnSharedPreferenceChangeListener(listener); }
}
