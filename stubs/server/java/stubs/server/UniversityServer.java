/*
 * Serves imitation SIIAU and evaluation-portal pages to one local client from StudentData, over a
 * single JDK HttpServer. handle strips the Host header to its name, lower-cases the path, merges
 * query and body fields, and passes them to siiau or portal. Each of those returns a Reply
 * (status, content type, body, optional Set-Cookie), or null, which becomes a 404. Sign-in on
 * SIIAU stores the student in sessions under the pidm, and sign-in on the portal stores it in
 * portalSessions under a random token; later requests find the student again through the cookie.
 * The volatile switches are read on every request, so a test can flip them while the server runs,
 * and every page is built from one-tag lines and sent as ISO-8859-1.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the university's web system (SIIAU) and evaluation portal, for tests and the start command.
 *
 * One HTTP server on 127.0.0.1 answering both hosts the app names (the JVM maps them to loopback with
 * -Djdk.net.hosts.file). Every page is rendered from a {@link StudentData} file in the layout the app's
 * parsers read: ISO-8859-1, one tag a line. /wal/ pages need the session cookie the sign-in sets, and a
 * pidmp (any case) equal to the student's pidm; a majrp/majrP names the career by code or name.
 *
 * The formats of the pages that sgp.ReportTask and sgp.ForgotPasswordTask read are this stand-in's own:
 * <pre>
 * GET  /wal/sfpregw.inicio?pidmp=P&amp;majrp=M   registered subjects of the career's current cycle:
 *   &lt;TITLE&gt;Registro&lt;/TITLE&gt;
 *   &lt;TD&gt;&lt;FONT SIZE="3"&gt;REGISTRO PARA EL CICLO 202320&lt;/FONT&gt;&lt;/TD&gt;      ciclo = the 6 digits after "CICLO " (success)
 *   &lt;div class="error"&gt;...&lt;/div&gt;                                an NRC the last post could not take (0 or more)
 *   &lt;FORM ACTION="sfpregw.registra" METHOD="POST" name="forma"&gt;    forma_params: NAME/VALUE of each &lt;INPUT
 *   &lt;INPUT TYPE="hidden" NAME="pidmp" VALUE="1456789"&gt;              line up to the exact &lt;/FORM&gt;
 *   &lt;/FORM&gt;
 *   &lt;FORM ACTION="sfpregw.borra" METHOD="POST" name="borrar"&gt;      borrar_params: the same
 *   &lt;/FORM&gt;
 *   &lt;TR bgcolor="#e5e5e5"&gt;  (or #FFFFFF) starts a subject; then 7 lines &lt;TD&gt;x&lt;/TD&gt;: NRC, CLAVE, MATERIA,
 *                          SECCION, CREDITOS, PROFESOR, ESTATUS (REGISTRADA = active); then &lt;/TR&gt;
 *   &lt;/TABLE&gt;               ends the list (always present)
 * POST /wal/sfpregw.registra  forma_params + nrc1=..&amp;nrc2=.. (blank ones ignored) -> the same page, updated
 * POST /wal/sfpregw.borra     borrar_params + nrc=N                       -> the same page, updated
 * POST /wus/gupprincipal.olvido_nip  p_codigo_c=CODE -> a line starting &lt;div class="mensaje"&gt; (NIP sent)
 *                                    or one starting &lt;div class="error"&gt; (code not found)
 * </pre>
 * The sign-in's session cookie (SIIAUUDGSESSION) carries the student's pidm as its value, which the app keeps.
 */
public final class UniversityServer {
    /**
     * Lower-case, because handle lower-cases the Host header and drops its port before comparing
     * it with these names.
     */
    public static final String SIIAU = "siiauescolar.ixtavel.udg.mx", PORTAL = "siau4.ixtavel.udg.mx";
    /**
     * The SIIAU cookie's value is the student's pidm; the portal cookie's value is a token from
     * token().
     */
    public static final String COOKIE = "SIIAUUDGSESSION", PORTAL_COOKIE = "JSESSIONID";
    /**
     * Only the start of the expired-session script; siiau adds the redirect line and the closing
     * tags.
     */
    static final String EXPIRED = "<SCRIPT>alert(\"SESION INVALIDA O TERMINADA POR INACTIVIDAD\");";
    /**
     * Each /wal/ path with the one method it accepts. The keys are lower-case to match the
     * lower-cased path. A path missing here gets null (404) from siiau, and a wrong method gets a
     * 405 naming the expected method.
     */
    static final Map<String, String> ROUTES = Map.ofEntries(Map.entry("/wal/sgpinfo.ingreso", "GET"),
            Map.entry("/wal/sgpregi.horario", "GET"), Map.entry("/wal/sfpcoal.horario", "POST"),
            Map.entry("/wal/sgphist.boleta_dc", "POST"), Map.entry("/wal/sgphist.promedio_dc", "POST"),
            Map.entry("/wal/sfborpa.inicio", "GET"), Map.entry("/wal/sepinie.inicio", "GET"),
            Map.entry("/wal/sgpregi.agenda", "GET"), Map.entry("/wal/sfpregw.inicio", "GET"),
            Map.entry("/wal/sfpregw.registra", "POST"), Map.entry("/wal/sfpregw.borra", "POST"));

