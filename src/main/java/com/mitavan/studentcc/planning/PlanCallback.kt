/*
 * Serves as every callback of the plan view model's reactive pipelines, with kind choosing the
 * role. Kind 0 resets the retry count on each snapshot, kinds 1 and 4 report snapshot errors, and
 * kinds 2 and 5 build the retry delay. Kind 3 applies a snapshot, and any other kind reports a
 * failed plan calculation. Kind 3 is the only one that replaces the current course and reloads.
 */
package com.mitavan.studentcc.planning

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

class PlanCallback(
        val viewModel: PlanViewModel,
        val kind: Int,
    ) : Consumer<Any>, Function<Any, ObservableSource<*>> {
        override fun accept(o: Any) {
            when (kind) {
                0 -> { // a snapshot arrived: reset the retry backoff
                    val c = o as CourseData
                    // Resetting after each good snapshot makes the next failure start the backoff
                    // again at one second.
                    viewModel.retryCount.set(0)
                }
                // postValue is used because this runs before observeOn(mainThread), on the
                // stream's own thread.
                1 -> { val err = o as Throwable; viewModel.errorMessage.postValue("Academic data could not be loaded. Retrying.") }
                3 -> {
                    val c = o as CourseData
                    if (viewModel.disposed) return
                    val account = CourseData.normalize(c.account).uppercase(Locale.ROOT)
                    val semester = CourseData.normalize(c.semester)
                    val scope = SnapshotManager.currentScope(viewModel.getApplication())
                    // A snapshot for an account or semester other than the current scope is
                    // dropped. Accounts are compared uppercased, so a difference in case still
                    // matches.
                    if (account != scope.account || semester != scope.semester) return
                    val prev = viewModel.currentCourse
                    // if the account or semester changed, clear the editing state
                    if (prev != null) {
                        val oldAcc = CourseData.normalize(prev.account).uppercase(Locale.ROOT)
                        val oldSem = CourseData.normalize(prev.semester)
                        if (account != oldAcc || semester != oldSem) {
                            val savedState = viewModel.savedState
                            savedState.set("edit_id", null)
                            savedState.set("baseline", null)
                            savedState.set("component_key", "")
                            savedState.set("sessions", ArrayList<String>())
                        }
                    }
                    // This is set before reload, which returns early while currentCourse is null
                    // and builds its scope from it.
                    viewModel.currentCourse = c
                    viewModel.reload()
                }
                // setValue works here because the error subscriber runs after
                // observeOn(mainThread).
                4 -> { val err = o as Throwable; viewModel.errorMessage.setValue("Academic data could not be loaded. Try syncing VTOP.") }
                else -> { val err = o as Throwable; viewModel.errorMessage.setValue(err.message ?: "The plan could not be calculated.") }
            }
        }

        override fun apply(o: Any): ObservableSource<*> {
            return when (kind) {
                2 -> {
                    val errors = o as Observable<*>
                    val delayFunction = PlanCallback(viewModel, 5)
                    // Each upstream error is mapped, in order, to a timer from kind 5, and
                    // retryWhen resubscribes when that timer emits.
                    errors.concatMap(delayFunction, 2)
                }
                else -> {
                    val err = o as Throwable
                    val increment = CappedIncrementOperator()
                    // exponential backoff in seconds, capped at 30
                    val delay =
                        Math.min(
                            30L,
                            1L shl Math.min(5, Math.max(0, viewModel.retryCount.updateAndGet(increment) - 1)),
                        )
                    Observable.timer(delay, TimeUnit.SECONDS, Schedulers.computation())
                }
            }
        }
    }
