package com.mitavan.studentcc.planning

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.z_2
import calendar.GpaPreferenceListener
import callbacks.PlanResultConsumer
import com.mitavan.studentcc.helpers.HelperFunction
import app.listeners.DispatchListener
import java.time.LocalDate
import java.util.Collections
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import q4.v_2

open class PlanViewModel(application: Application, val savedState: z_2) :
    androidx.lifecycle.a_2(application) {

    class PlanResult(
        val course: CourseData?,
        val calendar: ScheduleCalculator,
        val sessions: List<ScheduleCalculator.ScheduledClass>,
        val selectedSessions: List<ScheduleCalculator.ScheduledClass>,
        plans: ArrayList<PlanRepository.Plan>
    ) {
        val plans: List<PlanRepository.Plan> = plans
    }

    /**
     * Set in b(). Callbacks and reload check it so no work starts after teardown.
     */
    var disposed = false
    var currentCourse: CourseData? = null
    var pendingDisposable: f4.c_2? = null
    val uiState = androidx.lifecycle.s_2<PlanResult>()
    val errorMessage = androidx.lifecycle.s_2<String>()
    val disposables = f4.b_2(0)
    /**
     * Each reload takes a new generation, which PlanResultConsumer receives along with the scope
     * of that request.
     */
    val requestCounter = AtomicInteger()
    /**
     * Counts consecutive load failures for the retry backoff. It is reset to zero whenever a
     * snapshot arrives.
     */
    val retryCount = AtomicInteger()
    val prefListeners: ArrayList<SharedPreferences> = ArrayList()

    val selectionStore = SnapshotManager(application)
    val planRepository = PlanRepository(application)
    val settings = SettingsStore(application)
    val overrideRepository = ScheduleOverrideRepository(application)
    val prefChangeListener = GpaPreferenceListener(this, 2)

    init {
        // Changes in any of these three files notify prefChangeListener. The files are kept so b()
        // can unregister the listener.
        for (name in arrayOf("attendance_local_plans", "attendance_planning_policy", "dated_schedule_overrides")) {
            val p = application.getSharedPreferences(name, 0)
            p.registerOnSharedPreferenceChangeListener(prefChangeListener)
            prefListeners.add(p)
        }
        val store = selectionStore
        val initialLoad = q4.c_2(CourseDataLoader(store))
        val scheduler = A4.a_2.b
        val initialSource = q4.s_2(initialLoad, DispatchListener(scheduler, 11))
        val unit = TimeUnit.SECONDS
        Objects.requireNonNull(unit, "unit is null")
        Objects.requireNonNull(scheduler, "scheduler is null")
        // Fires first after 30 seconds, then every 30 seconds.
        val interval = q4.o_2(Math.max(0L, 30L), Math.max(0L, 30L), unit, scheduler)
        val periodicSource = q4.q_2(interval, HelperFunction(18))
        val updates = store.updates
        Objects.requireNonNull(updates, "source2 is null")
        // snapshot triggers: the initial load, store updates and a 30-second interval
        val triggers = e4.l_2.e(initialSource, updates, periodicSource).d(3)
        val loaded = p4.a_2(triggers, CourseDataLoader(store))
        val noOp = j4.a_2.d
        // The backoff is reset on every snapshot, and the error notice is posted before the retry
        // operator sees the failure.
        val withReset = q4.f_2(loaded, PlanCallback(this, 0), noOp)
        val withErrorNotice = q4.f_2(withReset, noOp, PlanCallback(this, 1))
        // Errors resubscribe through kind 2 with the backoff delay. Results are delivered on the
        // scheduler reload uses as mainThread.
        val source = v_2(withErrorNotice, PlanCallback(this, 2)).g(d4.a_2.a())
        val observer = l4.i_2(PlanCallback(this, 3), PlanCallback(this, 4))
        source.b(observer)
        // Kept in disposables so b() ends the snapshot stream.
        disposables.c(observer)
    }

    final override fun b() {
        // The flag is set first, so callbacks arriving while subscriptions are torn down return
        // early.
        disposed = true
        disposables.b()
        pendingDisposable?.b()
        for (p in prefListeners) p.unregisterOnSharedPreferenceChangeListener(prefChangeListener)
    }

    fun reload() {
        // Nothing is computed until a snapshot has been accepted.
        if (disposed || currentCourse == null) return
        val generation = requestCounter.incrementAndGet()
        val c = currentCourse
        val scope =
            if (c == null) {
                SnapshotManager.currentScope(d)
            } else {
                SnapshotManager.ScopeKey(c.account, c.semester)
            }
        val componentKey = readState("component_key", "")
        val mode = readState("mode", "Dates")
        val baseline = readState("baseline", "")
        val fromText = readState("from", LocalDate.now(CourseData.ZONE).toString())
        val from =
            try {
                LocalDate.parse(fromText)
            } catch (e: Exception) {
                LocalDate.now(CourseData.ZONE)
            }
        val startText = readState("from", LocalDate.now(CourseData.ZONE).toString())
        val start =
            try {
                LocalDate.parse(startText)
            } catch (e: Exception) {
                LocalDate.now(CourseData.ZONE)
            }
        // The default end is six days after start, a seven-day window including start.
        val toText = readState("to", start.plusDays(6L).toString())
        val to =
            try {
                LocalDate.parse(toText)
            } catch (e: Exception) {
                // An unparsable end date falls back to today, not to start plus six days.
                LocalDate.now(CourseData.ZONE)
            }
        val storedSessions: ArrayList<String>? = savedState.b("sessions")
        val selections = HashSet<String>(storedSessions ?: Collections.emptyList())
        // Any calculation still running is cancelled before a new one starts.
        pendingDisposable?.b()
        val loader = PlanLoader(this, scope, c, from, to, componentKey, mode, selections, baseline)
        // The calculation runs on A4.a_2.c. Its result is observed on mainThread.
        val calculation = r4.k_2(loader, 0).h(A4.a_2.c)
        val mainThread = d4.a_2.a()
        val observed = r4.m_2(calculation, mainThread)
        val observer = l4.f_2(PlanResultConsumer(this, generation, scope), PlanCallback(this, 6))
        observed.c(observer)
        pendingDisposable = observer
    }

    /**
     * Returns the fallback when the key is missing or its stored value is null.
     */
    fun readState(key: String, fallback: String): String {
        val value: String? = savedState.b(key)
        return value ?: fallback
    }
}
