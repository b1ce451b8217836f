/*
 * Appends the hour, then the minutes, to the given builder and returns the whole text. For
 * example, prefix "0", hour 7 and minutes "00" give "0700".
 */
package common;

/**
 * The schedule's helper for a time such as "0700" from the
 * builder's prefix, the hour and the minutes.
 */
public final class TimeStrings {
    public static String build(StringBuilder builder, int hour, String minutes) {
        return builder.append(hour).append(minutes).toString();
    }
}
