// Stand-in for Firebase Crashlytics: sends nothing; recorded exceptions are only kept in memory.
package com.google.firebase.crashlytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> recorded = new CopyOnWriteArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        // Stores null too; the library ignores a null with a warning.
        recorded.add(throwable);
    }

    /** Test hook: the exceptions recorded so far (a test may clear it). */
    public List<Throwable> getRecordedExceptionsForTest() {
        return recorded;
    }
}
