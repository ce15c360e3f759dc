/*
 * Exception that pairs a non-empty message with an integer code, which callers read from the
 * public code field.
 */
package app.error;

import com.google.android.gms.common.internal.Preconditions;

public final class CodedException extends Exception {
    public final int code;

    public CodedException(String message, int code) {
        super(message);
        // An empty message makes the constructor throw instead of returning an exception.
        Preconditions.checkNotEmpty(message, "Provided message must not be empty.");
        this.code = code;
    }

    public CodedException(String message, Exception cause) {
        super(message, cause);
        Preconditions.checkNotEmpty(message, "Provided message must not be empty.");
        // Wrapping a cause always yields code 13, whatever the cause's own code is.
        this.code = 13;
    }
}
