/*
 * Builds one of three requests against the registration system: the report for a career, a subject
 * deletion or a registration of NRCs. Whatever report page comes back is read into report.
 * parseResponse fills report in page order with the cycle, the subject rows and the hidden fields
 * of each form. Those stored form fields are what the deletion and registration constructors copy,
 * so a report has to be fetched before either can be built. onPostExecute hands the same result
 * and map to listener and, when set, to serverListener.
 */
package sgp;

import app.config.ConnectionConfig;
import app.http.HtmlPageTask;
import app.task.TaskResult;
import app.util.PageText;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.MateriaData;

/**
 * Reads the registration report: the cycle, the registered subjects and the hidden fields of its
 * two forms (register NRCs, delete a subject). Registering and deleting post one of those forms,
 * and the system answers with the report again.
 */
public class ReportTask extends HtmlPageTask {
    public interface Listener {
        void handleResponse(TaskResult result, Map<String, Object> report);
    }

    public interface ServerListener {
        void setServerResult(TaskResult result, Map<String, Object> report);
    }

    public final Listener listener;
    /**
     * Set only by the report constructor; the delete and register constructors leave it null, so
     * only listener hears of their answer.
     */
    public ServerListener serverListener;
    /**
     * Keys are "ciclo", "materias_registradas", "forma_params" and "borrar_params"; any of them is
     * missing when the page lacks that part.
     */
    public final Map<String, Object> report = new LinkedHashMap<>();

    /** The report of the career in params (pidmp, majrp). */
    public ReportTask(Listener listener, ServerListener serverListener, Map<String, Object> params) {
        super(new ConnectionConfig());
        this.listener = listener;
        this.serverListener = serverListener;
        url = UrlHelper.buildUrl("/wal/sfpregw.inicio?");
        setRequest((byte) 0, params);
        needsGate = true;
    }

    /** Deletes the registered subject nrc, with the report's delete-form fields. */
    public ReportTask(Listener listener, Map<String, Object> deleteParams, String nrc) {
        super(new ConnectionConfig());
        this.listener = listener;
        // Copying keeps the caller's form map unchanged, so the same report fields can build
        // further requests.
        Map<String, Object> params = new LinkedHashMap<>(deleteParams);
        params.put("nrc", nrc);
        url = UrlHelper.buildUrl("/wal/sfpregw.borra");
        setRequest((byte) 1, params);
        needsGate = true;
    }

    /** Registers the NRCs, with the report's register-form fields. */
    public ReportTask(Listener listener, Map<String, Object> formParams, List<String> nrcs) {
        super(new ConnectionConfig());
        this.listener = listener;
        Map<String, Object> params = new LinkedHashMap<>(formParams);
        // NRCs are numbered from 1 in list order: ["12345", "67890"] adds nrc1=12345 and
        // nrc2=67890; an empty list posts the form fields alone.
        for (int i = 0; i < nrcs.size(); i++) {
            params.put("nrc" + (i + 1), nrcs.get(i));
        }
        url = UrlHelper.buildUrl("/wal/sfpregw.registra");
        setRequest((byte) 1, params);
        needsGate = true;
    }

    @Override
    public void parseResponse(BufferedReader input) throws IOException {
        PageText parser = new PageText();
        List<MateriaData> subjects = new ArrayList<>();
        while (readPageLine(input, false) != null) {
            checkSession(currentLine);
            // "REGISTRO PARA EL CICLO 202320": the cycle code follows the marker.
            if (currentLine.contains("REGISTRO PARA EL CICLO")) {
                report.put("ciclo", parser.extractTagText(currentLine).replace("REGISTRO PARA EL CICLO", "").trim());
                // The cycle heading is the only thing that sets success here.
                result.status = 1;
            }
            // One subject a row: NRC, clave, materia, seccion, creditos, profesor, estatus; only a
            // registered one can be deleted.
            if (currentLine.equals("<TR bgcolor=\"#e5e5e5\">") || currentLine.equals("<TR bgcolor=\"#FFFFFF\">")) {
                List<String> cells = new ArrayList<>();
                // Every line until "</TR>" is one cell, read through extractTagText; the cells are
                // then taken by position, so a row must hold at least seven.
                while (!readPageLine(input, false).equals("</TR>")) {
                    cells.add(parser.extractTagText(currentLine));
                }
                MateriaData subject = new MateriaData();
                subject.nrc = cells.get(0);
                subject.clave = cells.get(1);
                subject.title = parser.toTitleCaseDefault(cells.get(2));
                subject.seccion = cells.get(3);
                subject.creditos = cells.get(4);
                subject.subtitle = parser.toTitleCaseDefault(cells.get(5));
                // Only the exact text "REGISTRADA" marks a subject active.
                subject.active = cells.get(6).equals("REGISTRADA");
                subjects.add(subject);
            }
            // The hidden fields of the form named "forma" (register) or "borrar" (delete).
            if (currentLine.startsWith("<FORM")) {
                // The +6 skips the lowercase name=" itself, and the name ends at the next quote,
                // so a form with name="borrar" gives borrar.
                String name = currentLine.substring(currentLine.indexOf("name=\"") + 6);
                name = name.substring(0, name.indexOf("\""));
                Map<String, Object> fields = new LinkedHashMap<>();
                while (!readPageLine(input, false).equals("</FORM>")) {
                    // Only hidden inputs with uppercase NAME and VALUE attributes are kept, each
                    // keyed by its name; a repeated name keeps the later value.
                    if (currentLine.startsWith("<INPUT TYPE=\"hidden\"")) {
                        String field = currentLine.substring(currentLine.indexOf("NAME=\"") + 6);
                        String value = currentLine.substring(currentLine.indexOf("VALUE=\"") + 7);
                        fields.put(field.substring(0, field.indexOf("\"")), value.substring(0, value.indexOf("\"")));
                    }
                }
                // Any form not named borrar is stored as the register fields, and a later form of
                // the same kind replaces an earlier one.
                report.put(name.equals("borrar") ? "borrar_params" : "forma_params", fields);
            }
        }
        // Subjects are parsed on every page but stored only when the cycle heading set the status.
        if (result.status == 1) {
            report.put("materias_registradas", subjects);
        }
    }

    @Override
    public void onPostExecute(Object results) {
        listener.handleResponse(result, report);
        if (serverListener != null) {
            serverListener.setServerResult(result, report);
        }
    }
}
