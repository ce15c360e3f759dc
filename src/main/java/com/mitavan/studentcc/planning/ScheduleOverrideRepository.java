package com.mitavan.studentcc.planning;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.mitavan.studentcc.helpers.AppHelper;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public final class ScheduleOverrideRepository {

    public final SharedPreferences preferences;
    public final Gson gson = new Gson();

    public ScheduleOverrideRepository(Context context) { preferences = context.getSharedPreferences("dated_schedule_overrides", Context.MODE_PRIVATE); }


    public static class Saved {
        /**
         * Keys are LocalDate.toString() dates. Values run from -1 to 6, where -1 is what legacy
         * holiday flags become.
         */
        @SerializedName("days") Map<String, Integer> days = new HashMap<>();
        @SerializedName("end") String end;

        private Saved() {}
    }

    // Date of the given day index (0 = Sunday) in the current week.
    public static LocalDate dateForWeekday(int one) { var d = LocalDate.now(CourseData.ZONE);return d.minusDays(d.getDayOfWeek().getValue() % 7).plusDays(one); }

    /**
     * The legacy week key of the calendar's week, "YEAR-W<week>", where YEAR is the year of the
     * week's first day, so the days of a week that spans New Year share one key.
     */
    public static String weekKey(Calendar day) {
        Calendar weekStart = (Calendar) day.clone();
        weekStart.add(Calendar.DAY_OF_MONTH,
                -((weekStart.get(Calendar.DAY_OF_WEEK) - weekStart.getFirstDayOfWeek() + 7) % 7));
        return weekStart.get(Calendar.YEAR) + "-W" + weekStart.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Runs only when the legacy week key matches the current week (weekKey, Kolkata calendar), and
     * at most once per scope per week. dateForWeekday counts from Sunday: on a Wednesday
     * getValue() is 3, so it steps back 3 days; on a Sunday 7 % 7 = 0.
     */
    public final void migrateLegacyOverrides(Context context, SnapshotManager.ScopeKey scope) {
        var old = AppHelper.getAppPrefs(context);
        var week = weekKey(Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata")));
        if (!week.equals(old.getString("week_override_key", ""))) return;
        String migrated = scope.scopeHash() + "_migrated_" + week;
        if (preferences.getBoolean(migrated, false)) return;
        // A holiday flag wins over a working override for the same day. Overrides outside 0..6 are
        // skipped.
        for (int day = 0; day < 7; day++)
            if (old.getBoolean("holiday_" + day, false)) saveDay(scope, dateForWeekday(day), -1);
            else {
                int override = old.getInt("working_override_" + day, -1);
                if (override >= 0 && override <= 6) saveDay(scope, dateForWeekday(day), override);
            }
        preferences.edit().putBoolean(migrated, true).apply();
    }

    public final ScheduleCalculator.ScheduleOverrides loadOverrides(SnapshotManager.ScopeKey scope) {
        var saved = readSaved(scope);
        var overrides = new ScheduleCalculator.ScheduleOverrides();
        // An out-of-range value, a bad date key or a null value (unboxing throws inside the try)
        // skips just that entry.
        if (saved.days != null) saved.days.forEach((date, day) -> {
            try {
                if (day >= -1 && day <= 6) overrides.overrideByDate.put(LocalDate.parse(date), day);
            }
            catch (Exception ignored) {
            }});
        try {
            // An unparseable end date leaves endDate unset.
            if (saved.end != null) overrides.endDate = LocalDate.parse(saved.end);
        } catch (Exception ignored) {
        }
        return overrides;
    }

    public final Saved readSaved(SnapshotManager.ScopeKey scope) {
        try {
            // A missing key parses "{}", and a null or failed parse gives an empty Saved.
            var saved = (Saved) gson.fromJson(preferences.getString(scope.scopeHash(), "{}"), Saved.class);
            return saved == null ? new Saved() : saved;
        }
        catch (Exception e) { return new Saved(); }
    }

    /**
     * A null day removes that date's override. apply() persists asynchronously.
     */
    public final void saveDay(SnapshotManager.ScopeKey scope, LocalDate date, Integer day) {
        if (day != null && (day < -1 || day > 6))
            throw new IllegalArgumentException("Invalid weekday");
        var saved = readSaved(scope);
        if (saved.days == null) saved.days = new HashMap<>();
        if (day == null) saved.days.remove(date.toString());
        else saved.days.put(date.toString(), day);
        preferences.edit().putString(scope.scopeHash(), gson.toJson(saved)).apply();
    }
}
