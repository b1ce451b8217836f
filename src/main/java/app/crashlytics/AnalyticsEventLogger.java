/*
 * Publishes an event under the "clx" origin through the connector's delegate, then blocks the
 * calling thread for up to 500 ms until onAnalyticsEvent sees an "_ae" event and releases the
 * latch. The latch is the state the two methods share: logEvent creates it before publishing and
 * sets it to null afterwards, and onAnalyticsEvent reads it once and ignores events while it is
 * null.
 */
package app.crashlytics;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.AnalyticsPublisher;

import logging.AppLogger;

import reporting.AnalyticsConnector;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Logs events to Firebase Analytics with the "clx" origin and waits briefly for the
 * app exception callback from the Analytics listener.
 */
public class AnalyticsEventLogger implements EventLogger, AnalyticsListener {
    public final AnalyticsConnector analytics;

    public CountDownLatch appExceptionLatch;
    /**
     * Serializes logEvent calls so each call owns its own latch; onAnalyticsEvent does not take
     * this lock.
     */
    public final Object lock = new Object();

    public AnalyticsEventLogger(@NonNull AnalyticsConnector analytics, @SuppressWarnings("SameParameterValue") int timeout, @NonNull TimeUnit unit) {
        this.analytics = analytics;
    }

    @Override
    public void logEvent(@NonNull String event, @Nullable Bundle params) {
        synchronized (lock) {
            AppLogger.instance.debug("Logging event " + event + " to Firebase Analytics with params " + params);
            // Created before publish so that a callback arriving during or right after publish
            // still finds a latch to count down.
            appExceptionLatch = new CountDownLatch(1);
            ((AnalyticsPublisher) analytics.delegate).publish("clx", event, params);

            // block for at most 500ms to wait for the callback
            AppLogger.instance.debug("Awaiting app exception callback from Analytics...");
            try {
                if (appExceptionLatch.await(500, TimeUnit.MILLISECONDS)) {
                    AppLogger.instance.debug("App exception callback received from Analytics listener.");
                } else {
                    AppLogger.instance.warn("Timeout exceeded while awaiting app exception callback from Analytics listener.");
                }
            } catch (InterruptedException e) {
                Log.e("FirebaseCrashlytics", "Interrupted while awaiting app exception callback from Analytics listener.", null);
            }
            // Cleared on every path, timeout and interrupt included, so "_ae" events outside a
            // logEvent call are ignored.
            appExceptionLatch = null;
        }
    }

    @Override
    public void onAnalyticsEvent(@NonNull String name, @NonNull Bundle params) {
        // Copied to a local so the null check and countDown use the same reference even if
        // logEvent clears the field in between.
        final CountDownLatch latch = this.appExceptionLatch;
        if (latch == null) return;

        if ("_ae".equals(name)) {
            latch.countDown();
        }
    }
}
