/*
 * Logs a throwable at error level under the udege tag, using its message or "null" when there is
 * none, then records it in Crashlytics.
 */
package logging;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Logs a caught exception and records it in the crash reports.
 */
public class Logger {
    public static void logError(Throwable throwable) {
        Log.e("udege", String.valueOf(throwable.getMessage()), throwable);
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
