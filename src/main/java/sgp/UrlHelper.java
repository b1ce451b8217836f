/*
 * Prefixes a path with one fixed host, giving the address each task requests.
 */
package sgp;

/**
 * Addresses on the university's system (SIIAU).
 */
public class UrlHelper {
    public static final String BASE = "http://siiauescolar.ixtavel.udg.mx";

    public static String buildUrl(String path) {
        return BASE + path;
    }
}
