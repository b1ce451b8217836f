/*
 * Answers a breadcrumb-handler registration only with a debug log line under the
 * FirebaseCrashlytics tag, when that tag is loggable at level 3; the receiver is not kept.
 */
package app.crashreport;

import android.util.Log;

public class BreadcrumbLogger implements BreadcrumbHandler {

    @Override
    public void registerBreadcrumbHandler(BreadcrumbReceiver breadcrumbsReceiver) {
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Could not register handler for breadcrumbs events.", null);
        }
    }
}
