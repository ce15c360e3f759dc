/*
 * Hands out job ids by reading a stored counter and wrapping it back to zero once it leaves the
 * 0..maxId range. It runs as a Callable, so the caller picks the thread.
 */
package app.background

import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.Preference

import app.work.ConnectionPool

import java.util.concurrent.Callable

class JobIdAllocator(
    val owner: ConnectionPool,
    val maxId: Int
) : Callable<Int> {

    override fun call(): Int {
        // Throws ClassCastException if the pool's database is not a WorkDatabase.
        val db       = owner.database as WorkDatabase
        val minId = 0
        val highest = IdPreferences.nextId(db, "next_job_scheduler_id")

        // With maxId 5 and a stored 7, the counter is reset to 1 and 0 is returned.
        return if (highest in minId .. maxId) {
            highest
        } else {
            // Out of range: restart the sequence and hand out minId
            db.preferenceDao().insertPreference(
                Preference(key = "next_job_scheduler_id",
                value = (minId + 1).toLong())
            )
            minId
        }
    }
}
