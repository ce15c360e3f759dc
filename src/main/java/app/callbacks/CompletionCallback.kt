/*
 * Forwards the outcome of a PendingValue to a completer when invoked with a throwable or null: a
 * CancellationException cancels the completer's target, any other throwable fails it, and null
 * reads the completed value and sets it. In each branch d is set to true first, and a, b and c are
 * cleared only when the target accepts the outcome.
 */
package app.callbacks

import androidx.concurrent.futures.b_2
import deferred.PendingValue
import java.util.concurrent.CancellationException

class CompletionCallback(
    @JvmField val completer: b_2<Any>,
    @JvmField val source: PendingValue<Any>
) : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        val completer = this.completer
        val future = this.source

        if (throwable != null) {
            val handled = throwable is CancellationException
            if (handled) {
                completer.d = true
                val bridge = completer.b
                // If b is already null or the target rejects the cancel, a, b and c stay as they
                // were.
                if (bridge != null && bridge.b.cancel(true)) {
                    completer.a = null
                    completer.b = null
                    completer.c = null
                }
            } else {
                completer.d = true
                val bridge = completer.b
                if (bridge != null && bridge.b.setException(throwable)) {
                    completer.a = null
                    completer.b = null
                    completer.c = null
                }
            }
        } else {
            // Reached only when the throwable is null.
            val value = future.completedValue()
            completer.d = true
            val bridge = completer.b
            if (bridge != null && bridge.b.set(value)) {
                completer.a = null
                completer.b = null
                completer.c = null
            }
        }
    }
}
