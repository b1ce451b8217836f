/*
 * Holds attempt count, timeout and retry flag for a server task's loop.
 */
package app.config;

/**
 * How a server task connects: how many attempts it makes and each one's timeout. A task keeps
 * trying while attempts are left and the last one failed before an answer came.
 */
public class ConnectionConfig {
    public int attempts = 3;
    public int timeout = 15000;
    /** Cleared once an answer is read; only a failed attempt leaves it set. */
    public boolean needsRetry = true;

    public boolean hasNextAttempt() {
        // Post-decrement: from 3 the calls return true, true, true, then false (0 > 0), giving
        // three attempts; a cleared needsRetry stops it without touching attempts.
        return needsRetry && attempts-- > 0;
    }

    public int getTimeout() {
        return timeout;
    }
}