    /**
     * Students by code, in file order. The map is never changed after start, but registration
     * changes each student's "registered" rows.
     */
    private final Map<String, StudentData> students;
    /**
     * Photo paths in the data are resolved against this directory.
     */
    private final Path dataDir;
    private final HttpServer server;
    /**
     * A cached pool gives each exchange a thread when none is idle, so a request sleeping for
     * delayMillis does not hold up the others.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Concurrent maps, because exchanges run on several pool threads. sessions is keyed by pidm
     * (the SIIAU cookie value) and portalSessions by token.
     */
    private final Map<String, StudentData> sessions = new ConcurrentHashMap<>(), portalSessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * Volatile, because a test thread sets these while pool threads read them.
     */
    private volatile boolean sessionsExpired, surveysPending;
    private volatile int httpError;
    private volatile long delayMillis;
    /** Codes a NIP was sent for, in order (forgot NIP). */
    public final List<String> nipRequests = new CopyOnWriteArrayList<>();

    /**
     * The server is live as soon as the constructor returns; a backlog of 0 leaves the queue
     * length to the system default.
     */
    private UniversityServer(int port, Map<String, StudentData> students, Path dataDir) throws IOException {
        this.students = students;
        this.dataDir = dataDir;
        // Binds to loopback only, so the hosts file has to map both host names to 127.0.0.1.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A single context catches every path; host and path dispatch happen in handle.
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /**
     * The data file's directory becomes dataDir. The stream can close once start returns, because
     * StudentData.read consumes all of it first.
     */
    public static UniversityServer start(int port, Path dataFile) throws IOException {
        try (InputStream in = Files.newInputStream(dataFile)) {
            return start(port, in, dataFile.toAbsolutePath().getParent());
        }
    }

    /** Photo paths in the data are taken relative to dataDir. */
    public static UniversityServer start(int port, InputStream data, Path dataDir) throws IOException {
        // The data file is decoded as UTF-8, while pages are sent as ISO-8859-1.
        return new UniversityServer(port, StudentData.read(new InputStreamReader(data, StandardCharsets.UTF_8)), dataDir);
    }

    /**
     * stop(0) does not wait for open exchanges, and shutdownNow interrupts workers, including any
     * sleeping for delayMillis.
     */
    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /**
     * The port actually bound, which is how callers learn the port when they passed 0.
     */
    public int port() { return server.getAddress().getPort(); }

    /** On: drops every session, and every /wal/ page answers the expired-session page until switched off. */
    public void setSessionsExpired(boolean on) {
        // Clearing happens only when switching on, so earlier sign-ins stay lost after switching
        // off. A new sign-in made while it is on is stored but ignored until it is switched off.
        if (on) sessions.clear();
        sessionsExpired = on;
    }

    /** On: schedule, grades, average, account status, agenda and registration answer the surveys-pending page. */
    public void setSurveysPending(boolean on) { surveysPending = on; }

    /** Non-zero: every request on both hosts answers this HTTP status. */
    public void setHttpError(int status) { httpError = status; }

    /** Every answer waits this long first (to make a client's read time out). */
    public void setDelayMillis(long millis) { delayMillis = millis; }

    /**
     * cookie is null when the reply sets no cookie.
     */
    private record Reply(int status, String type, byte[] body, String cookie) {}

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            // The delay comes before everything, including the httpError reply.
            if (delayMillis > 0) Thread.sleep(delayMillis);
            // String.valueOf turns a missing Host header into "null", which matches neither host
            // and so gets a 404. The port suffix is removed, so a Host of siiau's name plus
            // ":8080" still matches SIIAU.
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            // Lower-casing makes every route match in any case, which is why ROUTES and the path
            // literals are written in lower case.
            String path = ex.getRequestURI().getRawPath().toLowerCase(Locale.ROOT);
            Map<String, String> p = new HashMap<>();
            // The query is parsed before the body, and parse keeps the first value of a key, so a
            // query field wins over a body field with the same name.
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), p);
            // httpError takes precedence over routing, sessions and unknown hosts alike.
            if (httpError != 0) r = html(httpError, page("Error", "<P>ERROR " + httpError + "</P>"));
            else if (host.equals(SIIAU)) r = siiau(ex, path, p);
            else if (host.equals(PORTAL)) r = portal(ex, path, p);
            else r = null;
            // null from an unknown host or from either handler becomes a 404 that echoes the path.
            if (r == null) r = html(404, page("No encontrado", "<P>" + path + "</P>"));
        } catch (Exception e) {
            // Any exception becomes a 500 carrying the exception text. That includes an unreadable
            // photo file and an interrupted delay.
            r = html(500, page("Error", "<P>" + e + "</P>"));
        }
        if (r.cookie != null) ex.getResponseHeaders().add("Set-Cookie", r.cookie);
        ex.getResponseHeaders().set("Content-Type", r.type);
        // An empty body must be sent with length -1, because HttpServer treats 0 as a chunked body
        // of unknown length.
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = ex.getResponseBody()) { out.write(r.body); }
    }

    /** Form fields (x-www-form-urlencoded, ISO-8859-1) into p, keys lower-cased, the first of a key kept. */
    private static void parse(String s, Map<String, String> p) {
        // A request without a query gives null here.
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            // A pair without '=' gets an empty value: "a=1&A=2&b" gives {a=1, b=}. The second a is
            // dropped because keys are lower-cased before putIfAbsent.
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.ISO_8859_1);
            p.putIfAbsent(k.toLowerCase(Locale.ROOT), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.ISO_8859_1));
        }
    }

    /**
     * Looks through every Cookie header for an exact, case-sensitive name match and strips any
     * quotes. Gives null when the cookie is absent.
     */
    private static String cookie(HttpExchange ex, String name) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1].replace("\"", "");
            }
        }
        return null;
    }

    /**
     * 128 random bits as hex; toHexString drops leading zeros, so a token can be shorter than 32
     * characters.
     */
    private String token() { return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()); }

    /**
     * Characters outside ISO-8859-1 become '?' in the encoded body.
     */
    private static Reply html(int status, String page) {
        return new Reply(status, "text/html; charset=ISO-8859-1", page.getBytes(StandardCharsets.ISO_8859_1), null);
    }

    // ---- SIIAU ---------------------------------------------------------------------------------------------

    private Reply siiau(HttpExchange ex, String path, Map<String, String> p) {
        boolean post = ex.getRequestMethod().equals("POST");
        // Sign-in and forgot-NIP need POST and no session, so they are checked before ROUTES and
        // the session lookup.
        if (path.equals("/wus/gupprincipal.valida_inicio")) return post ? login(p) : html(405, page("Error", "<P>POST</P>"));
        if (path.equals("/wus/gupprincipal.olvido_nip")) return post ? html(200, forgot(p)) : html(405, page("Error", "<P>POST</P>"));
        String method = ROUTES.get(path);
        if (method == null) return null;
        if (!method.equals(ex.getRequestMethod())) return html(405, page("Error", "<P>" + method + "</P>"));
        // String.valueOf avoids a null key, which ConcurrentHashMap.get rejects with an exception;
        // a missing cookie looks up "null" and finds nothing.
        StudentData s = sessionsExpired ? null : sessions.get(String.valueOf(cookie(ex, COOKIE)));
        if (s == null) return html(200, lines("<HTML>", "<HEAD>", EXPIRED, "window.top.location=\"/wus/gupprincipal.inicio\";",
                "</SCRIPT>", "</HEAD>", "</HTML>"));
        // While surveys are pending, only the profile and the survey list still answer. The check
        // comes before the pidmp test, so the account status page is blocked too.
        if (surveysPending && !path.equals("/wal/sgpinfo.ingreso") && !path.equals("/wal/sepinie.inicio")) {
            return html(200, page("Servicio de encuestas", "<P>Tienes encuestas pendientes de contestar.</P>",
                    "<A HREF=\"sepinie.inicio?pidmp=" + s.pidm + "\">Contestar encuestas</A>"));
        }
        // The account status needs only the session, not pidmp or a career.
        if (path.equals("/wal/sfborpa.inicio")) return html(200, estado(s));
        // Keys are lower-cased by parse, so pidmP and PIDMP also match, but the value must equal
        // the pidm exactly.
        if (!s.pidm.equals(p.get("pidmp"))) return html(200, page("Error", "<P>ACCESO NO AUTORIZADO</P>"));
        if (path.equals("/wal/sgpinfo.ingreso")) return html(200, profile(s));
        String[] c = s.career(p.get("majrp"));
        if (c == null) return html(200, page("Error", "<P>CARRERA NO VALIDA</P>"));
        return html(200, switch (path) {
            // The current schedule uses the career's current cycle (c[3]) and adds the cycle
            // selector.
            case "/wal/sgpregi.horario" -> schedule(s, c, c[3], true);
            // The posted pCiclo arrives as ciclop. If it is missing, the empty cycle matches no
            // class rows and the table comes back empty.
            case "/wal/sfpcoal.horario" -> schedule(s, c, p.getOrDefault("ciclop", ""), false);
            case "/wal/sgphist.boleta_dc" -> boleta(s, c, p.get("cicloap"));
            case "/wal/sgphist.promedio_dc" -> average(s, c);
            case "/wal/sepinie.inicio" -> surveys(s, c);
            case "/wal/sgpregi.agenda" -> agenda(s, c);
            // Only the three sfpregw paths can reach the default branch.
            default -> registration(s, c, path, p);
        });
    }

    /**
     * An unknown code and a wrong NIP give the same page. A second sign-in replaces the same pidm
     * entry in sessions.
     */
    private Reply login(Map<String, String> p) {
        StudentData s = students.get(p.getOrDefault("p_codigo_c", ""));
        if (s == null || !s.nip.equals(p.get("p_clave_c"))) {
            return html(200, page("SIIAU Escolar", "<div class=\"error\">Los datos de ingreso no son v\u00e1lidos</div>"));
        }
        sessions.put(s.pidm, s);
        Reply r = html(200, page("SIIAU Escolar", "<P>Bienvenido(a) " + s.name + "</P>"));
        // Path=/ makes the cookie go with both /wus/ and /wal/ requests.
        return new Reply(r.status, r.type, r.body, COOKIE + "=" + s.pidm + "; Path=/");
    }

    private String forgot(Map<String, String> p) {
        StudentData s = students.get(p.getOrDefault("p_codigo_c", ""));
        if (s == null) return page("Recuperar NIP", "<div class=\"error\">EL CODIGO NO ESTA REGISTRADO</div>");
        // The code is recorded before the reply, so a test can read nipRequests once its request
        // returns.
        nipRequests.add(s.code);
        // Keeps the first character and replaces the rest of the part before '@' with "***". An
        // address without '@' keeps only its first character plus "***", and an empty one is left
        // unchanged.
        String mail = s.email.replaceFirst("^(.)[^@]*", "$1***");
        return page("Recuperar NIP", "<div class=\"mensaje\">SE ENVIO TU NIP AL CORREO " + mail + "</div>");
    }

    /**
     * Order: a hidden pidmp input, then a code/name table, then one seven-row table per career,
     * then one table of all ingreso rows.
     */
    private String profile(StudentData s) {
        List<String> l = new ArrayList<>(List.of("<INPUT TYPE=\"hidden\" NAME=\"pidmp\" VALUE=\"" + s.pidm + "\">",
                "<TABLE>", "<TR>", "<TH>C\u00f3digo:</TH>", td(s.code), "<TH>Nombre:</TH>", td(s.name), "</TR>", "</TABLE>"));
        for (String[] c : s.rows("career")) {
            l.add("<TABLE  BORDER=0 ALIGN=\"LEFT\" cellspacing=\"1\" cellpadding=\"2\" width=\"100%\">");
            String[][] cells = {{"Carrera:", c[1] + " (" + c[0] + ")"}, {"Situaci\u00f3n:", c[5]}, {"Centro:", c[4]},
                    {"Admisi\u00f3n:", c[2]}, {"\u00daltimo ciclo:", c[3]}, {"Nivel:", c[6]}, {"Sede:", c[7]}};
            for (String[] h : cells) l.addAll(List.of("<TR>", "<TH>" + h[0] + "</TH>", td(h[1]), "</TR>"));
            l.add("</TABLE>");
        }
        l.addAll(List.of("<TABLE>", "<TR>", "<TH>Ciclo</TH>", "<TH>Procedencia</TH>", "<TH>Tipo</TH>", "<TH>PEP</TH>",
                "<TH>PAA</TH>", "<TH>PA</TH>", "<TH>AV</TH>", "<TH>Carrera</TH>", "</TR>"));
        for (String[] r : s.rows("ingreso")) {
            l.add("<TR>");
            // Fields 1 to 7 (cycle through AV) come first, and the career code (field 0) goes
            // last, under Carrera.
            for (int i = 1; i < 8; i++) l.add(td(r[i]));
            l.addAll(List.of(td(r[0]), "</TR>"));
        }
        l.add("</TABLE>");
        return page("Datos del estudiante", l.toArray(new String[0]));
    }

    /** The student-data table (parseTable keeps cells 2, 5, 7 and 8: situation, last cycle, centre, campus). */
    private static List<String> studentTable(StudentData s, String[] c) {
        // Nine cells, three to a row: index 0, 3 and 6 open a row and 2, 5 and 8 close it, so all
        // three rows are closed.
        List<String> l = new ArrayList<>(List.of("<TABLE>", "<TR><TH>DATOS DEL ESTUDIANTE</TH></TR>"));
        String[][] cells = {{"CODIGO", s.code}, {"NOMBRE", s.name}, {"SITUACION", c[5]}, {"CARRERA", c[1] + " (" + c[0] + ")"},
                {"ADMISION", c[2]}, {"ULTIMO CICLO", c[3]}, {"NIVEL", c[6]}, {"CENTRO", c[4]}, {"SEDE", c[7]}};
        for (int i = 0; i < cells.length; i++) {
            if (i % 3 == 0) l.add("<TR>");
            l.addAll(List.of("<TH>" + cells[i][0] + "</TH>", td(cells[i][1])));
            if (i % 3 == 2) l.add("</TR>");
        }
        l.add("</TABLE>");
        return l;
    }

    private static String schedule(StudentData s, String[] c, String cycle, boolean withCycles) {
        List<String> l = studentTable(s, c);
        if (withCycles) {
            TreeSet<String> cycles = new TreeSet<>();
            // The selector lists the career's other cycles once each. The current cycle is removed
            // from the set so it appears only as the SELECTED option. Six-digit codes sort as
            // strings in date order, so current 202320 with 202310 and 202220 gives 202320,
            // 202310, 202220.
            for (String[] r : s.rows("class", c[0], null)) cycles.add(r[1]);
            cycles.remove(cycle);
            l.addAll(List.of("<FORM ACTION=\"sfpcoal.horario\" METHOD=\"POST\" name=\"forma\">",
                    "<SELECT NAME=\"pCiclo\" SIZE=\"1\">", "<OPTION SELECTED value='" + cycle + "'>" + cycleTitle(cycle, "-")));
            for (String y : cycles.descendingSet()) l.add("<OPTION value='" + y + "'>" + cycleTitle(y, "-"));
            l.addAll(List.of("</SELECT>", "</FORM>"));
        }
        l.addAll(List.of("<P>Horario de cursos del ciclo " + cycleTitle(cycle, "-") + "</P>", "<TABLE>", "<TR bgcolor=\"#A9C0DB\">"));
        // 17 header cells; each class row below also has 17 cells, or 13 when an extra slot's
        // colspan covers five.
        for (String h : "NRC CLAVE MATERIA SECC CRED HORARIO L M I J V S EDIF AULA PROFESOR INICIO FIN".split(" ")) l.add("<TH>" + h + "</TH>");
        l.add("</TR>");
        String previous = null;
        int course = 0;
        for (String[] r : s.rows("class", c[0], cycle)) {
            // An extra time slot is a row whose NRC equals the previous row's. course counts only
            // new NRCs, so NRCs 1, 1, 2 give course 1, 1, 2 and stripes grey, grey, white.
            boolean extra = r[2].equals(previous);
            previous = r[2];
            if (!extra) course++;
            l.add(course % 2 == 1 ? "<TR bgcolor=\"#e5e5e5\">" : "<TR bgcolor=\"#FFFFFF\">");
            // An extra slot leaves the NRC-to-credits columns blank and repeats only time, days,
            // room, teacher and dates.
            if (extra) l.add("<TD colspan=\"5\"></TD>");
            else for (int i = 2; i < 7; i++) l.add(td(r[i]));
            l.add(td(r[7]));
            // One cell per day letter, present or empty: "LI" gives L, "", I, "", "", "".
            for (char d : "LMIJVS".toCharArray()) l.add(td(r[8].indexOf(d) >= 0 ? String.valueOf(d) : ""));
            for (int i = 9; i < 14; i++) l.add(td(r[i]));
            l.add("</TR>");
        }
        l.add("</TABLE>");
        return page("Horario", l.toArray(new String[0]));
    }

    /** Without cicloaP: the latest cycle the career has grades for. */
    private static String boleta(StudentData s, String[] c, String cycle) {
        // An empty cicloaP also counts as missing.
        if (cycle == null || cycle.isEmpty()) {
            cycle = null;
            // Keeps the greatest cycle by string order among the career's grade rows; with no
            // grade rows it falls back to the current cycle c[3].
            for (String[] r : s.rows("grade", c[0], null)) if (cycle == null || r[1].compareTo(cycle) > 0) cycle = r[1];
            if (cycle == null) cycle = c[3];
        }
        List<String> l = studentTable(s, c);
        l.addAll(List.of("<TABLE>", "<TR><TD><B>" + cycleTitle(cycle, "") + "</B></TD></TR>",
                "<TR><TH>NRC</TH><TH>CLAVE</TH><TH>MATERIA</TH><TH>CALIFICACION</TH><TH>KARDEX</TH><TH>EXTRAORDINARIO</TH><TH>KARDEX</TH></TR>"));
        for (String[] r : s.rows("grade", c[0], cycle)) {
            l.add("<TR>");
            // The NRC cell comes before the subject key's.
            for (int i : new int[] {3, 2, 4, 5, 6, 7, 8}) l.add("<TD ALIGN=\"left\">" + (r[i].isEmpty() ? "&nbsp;" : r[i]) + "</TD>");
            l.add("</TR>");
        }
        l.add("</TABLE>");
        return page("Boleta", l.toArray(new String[0]));
    }

    private static String average(StudentData s, String[] c) {
        // Only the first average row of the career counts; a career without one shows 0.00.
        String[] a = s.first("average", c[0]);
        return page("Promedio", "<TABLE>", "<TR>", "<TH>" + c[1] + "</TH>", "<TH>PROMEDIO</TH>", "</TR>", "<TR>",
                td(a == null ? "0.00" : a[1]), "</TR>", "</TABLE>");
    }

    /**
     * The account status does not depend on the career: every account row, six cells each in file
     * order, then the first total row or "$.00".
     */
    private static String estado(StudentData s) {
        List<String> l = new ArrayList<>(List.of("<TABLE>", "<TR>", "<TH>CONCEPTO</TH>", "<TH>IMPORTE</TH>", "<TH>SALDO</TH>",
                "<TH>VENCE</TH>", "<TH>ESTATUS</TH>", "<TH>OBSERVACIONES</TH>", "</TR>"));
        for (String[] r : s.rows("account")) {
            l.add("<TR>");
            for (String v : r) l.add("<TD class=\"tdlista\">" + v + "</TD>");
            l.add("</TR>");
        }
        List<String[]> total = s.rows("total");
        l.addAll(List.of("<TR>", "<TH>TOTAL</TH>", "<TD ALIGN=\"right\"><b>" + (total.isEmpty() ? "$.00" : total.get(0)[0]) + "</b></TD>",
                "</TR>", "</TABLE>"));
        return page("Estado de cuenta", l.toArray(new String[0]));
    }

    private static String surveys(StudentData s, String[] c) {
        List<String> l = new ArrayList<>(List.of("<SCRIPT>", "function fEncuesta(f) {", "f.submit();", "}", "</SCRIPT>",
                "<TABLE>", "<TR bgcolor=\"#A9C0DB\">", "<TH>ENCUESTA</TH>", "<TH>ACCION</TH>", "</TR>"));
        int n = 0;
        // Each survey gets its own form, forma1, forma2, and so on; its link passes that form to
        // fEncuesta, which submits it. Description and note go through code().
        for (String[] r : s.rows("survey", c[0], null)) {
            String form = "forma" + ++n;
            // Only "yes" in any case counts as pending; any other value, including an empty one,
            // shows the Consultar link.
            boolean pending = r[4].equalsIgnoreCase("yes");
            l.addAll(List.of("<TR bgcolor=\"#e5e5e5\">", "<FORM ACTION=\"bansaturn.sepenre.redirecciona\" METHOD=\"POST\" name=\"" + form + "\">",
                    input("pidmp", s.pidm), input("encup", r[1]), input("desc", code(r[2])), input("obs", code(r[3])), "<TD>",
                    (pending ? "<FONT>" : "") + "<A HREF=\"javascript:fEncuesta(document." + form + ")\">"
                            + (pending ? "Contestar</A></FONT>" : "Consultar</A>"), "</TD>", "</FORM>", "</TR>"));
        }
        l.add("</TABLE>");
        return page("Encuestas", l.toArray(new String[0]));
    }

    /** One row of 10 cells: cycle, status, centre, campus, career, level, start, kind, end, notes. */
    private static String agenda(StudentData s, String[] c) {
        // Only the first agenda row of the career is used. Without one, the title shows the
        // current cycle and the table has headers only.
        String[] a = s.first("agenda", c[0]);
        List<String> l = new ArrayList<>(List.of("<TABLE>", "<TR>",
                "<TD><FONT SIZE=\"3\">AGENDA PARA EL CICLO " + (a == null ? c[3] : a[1]) + "</FONT></TD>", "</TR>", "<TR>"));
        for (String h : "CICLO ESTATUS CENTRO SEDE CARRERA NIVEL INICIA TIPO TERMINA OBSERVACIONES".split(" ")) {
            l.add("<TH><FONT SIZE=\"2\">" + h + "</FONT></TH>");
        }
        l.add("</TR>");
        if (a != null) {
            l.add("<TR>");
            // The data row's order differs from the agenda line: start a[3], then kind a[5], then
            // end a[4].
            for (String v : new String[]{a[1], a[2], c[4], c[7], c[1], c[6], a[3], a[5], a[4], a[6]}) {
                l.add("<TD><FONT SIZE=\"2\">" + (v.isEmpty() ? "&nbsp;" : v) + "</FONT></TD>");
            }
            l.add("</TR>");
        }
        l.add("</TABLE>");
        return page("Agenda", l.toArray(new String[0]));
    }

    /** The registered-subjects page (format in the class comment); posts register or delete first. */
    private static String registration(StudentData s, String[] c, String path, Map<String, String> p) {
        List<String> errors = new ArrayList<>();
        List<String[]> rows;
        // Locks on the student, because concurrent posts change the same "registered" ArrayList.
        // rows is copied into a new list inside the lock, so rendering outside it reads a
        // snapshot.
        synchronized (s) {
            List<String[]> registered = s.rows("registered");
            if (path.equals("/wal/sfpregw.registra")) {
                // Only nrc1 to nrc10 are read. Blank ones and NRCs already registered in this
                // career are skipped silently. If nrc1 is offered and nrc2 is not, the first is
                // added and the page shows "NRC ... NO EXISTE" for the second.
                for (int i = 1; i <= 10; i++) {
                    String nrc = p.getOrDefault("nrc" + i, "").trim();
                    if (nrc.isEmpty() || registered.stream().anyMatch(r -> r[0].equals(c[0]) && r[1].equals(nrc))) continue;
                    String[] o = s.rows("offered", c[0], null).stream().filter(r -> r[1].equals(nrc)).findFirst().orElse(null);
                    // The new row is majr followed by offered fields 1 to 6 (nrc through teacher),
                    // with status REGISTRADA, which matches the registered layout.
                    if (o == null) errors.add("NRC " + nrc + " NO EXISTE");
                    else registered.add(new String[]{c[0], o[1], o[2], o[3], o[4], o[5], o[6], "REGISTRADA"});
                }
            } else if (path.equals("/wal/sfpregw.borra")) {
                // A missing nrc becomes "", which matches no row and so gives a NO REGISTRADO
                // error.
                String nrc = p.getOrDefault("nrc", "");
                if (!registered.removeIf(r -> r[0].equals(c[0]) && r[1].equals(nrc))) errors.add("NRC " + nrc + " NO REGISTRADO");
            }
            rows = s.rows("registered", c[0], null);
        }
        // The cycle shown is always the career's current cycle c[3], whatever the request carried.
        List<String> l = new ArrayList<>(List.of("<TD><FONT SIZE=\"3\">REGISTRO PARA EL CICLO " + c[3] + "</FONT></TD>"));
        for (String e : errors) l.add("<div class=\"error\">" + e + "</div>");
        // Both forms carry the same hidden pidmp, majrp and cicloP; the client posts these back
        // with its NRCs.
        for (String[] f : new String[][]{{"sfpregw.registra", "forma"}, {"sfpregw.borra", "borrar"}}) {
            l.addAll(List.of("<FORM ACTION=\"" + f[0] + "\" METHOD=\"POST\" name=\"" + f[1] + "\">", input("pidmp", s.pidm),
                    input("majrp", c[0]), input("cicloP", c[3]), "</FORM>"));
        }
        l.addAll(List.of("<TABLE>", "<TR bgcolor=\"#A9C0DB\">"));
        for (String h : "NRC CLAVE MATERIA SECCION CREDITOS PROFESOR ESTATUS".split(" ")) l.add("<TH>" + h + "</TH>");
        l.add("</TR>");
        int n = 0;
        for (String[] r : rows) {
            l.add(++n % 2 == 1 ? "<TR bgcolor=\"#e5e5e5\">" : "<TR bgcolor=\"#FFFFFF\">");
            // Fields 1 to 7 (NRC to status); the career code in field 0 is not shown.
            for (int i = 1; i < 8; i++) l.add(td(r[i]));
            l.add("</TR>");
        }
        l.add("</TABLE>");
        return page("Registro", l.toArray(new String[0]));
    }

    // ---- evaluation portal -----------------------------------------------------------------------------------

    private Reply portal(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (path.equals("/siiaun/login.jsp")) {
            StudentData s = students.get(p.getOrDefault("username", ""));
            // The username is the student code and psw is the NIP. A GET with correct fields still
            // gets the failure page.
            if (s == null || !s.nip.equals(p.get("psw")) || !ex.getRequestMethod().equals("POST")) {
                return html(200, page("Evaluaci\u00f3n", "<form action=\"Login.jsp\" method=\"post\">",
                        "<p>Usuario o contrase\u00f1a incorrectos</p>", "</form>"));
            }
            String t = token();
            portalSessions.put(t, s);
            Reply r = html(200, lines("<html>", "<head>", "<title>Evaluaci\u00f3n</title>", "</head>", "<frameset rows=\"90,*\">",
                    "<frame src=\"EVALUMGEN/menu.jsp\" name=\"menu\">", "<frame src=\"EVALUMGEN/vista.jsp\" name=\"vista\">",
                    "</frameset>", "</html>"));
            // The cookie is limited to /siiaun, which covers the frame pages and the photos.
            return new Reply(200, r.type, r.body, PORTAL_COOKIE + "=" + t + "; Path=/siiaun");
        }
        // Matches the frameset's EVALUMGEN/vista.jsp only because the path was lower-cased.
        if (path.equals("/siiaun/evalumgen/vista.jsp")) {
            StudentData s = portalSessions.get(String.valueOf(cookie(ex, PORTAL_COOKIE)));
            if (s == null) return html(200, page("Evaluaci\u00f3n", "<p>Sesi\u00f3n no v\u00e1lida</p>"));
            return html(200, lines("<html>", "<head>", "<title>Evaluaci\u00f3n</title>", "</head>", "<body>",
                    "<img src=\"../fotos/" + s.code + ".png\" width=\"90\" height=\"120\" alt=\"foto\">", "<p>" + s.name + "</p>",
                    "</body>", "</html>"));
        }
        if (path.startsWith("/siiaun/fotos/") && path.endsWith(".png")) {
            // Index 14 is the length of "/siiaun/fotos/", and the final 4 characters are ".png".
            // Photos need no portal session.
            StudentData s = students.get(path.substring(14, path.length() - 4));
            if (s == null) return null;
            // An empty photo field gives a generated portrait. A named file that cannot be read
            // throws, which handle turns into a 500.
            byte[] png = s.photo.isEmpty() ? png(s.code) : Files.readAllBytes(dataDir.resolve(s.photo));
            return new Reply(200, "image/png", png, null);
        }
        return null;
    }

    // ---- page helpers ----------------------------------------------------------------------------------------

    private static String lines(String... l) { return String.join("\n", l) + "\n"; }

    /**
     * Each body argument becomes one line between the fixed HTML, HEAD, TITLE and BODY lines.
     */
    private static String page(String title, String... body) {
        return lines("<HTML>", "<HEAD>", "<TITLE>" + title + "</TITLE>", "</HEAD>", "<BODY>") + lines(body) + lines("</BODY>", "</HTML>");
    }

    private static String td(String v) { return "<TD>" + v + "</TD>"; }

    private static String input(String name, String value) {
        return "<INPUT TYPE=\"hidden\" NAME=\"" + name + "\" VALUE=\"" + value + "\">";
    }

    /** 202320 -> 2023-B (sep "-") or 2023B (sep ""); other codes unchanged. */
    static String cycleTitle(String code, String sep) {
        // 202380 gives 2023-V with "-" and 2023V with "". A code that is not six long, or has
        // another suffix (such as 202330), is returned as it is.
        String letter = code.length() != 6 ? null : switch (code.substring(4)) {
            case "10" -> "A"; case "20" -> "B"; case "80" -> "V"; default -> null;
        };
        return letter == null ? code : code.substring(0, 4) + sep + letter;
    }

    /** The system's own two-letter codes for accented letters in survey values (&amp;oa; = o acute, ...). */
    static String code(String v) {
        // Each character found in from is replaced by "&" plus the code at the same index plus
        // ";", so "Evaluación" becomes "Evaluaci&oa;n". All other characters are kept.
        StringBuilder b = new StringBuilder();
        String from = "\u00e1\u00e9\u00ed\u00f3\u00fa\u00f1\u00fc\u00c1\u00c9\u00cd\u00d3\u00da\u00d1\u00dc\"\u00b0";
        String[] to = {"aa", "ea", "ia", "oa", "ua", "nt", "uu", "Aa", "Ea", "Ia", "Oa", "Ua", "Nt", "Uu", "qu", "de"};
        for (char ch : v.toCharArray()) {
            int i = from.indexOf(ch);
            b.append(i < 0 ? String.valueOf(ch) : "&" + to[i] + ";");
        }
        return b.toString();
    }

    /** A 90x120 PNG portrait (a head and shoulders on a background coloured from the code). */
    static byte[] png(String seed) throws IOException {
        // The hash changes only the low six bits of each background channel, so every code gets a
        // different but similar background.
        int w = 90, h = 120, bg = 0x406080 ^ (seed.hashCode() & 0x3f3f3f), fg = 0xe0e0e0;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            // Each PNG scanline starts with filter type 0 (none), followed by w RGB triples.
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int dx = x - 45, dy = y - 45, bx = x - 45, by = y - 125;
                // The head is a circle of radius 22 centred at (45, 45). The shoulders are an
                // ellipse centred below the bottom edge at (45, 125), twice as wide as it is tall.
                boolean person = dx * dx + dy * dy < 22 * 22 || bx * bx / 2 + by * by < 48 * 48;
                int rgb = person ? fg : bg;
                // ByteArrayOutputStream.write keeps only the low 8 bits, so rgb >> 16 needs no
                // mask.
                raw.write(rgb >> 16); raw.write(rgb >> 8 & 0xff); raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // Width and height fit in the low byte of each 4-byte big-endian field only because both
        // are under 256. Then bit depth 8, colour type 2 (RGB), and no interlace.
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /**
     * PNG chunk layout: 4-byte big-endian data length, type, data, then a CRC-32 computed over
     * type and data only.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long v = crc.getValue();
        out.write(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
    }

    /** java stubs.server.UniversityServer [port (80)] [data file (stubs/server/sample-students.txt)] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        // Without arguments, port 80 and a data path relative to the working directory are used.
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/sample-students.txt");
        UniversityServer s = start(port, data);
        System.out.println("University stand-in on 127.0.0.1:" + s.port() + " (" + SIIAU + ", " + PORTAL + ") from " + data);
    }
}
