package app.error;

import com.google.android.gms.common.internal.n_2;

/**
 * Checked exception that carries a numeric code alongside its message.
 */
public final class CodedException extends Exception {
    public final int code;

    public CodedException(String message, int code) {
        super(message);
        n_2.f("Provided message must not be empty.", message);
        this.code = code;
    }

    public CodedException(String message, Exception cause) {
        super(message, cause);
        n_2.f("Provided message must not be empty.", message);
        // A wrapped cause always gets code 13; this constructor cannot set another code.
        this.code = 13;
    }
}
