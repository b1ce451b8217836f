package app.task;

/**
 * The outcome of a server task, handed to its listener.
 */
public class TaskResult {
    /**
     * 1 success; 0 page read without data (errorType says why); -1 redirected to another host;
     * -2 HTTP error (httpCode); -3 timeout; -4 connection refused; -5 unknown host; -6 other I/O
     * error; -7 no internet; -8 no network at logon; -9 a sync is pending.
     */
    public byte status;
    /** With status 0: 1 session expired, 2 surveys pending, 3 credentials rejected. */
    public byte errorType;
    /** The HTTP response code, for status -2. */
    public int httpCode;
    /** Set once an observer has shown this result. */
    public boolean handled;
    /** Logon stage for the logon screen: 1 logon failed, 2 registration finished. */
    public byte action;
}
