/*
 * Builds one plan result on the IO thread. It loads the scope's schedule overrides into a schedule
 * calculator, reads attendance thresholds, and keeps the sessions in the date range. It then
 * annotates the selected sessions and pairs them with the stored plans. reload creates it with
 * every input already read from saved state and runs it through Single.fromCallable.
 */
package com.mitavan.studentcc.planning

import java.time.LocalDate
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.Callable

class PlanLoader(
        val viewModel: PlanViewModel,
        val scope: SnapshotManager.ScopeKey,
        val course: CourseData?,
        val from: LocalDate,
        val to: LocalDate,
        val componentKey: String,
        val mode: String,
        selectedIds: HashSet<String>,
        val baseline: String,
    ) : Callable<Any> {
        val selectedIds: Set<String> = selectedIds

        override fun call(): Any {
            val model = viewModel
            // Legacy overrides for this scope must be migrated before loadOverrides reads them.
            model.overrideRepository.migrateLegacyOverrides(model.getApplication(), scope)
            val calendar =
                ScheduleCalculator(
                        course,
                        model.overrideRepository.loadOverrides(scope),
                    )
            val preferences = model.settings.preferences
            // Threshold keys are prefixed with the scope hash, so each account and semester keeps
            // its own course and buffer percentages.
            val prefix = scope.scopeHash()
            val thresholds =
                try {
                    val coursePercent = java.lang.Double.parseDouble(preferences.getString(prefix + "_course", "75"))
                    val bufferPercent = java.lang.Double.parseDouble(preferences.getString(prefix + "_buffer", "85"))
                    AttendanceThresholds(coursePercent, bufferPercent)
                } catch (e: Exception) {
                    AttendanceThresholds(75.0, 85.0)
                }
            val scheduled = ArrayList<ScheduleCalculator.ScheduledClass>()
            val selected = ArrayList<ScheduleCalculator.ScheduledClass>()
            val selectionMode = mode
            val chosenIds = selectedIds
            for (session in calendar.classesBetween(from, to, true)) {
                // An empty component key keeps sessions of every course. Otherwise only sessions
                // whose course name equals the key are kept.
                if (componentKey.isNotEmpty() && componentKey != session.courseName) continue
                scheduled.add(session)
                // In Dates mode every kept session is selected. In other modes only sessions whose
                // key is in the saved sessions list are selected.
                if (selectionMode == "Dates" || chosenIds.contains(session.key)) selected.add(session)
            }
            val ids = HashSet<String>()
            for (session in selected) ids.add(session.key)
            if (selectionMode == "Classes") for (id in chosenIds) ids.contains(id)
            val loadedPlans = model.planRepository.loadPlans(scope)
            // Only the selected sessions are annotated, measured against the baseline string from
            // saved state.
            AttendanceMath.annotateSessions(
                    course,
                    calendar,
                    thresholds,
                    selected,
                    baseline,
                )
            // Both lists are wrapped read-only before the result is handed to the main thread.
            return PlanViewModel.PlanResult(
                    course,
                    calendar,
                    Collections.unmodifiableList(scheduled),
                    Collections.unmodifiableList(selected),
                    loadedPlans,
                )
        }
    }
