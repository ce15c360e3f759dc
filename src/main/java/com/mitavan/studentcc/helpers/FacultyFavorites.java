/*
 * Builds identity keys for faculty entries and reads the saved set of favorite keys stored under
 * "faculty_favorites" in the app preferences. Keys prefer the employee id and fall back to the
 * name, both trimmed and upper-cased, so the loaded set can be checked against favoriteKey of any
 * entry.
 */
package com.mitavan.studentcc.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.mitavan.studentcc.models.Faculty;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class FacultyFavorites {

    private static final String KEY_FACULTY_FAVORITES = "faculty_favorites";

    /**
     * A null or empty id falls back to the name. The "ID:" and "NAME:" prefixes keep an id and a
     * name with the same text from colliding.
     */
    public static String favoriteKey(Faculty item) {
        String trimmedId = item.getEmpId();
        if (!TextUtils.isEmpty(trimmedId)) {
            return "ID:" + trimmedId.trim().toUpperCase(Locale.US);
        }
        return "NAME:" + item.getEmpName().trim().toUpperCase(Locale.US);
    }

    /**
     * Returns a new HashSet copy, so callers can add or remove keys without touching the set held
     * by the preferences. A missing key yields an empty set.
     */
    public static HashSet loadFavorites(Context context) {
        Set set = AppHelper.getAppPrefs(context.getApplicationContext()).getStringSet(KEY_FACULTY_FAVORITES, Collections.emptySet());
        return set == null ? new HashSet() : new HashSet(set);
    }
}
