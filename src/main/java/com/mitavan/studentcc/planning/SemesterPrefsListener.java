/*
 * Pushes a refresh signal whenever a preference that defines the current account or semester
 * changes.
 */
package com.mitavan.studentcc.planning;

import android.content.SharedPreferences;

import java.util.Arrays;

public final class SemesterPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final SharedPreferences scopePreferences;
    public final io.reactivex.rxjava3.core.ObservableEmitter emitter;

    public SemesterPrefsListener(SharedPreferences scopePreferences1, io.reactivex.rxjava3.core.ObservableEmitter emitter1) { scopePreferences = scopePreferences1; emitter = emitter1; }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key in the scope preferences counts; in other preferences only the listed account
        // and semester keys do. A null key, which Android passes when preferences are cleared,
        // always counts.
        if (sharedPreferences == scopePreferences || key == null ||
                Arrays.asList(
                        "verified_username", "username", "semester", "semestersMapJson", "semesterID", "semesterSubId", "last_vtop_semester_owner", "last_vtop_semester_id", "isVTOPSignedIn"
                ).contains(key)) {
            var emitter1 = emitter;
            if (!emitter1.isDisposed()) emitter1.onNext(1);
        }
    }
}
