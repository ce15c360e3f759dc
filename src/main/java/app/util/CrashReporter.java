package app.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The crash reporter the Application sets up at start; AppUtils holds the same field in the
 * build it came from.
 */
public final class CrashReporter {
    public static FirebaseCrashlytics crashlytics;
}
