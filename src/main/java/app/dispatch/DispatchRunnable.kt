package app.dispatch

import android.os.Bundle
import android.util.Log
import androidx.core.widget.NestedScrollView
import app.screens.CalendarFragment
import app.screens.ExpenseTask
import app.screens.MessTrackerFragment
import app.sync.ExamScheduleParser
import app.sync.VtopHtmlParser
import com.mitavan.studentcc.activities.MainActivity
import com.mitavan.studentcc.helpers.MarksCalculator
import com.mitavan.studentcc.helpers.StartupHelper
import com.mitavan.studentcc.helpers.StartupHelper.UpdateState
import com.mitavan.studentcc.interfaces.ExamsDao
import com.mitavan.studentcc.models.Course
import com.mitavan.studentcc.models.Mark
import com.mitavan.studentcc.models.MessExpense
import com.mitavan.studentcc.services.VTOPService
import org.json.JSONArray
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs one of several deferred tasks, chosen by [kind], on [target] with [argument].
 */
class DispatchRunnable(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?
) : Runnable {
    // the shorthand constructor for kind 5 (Room's transaction executor) went with that kind

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (this.kind) {
            // kind 0: WorkManager (SerialExecutor) internals merged here by R8; the served library runs its own copy
            // kind 2: androidx.core (ResourcesCompat font callback) internals merged here by R8; the served library runs its own copy
            // kind 3: androidx.profileinstaller internals merged here by R8; the served library runs its own copy
            // kind 4: Room (invalidation tracker) internals merged here by R8; the served library runs its own copy
            // kind 5: Room (TransactionExecutor) internals merged here by R8; the served library runs its own copy
            // kind 6: WorkManager internals merged here by R8; the served library runs its own copy
            // kind 7: WorkManager internals merged here by R8; the served library runs its own copy
            // kind 8: WorkManager (ConstraintTracker) internals merged here by R8; the served library runs its own copy
            // kind 9: WorkManager (WorkForegroundRunnable) internals merged here by R8; the served library runs its own copy
            // kind 10: WorkManager (ConstraintTrackingWorker) internals merged here by R8; the served library runs its own copy
            // kind 11: Google datatransport (JobInfoSchedulerService) internals merged here by R8; that library is not part of this build
            // kind 12: Firebase App Check internals merged here by R8; that library is not part of this build
            // kind 13: Firebase App Check internals merged here by R8; that library is not part of this build
            // kind 14: Firebase Firestore (ActivityScope) internals merged here by R8; that library is not part of this build
            // kind 15: Firebase Firestore (ActivityScope) internals merged here by R8; that library is not part of this build
            // kind 16: Firebase Firestore (FirestoreClient) internals merged here by R8; that library is not part of this build
            // kind 17: Firebase Firestore (FirestoreClient) internals merged here by R8; that library is not part of this build
            // kind 18: Firebase Firestore (FirestoreClient) internals merged here by R8; that library is not part of this build
            19 -> {
                val activity = this.target as MainActivity
                val bundle = this.argument as android.os.Bundle
                // This uses the measured height, so the value is zero if the view has not been
                // measured yet.
                bundle.putInt("bottomNavigationHeight", activity.bottomBar.getMeasuredHeight())
                activity.getSupportFragmentManager().setFragmentResult("customInsets", bundle)
            }
            20 -> {
                val holder = this.target as CalendarFragment
                val nestedScrollView = this.argument as androidx.core.widget.NestedScrollView
                val top = holder.eventsTitle.getTop()
                // Both values are offsets from the current scroll. With an anchor top of 800 and a
                // scrollY of 300, the vertical offset is 500, and the horizontal one undoes any
                // sideways scroll.
                nestedScrollView.smoothScrollBy(0 - nestedScrollView.getScrollX(), top - nestedScrollView.getScrollY())
            }
            21 -> {
                val fragment = this.target as MessTrackerFragment
                val messExpense = this.argument as com.mitavan.studentcc.models.MessExpense
                fragment.database.messExpenseDao().insert(messExpense).blockingAwait()
                // The refresh is posted only after the insert completes, and nothing is posted
                // without an attached activity.
                fragment.activity?.runOnUiThread(ExpenseTask(fragment, 1))
            }
            22 -> {
                val state = target as UpdateState
                val message = argument as String
                val listener = StartupHelper.listenerRef.get()
                // With no listener set, the update is dropped.
                if (listener != null) {
                    listener.onUpdateStateChanged(state, message)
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
                val parsed = argument as ExamScheduleParser.ParseResult
                // The delete is awaited before the insert starts, so it cannot remove the new
                // exams.
                dao.deleteAll().blockingAwait()
                dao.insert(parsed.exams).blockingAwait()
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
                val request = target as VtopHtmlParser.CourseEntry
                val completion = argument as Runnable
                Log.w("VTOPService", "Detailed attendance request timed out for " + request.courseCode)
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
