/*
 * Does its work once, in a static initializer: sets zero to 0, builds a stack trace element under
 * a "_COROUTINE." prefix, and derives two class-name strings, each from getCanonicalName, with any
 * Throwable turned into a value by Failures.createFailure.
 */
package app.internal;

import app.checks.NullChecker;
import app.continuation.ReflectionNames;
import app.coroutine.StackBoundary;
import app.failure.Failures;

public final class FetchKey {
    public static final int zero;

    // Builds the artificial boundary frame and resolves the class names used when recovering stack traces.
    static {
        zero = 0;
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        // Frame 0 of a fresh exception is this initializer, so the element takes this file's name
        // and line number.
        new StackTraceElement("_COROUTINE.".concat(StackBoundary.class.getSimpleName()), "_", stackTrace[0].getFileName(), stackTrace[0].getLineNumber());

        Object s;
        try {
            s = ReflectionNames.class.getCanonicalName();
        } catch (Throwable e) {
            s = Failures.createFailure(e);
        }
        String baseContinuationName = (String) (NullChecker.check(s) != null ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl" : s);

        Object s2;
        try {
            s2 = FetchKey.class.getCanonicalName();
        } catch (Throwable e) {
            s2 = Failures.createFailure(e);
        }
        String stackTraceRecoveryName = (String) (NullChecker.check(s2) != null ? "kotlinx.coroutines.internal.StackTraceRecoveryKt" : s2);
    }
}
