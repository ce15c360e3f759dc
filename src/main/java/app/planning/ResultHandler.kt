/*
 * Implements an RxJava Consumer whose behavior depends on kind: kind 1 applies a PlanResult to a
 * PlanViewModel, and any other kind logs a Throwable and moves a VTOPService on to its next step.
 * The secondary constructor always sets kind to 1.
 */
package app.planning

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.mitavan.studentcc.planning.PlanViewModel
import com.mitavan.studentcc.planning.SnapshotManager
import com.mitavan.studentcc.services.VTOPService

class ResultHandler(
    val target: Any,
    val index: Int,
    val kind: Int,
    val payload: Any,
) : io.reactivex.rxjava3.functions.Consumer<Any> {

    /**
     * The index is later compared with requestCounter, so it should be the counter value read when
     * the request began.
     */
    constructor(target: PlanViewModel, index: Int, payload: SnapshotManager.ScopeKey) : this(target, index, 1, payload)

    override fun accept(o: Any) {
        when (kind) {
            1 -> {
                val p = target as PlanViewModel
                val scope = payload as SnapshotManager.ScopeKey
                val result = o as PlanViewModel.PlanResult
                // Apply only if no newer request was started and the scope is still the current one
                if (index == p.requestCounter.get()) {
                    val app = p.getApplication<Application>()
                    val current = SnapshotManager.currentScope(app)
                    // Both account and semester must match, so switching either one discards the
                    // result.
                    if (scope.account == current.account && scope.semester == current.semester) {
                        p.uiState.setValue(result)
                        // Clears any earlier error once a fresh result is shown.
                        p.errorMessage.setValue(null)
                    }
                }
            }
            else -> {
                val service = target as VTOPService
                val list = payload as List<*>
                Log.e("VTOPService", "Error saving calendar events", o as Throwable)
                // Posting to the main looper runs nextStep on the main thread from any calling
                // thread, and index + 1 continues past the failed step with the same list.
                Handler(Looper.getMainLooper()).post { service.nextStep(index + 1, list) }
            }
        }
    }
}
