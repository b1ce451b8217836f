package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the university's web system (SIIAU) and evaluation portal, for tests and the start command.
 * This file: the students the stand-in serves, read from a plain UTF-8 text file.
 *
 * One record a line, fields split by '|' and trimmed; blank lines and lines starting '#' are skipped;
 * missing trailing fields are empty. A "student" line starts a student, and every line after it belongs
 * to that student. majr is one of the student's career codes; cycles are codes such as 202320
 * (year + 10 = A, 20 = B, 80 = V).
 * <pre>
 * student    | code | nip | pidm | name | email | photo (PNG path relative to the data file; empty = generated)
 * career     | majr | name | admission cycle | current cycle | centre | status | level | campus (sede)
 * ingreso    | majr | cycle | origin school | admission type | pep | paa | pa | av
 * class      | majr | cycle | nrc | key | subject | section | credits | HHMM-HHMM | days (letters of LMIJVS)
 *            | building | room | teacher | start DD-MM-YYYY | end DD-MM-YYYY
 *              (a class line with the same nrc as the line before is an extra time slot of that course)
 * grade      | majr | cycle | key | nrc | subject | ordinary | kardex 1 | extraordinary | kardex 2
 * average    | majr | value
 * account    | concept | amount | balance | due | status | note
 * total      | value
 * survey     | majr | id | description | note | pending (yes/no)
 * agenda     | majr | cycle | status | start "DD-MM-YYYY HH:MM" | end "DD-MM-YYYY HH:MM" | kind | notes
 * registered | majr | nrc | key | subject | section | credits | teacher | status (REGISTRADA = active)
 * offered    | majr | nrc | key | subject | section | credits | teacher   (NRCs the NRC form accepts)
 * </pre>
 */
final class StudentData {
    static final Map<String, Integer> FIELDS = Map.ofEntries(Map.entry("student", 6), Map.entry("career", 8),
            Map.entry("ingreso", 8), Map.entry("class", 14), Map.entry("grade", 9), Map.entry("average", 2),
            Map.entry("account", 6), Map.entry("total", 1), Map.entry("survey", 5), Map.entry("agenda", 7),
            Map.entry("registered", 8), Map.entry("offered", 7));

    final String code, nip, pidm, name, email, photo;
    /** Rows by kind, each padded to its field count (the kind itself left out). */
    final Map<String, List<String[]>> rows = new HashMap<>();

    StudentData(String[] f) {
        code = f[0]; nip = f[1]; pidm = f[2]; name = f[3]; email = f[4]; photo = f[5];
        for (String kind : FIELDS.keySet()) rows.put(kind, new ArrayList<>());
    }

    /** The rows of a kind (the map is filled once, so reading it from several threads is safe). */
    List<String[]> rows(String kind) {
        return rows.get(kind);
    }

    /** Rows of a kind for one career and, when cycle is not null, one cycle (the field after majr). */
    List<String[]> rows(String kind, String majr, String cycle) {
        List<String[]> out = new ArrayList<>();
        for (String[] r : rows(kind)) {
            if (r[0].equals(majr) && (cycle == null || r[1].equals(cycle))) out.add(r);
        }
        return out;
    }

    /** First row of a kind for a career, or null. */
    String[] first(String kind, String majr) {
        List<String[]> r = rows(kind, majr, null);
        return r.isEmpty() ? null : r.get(0);
    }

    /** The career a request names: by code or by name, ignoring case. Null when none matches. */
    String[] career(String param) {
        if (param == null) return null;
        String p = param.trim();
        for (String[] c : rows("career")) {
            if (c[0].equalsIgnoreCase(p) || c[1].equalsIgnoreCase(p)) return c;
        }
        return null;
    }

    /** Reads every student of a data file, by code, in file order. */
    static Map<String, StudentData> read(Reader source) throws IOException {
        Map<String, StudentData> students = new LinkedHashMap<>();
        BufferedReader in = new BufferedReader(source);
        StudentData current = null;
        String line;
        for (int n = 1; (line = in.readLine()) != null; n++) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|", -1);
            String kind = parts[0].trim().toLowerCase(Locale.ROOT);
            Integer count = FIELDS.get(kind);
            if (count == null || parts.length - 1 > count) throw new IOException("line " + n + ": bad record: " + line);
            String[] f = new String[count];
            for (int i = 0; i < count; i++) f[i] = i + 1 < parts.length ? parts[i + 1].trim() : "";
            if (kind.equals("student")) {
                current = new StudentData(f);
                students.put(current.code, current);
            } else if (current == null) {
                throw new IOException("line " + n + ": record before any student");
            } else {
                current.rows(kind).add(f);
            }
        }
        return students;
    }
}
