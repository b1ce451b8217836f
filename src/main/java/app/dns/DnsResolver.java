/*
 * Checks whether a probe address answers within a timeout, to tell a dead server from a lost
 * connection. The property override lets another address be probed without changing host.
 */
package app.dns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Probes whether an address (a public name server) answers, to tell a server failure from a
 * missing internet connection. The system property udege.dns.probe, when set, is probed instead
 * of host.
 */
public class DnsResolver {
    public String host;
    public int timeout = 4000;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public DnsResult resolve() throws UnknownHostException {
        DnsResult result = new DnsResult();
        // Name lookup failures escape as UnknownHostException; only the reachability check below
        // is caught.
        InetAddress address = InetAddress.getByName(System.getProperty("udege.dns.probe", host));
        try {
            result.reachable = address.isReachable(timeout);
        } catch (IOException e) {
            result.reachable = false;
        }
        return result;
    }
}
