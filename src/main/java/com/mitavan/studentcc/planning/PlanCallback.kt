package com.mitavan.studentcc.planning

import e4.l_2
import h4.d_2
import h4.e_2
import java.util.ArrayList
import java.util.Locale
import java.util.Objects
import java.util.concurrent.TimeUnit
import app.rx.fuseable.g_2
import q4.A_2
import q4.w_2

/**
 * One class serves as several stream callbacks, chosen by kind. accept handles kinds 0, 1, 3, 4
 * and any other kind as a plan error. apply handles kind 2 and, for every other kind, the retry
 * delay.
 */
class PlanCallback(
        val viewModel: PlanViewModel,
        val kind: Int,
    ) : d_2<Any?>, e_2<Any?, Any?> {
        override fun accept(o: Any?) {
            when (kind) {
                0 -> { // a snapshot arrived: reset the retry backoff
                    val c = o as CourseData
                    viewModel.retryCount.set(0)
                }
                1 -> { val err = o as Throwable; viewModel.errorMessage.j("Academic data could not be loaded. Retrying.") }
                3 -> {
                    val c = o as CourseData
                    if (viewModel.disposed) return
                    // Account is compared uppercased after normalizing, semester only normalized,
                    // so account casing alone never counts as a change.
                    val account = CourseData.normalize(c.account).uppercase(Locale.ROOT)
                    val semester = CourseData.normalize(c.semester)
                    val scope = SnapshotManager.currentScope(viewModel.d)
                    // Snapshots whose account or semester differ from the currently selected scope
                    // are dropped, so a late result for an earlier selection never replaces the
                    // shown course.
                    if (account != scope.account || semester != scope.semester) return
                    val prev = viewModel.currentCourse
                    // if the account or semester changed, clear the editing state
                    if (prev != null) {
                        val oldAcc = CourseData.normalize(prev.account).uppercase(Locale.ROOT)
                        val oldSem = CourseData.normalize(prev.semester)
                        if (account != oldAcc || semester != oldSem) {
                            val savedState = viewModel.savedState
                            savedState.c(null, "edit_id")
                            savedState.c(null, "baseline")
                            // Component and sessions are reset to empty values rather than null,
                            // so reload falls back to all courses and no selected sessions.
                            savedState.c("", "component_key")
                            savedState.c(ArrayList<String>(), "sessions")
                        }
                    }
                    // This must be set before reload, which returns early while currentCourse is
                    // null and takes the scope from it.
                    viewModel.currentCourse = c
                    viewModel.reload()
                }
                4 -> { val err = o as Throwable; viewModel.errorMessage.i("Academic data could not be loaded. Try syncing VTOP.") }
                else -> { val err = o as Throwable; viewModel.errorMessage.i(err.message ?: "The plan could not be calculated.") }
            }
        }

        override fun apply(o: Any?): Any? {
            return when (kind) {
                2 -> {
                    val errors = o as l_2<*>
                    // Kind 5 turns each error into the delay before the next retry.
                    val delayFunction = PlanCallback(viewModel, 5)
                    P1.a_2.Z(2, "bufferSize")
                    if (errors is g_2<*>) {
                        val value = errors.get()
                        if (value == null) q4.i_2.a else w_2.b_2(delayFunction, value)
                    } else {
                        q4.b_2(errors, delayFunction, 2, w4.b_2.IMMEDIATE)
                    }
                }
                else -> {
                    val err = o as Throwable
                    // The delay for failure n is 2^min(5, n-1) seconds, giving 1, 2, 4, 8 and 16
                    // seconds. From the sixth failure the shift gives 32 seconds and the cap makes
                    // it 30.
                    val increment = RetryCountIncrement()
                    // exponential backoff in seconds, capped at 30
                    val delay =
                        Math.min(
                            30L,
                            1L shl Math.min(5, Math.max(0, viewModel.retryCount.updateAndGet(increment) - 1)),
                        )
                    val unit = TimeUnit.SECONDS
                    val scheduler = A4.a_2.b
                    Objects.requireNonNull(unit, "unit is null")
                    Objects.requireNonNull(scheduler, "scheduler is null")
                    A_2(Math.max(delay, 0L), unit, scheduler)
                }
            }
        }
    }
