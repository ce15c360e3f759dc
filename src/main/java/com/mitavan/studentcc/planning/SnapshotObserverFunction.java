/*
 * Turns database and preference changes into recomputed CourseData. subscribe registers the
 * listeners and sends one signal at once, so the first state does not wait for a change; apply
 * maps each signal to a Single that runs computeState on the io scheduler.
 */
package com.mitavan.studentcc.planning;

import android.content.Context;

import com.mitavan.studentcc.helpers.AppHelper;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class SnapshotObserverFunction implements ObservableOnSubscribe<Object>, Function<Object, SingleSource<CourseData>> {
    public final SnapshotManager repository;

    public SnapshotObserverFunction(SnapshotManager repository1) { repository = repository1; }

    @Override
    public final void subscribe(ObservableEmitter<Object> snapshotObserver)
    {
        var repository1 = repository;
        // Serialized because the Room tracker and the preference callbacks can call onNext from
        // different threads.
        ObservableEmitter<Object> emitter = snapshotObserver.serialize();
        var coursesObserver = new CourseTablesObserver(new String[]{"slots", "timetable", "attendance", "attendance_records", "calendar_events", "exams"}, emitter);
        var repositoryAppContext = repository1.appContext;
        var appPrefs = AppHelper.getAppPrefs(repositoryAppContext);
        var prefsListener = new SemesterPrefsListener(
                repositoryAppContext.getSharedPreferences("academic_snapshot_scope", Context.MODE_PRIVATE), emitter);
        repository1.database.getInvalidationTracker().addObserver(coursesObserver);
        appPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
        // The same listener watches both preference files; it signals on any key of the scope file
        // but only on scope keys of the app file.
        prefsListener.scopePreferences.registerOnSharedPreferenceChangeListener(prefsListener);
        var subscription = new SnapshotSubscription(repository1, coursesObserver, appPrefs, prefsListener, prefsListener.scopePreferences);
        // Disposing the stream removes the table observer and both preference registrations.
        emitter.setCancellable(subscription);
        emitter.onNext(1);

    }

    @Override
    public final SingleSource<CourseData> apply(Object o) {
        return Single.fromCallable(repository::computeState).subscribeOn(Schedulers.io());
    }
}
