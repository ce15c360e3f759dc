/*
 * Stores saved plans as a JSON array in private shared preferences, with one key per
 * account-and-semester scope hash. loadPlans parses and filters that array; remove loads, filters
 * and writes the whole list back while holding the instance lock.
 */
package com.mitavan.studentcc.planning;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class PlanRepository {

    /**
     * Gson maps each field to the JSON key named in its annotation.
     */
    public static final class Plan {
        @SerializedName("id") public String id;
        @SerializedName("account") public String account;
        @SerializedName("semester") public String semester;
        @SerializedName("componentKey") public String componentKey;
        @SerializedName("from") public String from;
        @SerializedName("to") public String to;
        @SerializedName("mode") public String mode;
        @SerializedName("baseline") public String baseline;
        @SerializedName("label") public String label;
        @SerializedName("cancelled") public boolean cancelled;
        @SerializedName("savedAt") public long savedAt;
        @SerializedName("sessionIds") public List<String> sessionIds = new ArrayList<>();
    }public final SharedPreferences preferences; public final Gson gson = new Gson();

    public PlanRepository(Context context) { preferences = context.getSharedPreferences("attendance_local_plans", Context.MODE_PRIVATE); }

    public final synchronized void remove(SnapshotManager.ScopeKey scope, String id) {
        var plans = loadPlans(scope);
        // plan.id is never null here, since loadPlans drops plans without one; an unknown id
        // removes nothing, yet the list is still written back.
        plans.removeIf(plan -> plan.id.equals(id));
        savePlans(scope, plans);
    }

    public final synchronized ArrayList<Plan> loadPlans(SnapshotManager.ScopeKey scope) {
        try {
            Plan[] loaded = (Plan[]) gson.fromJson(preferences.getString(scope.scopeHash(), "[]"), Plan[].class);
            var plans = new ArrayList<Plan>();
            // Keeps only plans for this scope that have an id, from and to; entries dropped here
            // are also gone from storage after the next save of this scope.
            if (loaded != null) for (var plan : loaded)
                if (plan != null && scope.account.equals(plan.account) && scope.semester.equals(plan.semester)
                        && plan.id != null && plan.from != null && plan.to != null) {
                    if (plan.sessionIds == null) plan.sessionIds = new ArrayList<>();
                    plans.add(plan);
                }
            // Oldest savedAt first; a plan stored without savedAt reads as 0 and sorts to the
            // front.
            plans.sort(Comparator.comparingLong(plan -> plan.savedAt));
            return plans;
        } catch (Exception e) { return new ArrayList<>(); }
    }

    public final void savePlans(SnapshotManager.ScopeKey scope, ArrayList<Plan> plans) {
        // commit writes synchronously and returns false on failure, which becomes an
        // IllegalStateException so a lost save is not silent.
        if (!preferences.edit().putString(scope.scopeHash(), gson.toJson(plans)).commit()) throw new IllegalStateException("Plan could not be saved");
    }
}
