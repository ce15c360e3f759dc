package app.dispatch

import android.app.Activity
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.widget.NestedScrollView
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.appcheck.AppCheckToken
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck
import com.google.firebase.firestore.auth.User
import com.google.firebase.firestore.core.ActivityScope
import com.google.firebase.firestore.core.FirestoreClient
import com.mitavan.studentcc.activities.MainActivity
import com.mitavan.studentcc.helpers.MarksCalculator
import com.mitavan.studentcc.helpers.StartupHelper
import com.mitavan.studentcc.helpers.StartupHelper.UpdateState
import com.mitavan.studentcc.interfaces.ExamsDao
import com.mitavan.studentcc.models.Course
import com.mitavan.studentcc.models.Mark
import com.mitavan.studentcc.models.MessExpense
import com.mitavan.studentcc.services.VTOPService
import fonts.FontLoader
import foreground.ForegroundTask
import futures.BaseFuture
import futures.SettableResult
import jobs.JobWrapper
import jobs.RunToken
import listenable.ListenableResult
import observers.StateObserver
import org.json.JSONArray
import parsers.AttendanceParser
import parsers.ExamParser
import screens.FragmentRunnable
import screens.MessExpenseFragment
import screens.ScrollAnchorHolder
import storage.SerialTransactionExecutor
import timeouts.TimeoutScheduler
import trackers.StateTracker
import java.util.Arrays
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs one of several deferred tasks, chosen by [kind], on [target] with [argument].
 */
