package com.mitavan.studentcc.planning

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.time.LocalDate
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

open class PlanViewModel(application: Application, val savedState: SavedStateHandle) :
    AndroidViewModel(application) {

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
     * Set in onCleared(). Callbacks and reload check it so no work starts after teardown.
     */
    var disposed = false
    var currentCourse: CourseData? = null
    var pendingDisposable: Disposable? = null
    val uiState = MutableLiveData<PlanResult>()
    val errorMessage = MutableLiveData<String>()
    val disposables = CompositeDisposable()
    /**
     * Each reload takes a new generation, which the result consumer compares, along with the scope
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
    // Any change to plans, policy or overrides recalculates the shown plan.
    val prefChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> reload() }

    init {
        // Changes in any of these three files notify prefChangeListener. The files are kept so
        // onCleared() can unregister the listener.
        for (name in arrayOf("attendance_local_plans", "attendance_planning_policy", "dated_schedule_overrides")) {
            val p = application.getSharedPreferences(name, Context.MODE_PRIVATE)
            p.registerOnSharedPreferenceChangeListener(prefChangeListener)
            prefListeners.add(p)
        }
        val store = selectionStore
        val initialLoad = Observable.create(SnapshotObserverFunction(store))
        val scheduler = Schedulers.computation()
        // The first tick passes at once; a burst of later database or preference ticks is
        // collapsed into one.
        val initialSource = initialLoad.publish { shared ->
            Observable.merge(shared.take(1), shared.skip(1).debounce(300L, TimeUnit.MILLISECONDS, scheduler))
        }
        // Fires first after 30 seconds, then every 30 seconds.
        val periodicSource = Observable.interval(30L, 30L, TimeUnit.SECONDS, scheduler).map { tick -> tick }
        val updates = store.relay
        // snapshot triggers: the initial load, store updates and a 30-second interval
        val triggers = Observable.merge(initialSource, updates, periodicSource)
        val loaded = triggers.switchMapSingle(SnapshotObserverFunction(store))
        // The backoff is reset on every snapshot, and the error notice is posted before the retry
        // operator sees the failure.
        val withReset = loaded.doOnNext(PlanCallback(this, 0))
        val withErrorNotice = withReset.doOnError(PlanCallback(this, 1))
        // Errors resubscribe through kind 2 with the backoff delay. Results are delivered on the
        // scheduler reload uses as mainThread.
        val source = withErrorNotice.retryWhen(PlanCallback(this, 2)).observeOn(AndroidSchedulers.mainThread())
        val observer = source.subscribe(PlanCallback(this, 3), PlanCallback(this, 4))
        // Kept in disposables so onCleared() ends the snapshot stream.
        disposables.add(observer)
    }

    final override fun onCleared() {
        // The flag is set first, so callbacks arriving while subscriptions are torn down return
        // early.
        disposed = true
        disposables.dispose()
        pendingDisposable?.dispose()
        for (p in prefListeners) p.unregisterOnSharedPreferenceChangeListener(prefChangeListener)
    }

    fun reload() {
        // Nothing is computed until a snapshot has been accepted.
        if (disposed || currentCourse == null) return
        val generation = requestCounter.incrementAndGet()
        val c = currentCourse
        val scope =
            if (c == null) {
                SnapshotManager.currentScope(getApplication())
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
        val storedSessions: ArrayList<String>? = savedState.get("sessions")
        val selections = HashSet<String>(storedSessions ?: Collections.emptyList())
        // Any calculation still running is cancelled before a new one starts.
        pendingDisposable?.dispose()
        val loader = PlanLoader(this, scope, c, from, to, componentKey, mode, selections, baseline)
        // The calculation runs on the IO scheduler. Its result is observed on mainThread.
        val calculation = Single.fromCallable(loader).subscribeOn(Schedulers.io())
        val mainThread = AndroidSchedulers.mainThread()
        val observed = calculation.observeOn(mainThread)
        // A result is shown only while it is the latest request for the current scope.
        val observer = observed.subscribe({ result ->
            if (disposed || generation != requestCounter.get()) return@subscribe
            val current = currentCourse
            if (current != null && SnapshotManager.ScopeKey(current.account, current.semester).scopeHash() != scope.scopeHash()) return@subscribe
            uiState.setValue(result as PlanResult)
        }, PlanCallback(this, 6))
        pendingDisposable = observer
    }

    /**
     * Returns the fallback when the key is missing or its stored value is null.
     */
    fun readState(key: String, fallback: String): String {
        val value: String? = savedState.get(key)
        return value ?: fallback
    }
}
