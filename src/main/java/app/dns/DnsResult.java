/*
 * Carries the outcome of one DnsResolver probe.
 */
package app.dns;

/**
 * Whether the probed address answered.
 */
public class DnsResult {
    public boolean reachable;
}