class DispatchRunnable(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?
) : Runnable {
    /**
     * Shorthand for kind 5. Its parameters come in the opposite order to the primary constructor's
     * target and argument.
     */
    constructor(argument: Runnable, target: SerialTransactionExecutor) : this(5, target, argument)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (this.kind) {
            0 -> {
                val runner = target as SerialTaskQueue.Runner
                val task = argument as Runnable
                try {
                    task.run()
                } finally {
                    // The finally schedules the next task even when this one throws, so a failing
                    // task does not block later ones.
                    runner.scheduleNext()
                }
            }
            2 -> {
                FontLoader.TypefaceCallback.deliver(target as FontLoader.TypefaceCallback, argument as Typeface)
            }
            3 -> {
                val context = argument as Context
                val handler = if (Build.VERSION.SDK_INT >= 28) {
                    ProfileInstallerInitializer.b_2.a(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                // Math.max(1000, 1) is 1000, so jitter is 0 to 999 and the delay falls between
                // 5000 and 5999 ms.
                val jitter = Random().nextInt(Math.max(1000, 1))
                handler.postDelayed(ContextRunnable(context, 1), (jitter + 5000).toLong())
            }
            4 -> {
                val tables = argument as Array<String>
                val tableNames = Arrays.copyOf(tables, tables.size)
                // notifying the observers always ends in a NullPointerException
                throw NullPointerException()
            }
            5 -> {
                val command = argument as Runnable
                val executor = target as SerialTransactionExecutor
                try {
                    command.run()
                } finally {
                    // The finally schedules the next command even when this one throws, so a
                    // failing command does not block later ones.
                    executor.scheduleNext()
                }
            }
            6 -> {
                val wrapper = target as JobWrapper
                val innerFuture = argument as ListenableResult<*>
                // A cancel on the outer result is passed on to the inner one, which is allowed to
                // interrupt.
                if (wrapper.resultFuture.value is BaseFuture.CancelledState) {
                    innerFuture.cancel(true)
                }
            }
            7 -> {
                val scheduler = target as TimeoutScheduler
                val token = argument as RunToken
                scheduler.launcher.stop(token, 3)
            }
            8 -> {
                val listeners = target as List<StateObserver<Any?>>
                val tracker = argument as StateTracker<*>
                for (listener in listeners) {
                    // currentState is read once per listener, so listeners may see different
                    // values if it changes during the loop.
                    listener.onStateChanged(tracker.currentState)
                }
            }
            9 -> {
                val task = target as ForegroundTask
                val out = argument as SettableResult<Any?>
                // A cancelled task does not ask for foreground info; the output is cancelled
                // instead.
                if (task.future.value !is BaseFuture.CancelledState) {
                    out.setFuture(task.worker.requestForegroundInfo())
                } else {
                    out.cancel(true)
                }
            }
            10 -> {
                val worker = target as ConstraintTrackingWorker
                val innerFuture = argument as ListenableResult<*>
                // The flag check and the result update happen under one lock.
                synchronized(worker.j) {
                    if (worker.k) {
                        worker.l.set(androidx.work.d_2.a_2.b_2())
                    } else {
                        worker.l.setFuture(innerFuture)
                    }
                }
            }
            11 -> {
                val job: JobService = target as JobInfoSchedulerService
                val params = argument as JobParameters
                // Passing false tells the system not to reschedule this job.
                job.jobFinished(params, false)
            }
            12 -> {
                DefaultFirebaseAppCheck.a(target as DefaultFirebaseAppCheck, argument as AppCheckToken)
            }
            13 -> {
                DefaultFirebaseAppCheck.g(target as DefaultFirebaseAppCheck, argument as TaskCompletionSource<*>)
            }
            14 -> {
                ActivityScope.a(target as androidx.fragment.app.n_2, argument as Runnable)
            }
            15 -> {
                ActivityScope.b(target as Activity, argument as Runnable)
            }
            16 -> {
                FirestoreClient.s(target as FirestoreClient, argument as TaskCompletionSource<*>)
            }
            17 -> {
                FirestoreClient.t(target as FirestoreClient, argument as User)
            }
            18 -> {
                FirestoreClient.q(target as FirestoreClient, argument as List<*>)
            }
            19 -> {
                val activity = this.target as MainActivity
                val bundle = this.argument as android.os.Bundle
                // This uses the measured height, so the value is zero if the view has not been
                // measured yet.
                bundle.putInt("bottomNavigationHeight", activity.bottomNavigation.getMeasuredHeight())
                activity.getSupportFragmentManager().Q(bundle, "customInsets")
            }
            20 -> {
                val holder = this.target as ScrollAnchorHolder
                val nestedScrollView = this.argument as androidx.core.widget.NestedScrollView
                val top = holder.anchorView.getTop()
                // Both values are offsets from the current scroll. With an anchor top of 800 and a
                // scrollY of 300, the vertical offset is 500, and the horizontal one undoes any
                // sideways scroll.
                nestedScrollView.n(0 - nestedScrollView.getScrollX(), top - nestedScrollView.getScrollY(), false)
            }
            21 -> {
                val fragment = this.target as MessExpenseFragment
                val messExpense = this.argument as com.mitavan.studentcc.models.MessExpense
                fragment.database.messExpenseDao().insert(messExpense).await()
                // The refresh is posted only after the insert completes, and nothing is posted
                // without an attached activity.
                fragment.activity?.runOnUiThread(FragmentRunnable(fragment, 1))
            }
            22 -> {
                val state = target as UpdateState
                val message = argument as String
                val listener = StartupHelper.listener.get()
                // With no listener set, the update is dropped.
                if (listener != null) {
                    listener.onUpdate(state, message)
                }
            }
            // kind 23 has no work left, but must not reach the default branch
            23 -> Unit
            24 -> {
                val service = this.target as VTOPService
                val grades = this.argument as JSONArray
                val marksDao = service.database.marksDao()
                for (i in 0 until grades.length()) {
                    val entry = grades.optJSONObject(i)
                    // Entries that are not objects come back null and are skipped.
                    if (entry != null) {
                        // The trim predicate strips spaces and control characters from both ends.
                        val courseCode = entry.optString("course_code", "").trim { it <= ' ' }
                        val grade = entry.optString("grade", "").trim { it <= ' ' }
                        // An empty code, an empty grade, or the text "null" in any case skips the
                        // entry.
                        if (courseCode.isNotEmpty() && grade.isNotEmpty() && !"null".equals(grade, ignoreCase = true)) {
                            marksDao.updateCumulativeGrade(courseCode, grade).blockingAwait()
                        }
                    }
                }
            }
            25 -> {
                val dao = target as ExamsDao
                val parsed = argument as ExamParser.Result
                // The delete is awaited before the insert starts, so it cannot remove the new
                // exams.
                dao.deleteAll().await()
                dao.insertAll(parsed.exams).await()
            }
            26 -> {
                val service = target as VTOPService
                val settled = argument as AtomicBoolean
                // Only the first caller to flip the flag runs the fallback, so a timeout racing a
                // normal completion cannot fetch twice.
                if (settled.compareAndSet(false, true)) {
                    Log.w("VTOPService", "Attendance WebView AJAX timed out; falling back to fast HTTP")
                    service.fetchAttendanceFallback(service.prefs.getString("last_csrf", ""), service.currentSemester())
                }
            }
            27 -> {
                val request = target as AttendanceParser.CourseRequest
                val completion = argument as Runnable
                Log.w("VTOPService", "Detailed attendance request timed out for " + request.courseId)
                // The completion still runs after a timeout, so the step that follows is not held
                // up.
                completion.run()
            }
            else -> {
                // Every kind not listed above, 1 included, runs this branch.
                val service = this.target as VTOPService
                val map = this.argument as Map<*, *>
                // This is read before the class id updates below, so it is the snapshot from
                // before them; refreshedCourses is read after them.
                val storedCourses = service.database.coursesDao().getCourses().blockingGet() as List<Course>
                val allCourses = ArrayList<Course>()
                allCourses.addAll(service.theoryCourses.values)
                allCourses.addAll(service.labCourses.values)
                allCourses.addAll(service.otherCourses.values)
                for (course in allCourses) {
                    val vtopClassId = course.vtopClassId
                    // Courses with a null or blank class id are left unchanged in the database.
                    if (vtopClassId != null && vtopClassId.trim { it <= ' ' }.isNotEmpty()) {
                        service.database.coursesDao().updateVtopClassId(
                            course.id,
                            course.vtopClassId,
                            service.semesterCode,
                            course.courseSystem
                        ).blockingAwait()
                    }
                }
                // With an empty map, stored marks are not touched at all.
                if (map.isNotEmpty()) {
                    val marksDao = service.database.marksDao()
                    val refreshedCourses = service.database.coursesDao().getCourses().blockingGet() as List<Course>
                    val mergeMarks = MarksCalculator.mergeMarks(map.values as Collection<Mark>, marksDao.getMarks().blockingGet() as Collection<Mark>, refreshedCourses, storedCourses)
                    // An empty merge result leaves stored marks in place instead of replacing them
                    // with nothing.
                    if (mergeMarks.isNotEmpty()) {
                        // Keys follow list order: the first merged mark gets 0, the next gets 1,
                        // and LinkedHashMap keeps that order.
                        val indexedMarks = LinkedHashMap<Int, Mark>()
                        for (index in mergeMarks.indices) {
                            indexedMarks[index] = mergeMarks[index]
                        }
                        marksDao.deleteMarks().blockingAwait()
                        marksDao.insertMarks(ArrayList(indexedMarks.values)).blockingAwait()
                        marksDao.deleteCumulativeMarks().blockingAwait()
                        marksDao.insertCumulativeMarks(MarksCalculator.computeCumulativeMarks(refreshedCourses, mergeMarks)).blockingAwait()
                    }
                }
            }
        }
    }
}
