/*
 * Decides whether requests may use the university session, from a static flag and the default
 * cookie store.
 */
package app.network;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;

/**
 * The session with the university's system. It is open while the process-wide cookie store holds
 * the session cookie (its name contains SIIAUUDG), and available to the requests that wait on it
 * once a sign-in has opened it (ConnectionGateRunner).
 */
public class ConnectionGate {
    /**
     * Static and volatile, so every gate and thread sees the same flag as soon as it is written.
     */
    public static volatile boolean opened;

    public boolean isAvailable() {
        // Both must hold: the flag set after a sign-in and the cookie still present; a lost cookie
        // makes requests wait again.
        return opened && isOpen();
    }

    public boolean isOpen() {
        return getCookie() != null;
    }

    public HttpCookie getCookie() {
        // If no CookieManager is installed as the default handler, there is no store to read and
        // the session counts as closed.
        if (CookieHandler.getDefault() instanceof CookieManager) {
            for (HttpCookie cookie : ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies()) {
                // A substring match, so any cookie whose name contains the marker counts, and the
                // first one found is returned.
                if (cookie.getName().contains("SIIAUUDG")) {
                    return cookie;
                }
            }
        }
        return null;
    }
}
