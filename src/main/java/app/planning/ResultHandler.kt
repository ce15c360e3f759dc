package app.planning

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.callbacks.ResultConsumer
import app.records.ResultRecord
import app.sync.SyncGuard
import app.vtop.SemesterSyncTask
import com.mitavan.studentcc.planning.PlanViewModel
import com.mitavan.studentcc.planning.SnapshotManager
import com.mitavan.studentcc.services.VTOPService

class ResultHandler(
    val target: Any,
    val index: Int,
    val kind: Int,
    val payload: Any,
) : SyncGuard.ResultTask, ResultConsumer {

    /**
     * Fixes kind to 1, so accept takes the plan-result branch.
     */
    constructor(target: PlanViewModel, index: Int, payload: SnapshotManager.ScopeKey) : this(target, index, 1, payload)

    override fun run(): Any? {
        // Throws ClassCastException unless target is a ResultCache and payload a ResultRecord.
        val cache = target as ResultCache
        val record = payload as ResultRecord
        // Stored at index + 1, so index 0 lands at position 1.
        cache.writer.store(record, index + 1)
        return null
    }

    override fun accept(o: Any?) {
        when (kind) {
            1 -> {
                val p = target as PlanViewModel
                val scope = payload as SnapshotManager.ScopeKey
                val result = o as PlanViewModel.PlanResult
                // Apply only if no newer request was started and the scope is still the current one
                if (index == p.requestCounter.get()) {
                    val app = p.getApplication<Application>()
                    val current = SnapshotManager.currentScope(app)
                    // Both keys must match, so a result for a scope the user switched away from
                    // mid-request is dropped without an update.
                    if (scope.primaryKey == current.primaryKey && scope.secondaryKey == current.secondaryKey) {
                        p.uiState.setValue(result)
                        p.errorMessage.setValue(null)
                    }
                }
            }
            else -> {
                val service = target as VTOPService
                val list = payload as List<*>
                Log.e("VTOPService", "Error saving calendar events", o as Throwable)
                // The follow-up task is posted to the main looper instead of running on the
                // calling thread.
                Handler(Looper.getMainLooper()).post(SemesterSyncTask(service, list, index, 1))
            }
        }
    }
}
