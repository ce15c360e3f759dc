package com.mitavan.studentcc.planning;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The attendance-planning policy: per scope, the course threshold under
 * "&lt;scope hash&gt;_course" and the buffer threshold under "&lt;scope hash&gt;_buffer", both as
 * text percentages. PlanViewModel listens to this file and recalculates on every change.
 */
public final class SettingsStore {
    public final SharedPreferences preferences;

    public SettingsStore(Context context) {
        preferences = context.getSharedPreferences("attendance_planning_policy", Context.MODE_PRIVATE);
    }
}
