package com.mitavan.studentcc.planning;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Each scope's plans live as one string under that scope's hash in a private preferences file.
 */
public final class PlanRepository {

    public static final class Plan {
        @E2.b_2("id") public String id;
        @E2.b_2("account") public String account;
        @E2.b_2("semester") public String semester;
        @E2.b_2("componentKey") public String componentKey;
        @E2.b_2("from") public String from;
        @E2.b_2("to") public String to;
        @E2.b_2("mode") public String mode;
        @E2.b_2("baseline") public String baseline;
        @E2.b_2("label") public String label;
        @E2.b_2("cancelled") public boolean cancelled;
        @E2.b_2("savedAt") public long savedAt;
        @E2.b_2("sessionIds") public List<String> sessionIds = new ArrayList<>();
    }public final SharedPreferences preferences; public final D2.h_2 gson = new D2.h_2();

    public PlanRepository(Context context) { preferences = context.getSharedPreferences("attendance_local_plans", Context.MODE_PRIVATE); }

    /**
     * Plans kept by loadPlans always have a non-null id, so a null id argument simply removes
     * nothing.
     */
    public final synchronized void removePlan(SnapshotManager.ScopeKey scope, String id) {
        var plans = loadPlans(scope);
        plans.removeIf(plan -> plan.id.equals(id));
        savePlans(scope, plans);
    }

    public final synchronized ArrayList<Plan> loadPlans(SnapshotManager.ScopeKey scope) {
        try {
            Plan[] loaded = (Plan[]) gson.b(Plan[].class, preferences.getString(scope.scopeHash(), "[]"));
            var plans = new ArrayList<Plan>();
            // Entries for another account or semester are dropped, and so are entries with no id,
            // from or to.
            if (loaded != null) for (var plan : loaded)
                if (plan != null && scope.account.equals(plan.account) && scope.semester.equals(plan.semester)
                        && plan.id != null && plan.from != null && plan.to != null) {
                    if (plan.sessionIds == null) plan.sessionIds = new ArrayList<>();
                    plans.add(plan);
                }
            // Oldest save first.
            plans.sort(Comparator.comparingLong(plan -> plan.savedAt));
            return plans;
        } catch (Exception e) { return new ArrayList<>(); }
    }

    public final void savePlans(SnapshotManager.ScopeKey scope, ArrayList<Plan> plans) {
        // commit() writes synchronously, so a false result can be turned into an exception here.
        if (!preferences.edit().putString(scope.scopeHash(), gson.g(plans)).commit()) throw new IllegalStateException("Plan could not be saved");
    }
}
