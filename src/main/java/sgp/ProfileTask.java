/*
 * Fetches a student's admission page for the account's pidm and parses the student's name, one
 * Carrera per career table and one IngresoRecord per admission row. parseResponse runs first and
 * fills name, records and rows. onPostExecute then sets the status, copies the data onto the
 * registration's account on success, stores the result there and calls notify on it. The listener
 * must be a RegistrationTask, because onPostExecute casts it and synchronizes on it.
 */
package sgp;

import app.http.HtmlPageTask;
import app.login.RegistrationTask;
import app.model.AccountData;
import app.model.Carrera;
import app.model.IngresoRecord;
import net.HttpSession;
import app.task.TaskResult;
import app.util.PageText;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProfileTask extends HtmlPageTask {
    /**
     * Title-cased student name; it stays empty when no line ends with "Nombre:</TH>", and then
     * status cannot be raised to 1.
     */
    public String name;
    /**
     * One entry per career table in which at least one header cell was seen.
     */
    public List<Carrera> records;
    /**
     * One entry per admission-table row that had at least one line ending in "</TD>".
     */
    public List<IngresoRecord> rows;
    public PageText htmlCleaner;
    public ProfileTask.ProfileListener listener;

    /**
     * Declares no methods; onPostExecute relies only on the instance being a RegistrationTask.
     */
    public interface ProfileListener {
    }

    public ProfileTask(ProfileListener listener, AccountData user) {
        super(new HttpSession());
        this.url = UrlHelper.buildUrl("/wal/sgpinfo.ingreso?");
        this.listener = listener;
        htmlCleaner = new PageText();
        name = "";
        records = new ArrayList<>();
        rows = new ArrayList<>();

        method = 0;
        // The pidm is appended as is, so a pidm of 123 gives the body "pidmp=123".
        body = "pidmp=" + user.pidm;
    }


    @Override
    public void parseResponse(BufferedReader input) throws IOException {
        int column;

        // Reads to the end of the stream, but fields are parsed only after the "Nombre:</TH>"
        // header line.
        while (readPageLine(input, false) != null) {
            if (this.currentLine.endsWith("Nombre:</TH>")) {
                // The name sits on the line after its header cell; its tags are stripped and then
                // it is title-cased.
                name = htmlCleaner.extractTagText(readPageLine(input, false));
                name = htmlCleaner.toTitleCaseDefault(name);

                // Career tables are collected until a header ending "Ciclo</TH>", which begins the
                // admission table read below.
                while (!readPageLine(input, false).endsWith("Ciclo</TH>")) {
                    // Only a line exactly equal to this tag opens a career table, so any change in
                    // spacing makes the table be skipped.
                    if (this.currentLine.equals("<TABLE  BORDER=0 ALIGN=\"LEFT\" cellspacing=\"1\" cellpadding=\"2\" width=\"100%\">")) {

                        Carrera career = new Carrera();
                        //registro primer encabezado de datos del estudiante
                        column = 1;

                        //registrar valores relacionados al encabezado [1]
                        while (!readPageLine(input, false).equals("</TABLE>")) {
                            // Each header's value is on the next line. The counter column maps header
                            // position to field, so the page's header order must match the cases.
                            if (this.currentLine.endsWith("</TH>")) {

                                String cell;
                                // column is post-incremented, so the first header fills case 1. A
                                // header past the seventh matches no case, so its value line is
                                // not read here and the loop checks it instead.
                                switch (column++) {
                                    case 1 -> {
                                        cell = htmlCleaner.extractTagText(readPageLine(input, false));
                                        // The same cell supplies both code and name, each read
                                        // with selector 1.
                                        career.code = htmlCleaner.extractField((byte) 1, cell);
                                        career.name = htmlCleaner.toTitleCase((byte) 1, cell);
                                    }
                                    case 2 -> {
                                        cell = htmlCleaner.extractTagText(readPageLine(input, false));
                                        career.situacion = htmlCleaner.toTitleCaseDefault(cell);
                                    }
                                    case 3 -> {
                                        cell = htmlCleaner.extractTagText(readPageLine(input, false));
                                        career.centro = htmlCleaner.toTitleCaseDefault(cell);
                                    }
                                    case 4 -> {
                                        cell = htmlCleaner.extractTagText(readPageLine(input, false));
                                        career.admision = cell;
                                    }
                                    case 5 -> {
                                        cell = htmlCleaner.extractTagText(readPageLine(input, false));
                                        career.ultimoCiclo = cell;
                                    }
                                    case 6 -> {
                                        cell = htmlCleaner.extractTagText(readPageLine(input, false));
                                        career.nivel = htmlCleaner.toTitleCaseDefault(cell);
                                        // equalsIgnoreCase lets the title-cased level still match
                                        // this upper-case text; that level gives sistema 2, and
                                        // any other level gives 1.
                                        if(career.nivel.equalsIgnoreCase("SISTEMA DE EDUCACION MEDIA SUPERIOR"))
                                            career.sistema = 2;
                                        else
                                            career.sistema = 1;
                                    }
                                    case 7 -> {
                                        cell = htmlCleaner.extractTagText(readPageLine(input, false));
                                        career.sede = htmlCleaner.toTitleCaseDefault(cell);
                                    }
                                }
                            }
                        }
                        // A column still at 1 means no header cell was seen, so an empty table adds no
                        // record.
                        if (column != 1)
                            records.add(career);
                    }
                }


                // Admission rows run until the first "</TABLE>" that follows the Ciclo header.
                while (!readPageLine(input, false).equals("</TABLE>")) {
                    if (this.currentLine.equals("<TR>")) {
                        IngresoRecord data = new IngresoRecord();
                        column = 1;
                        //registrar los datos del registro
                        while (!readPageLine(input, false).equals("</TR>")) {
                            // Unlike the career headers, each data cell's value is on the same
                            // line, so currentLine is parsed directly.
                            if (this.currentLine.endsWith("</TD>")) {
                                switch (column++) {
                                    case 1 -> data.ciclo = htmlCleaner.extractTagText(currentLine);
                                    case 2 -> data.procedencia = htmlCleaner.extractTagText(currentLine);
                                    case 3 -> data.tipo = htmlCleaner.extractTagText(currentLine);
                                    case 4 -> data.pep = htmlCleaner.extractTagText(currentLine);
                                    case 5 -> data.paa = htmlCleaner.extractTagText(currentLine);
                                    case 6 -> data.pa = htmlCleaner.extractTagText(currentLine);
                                    case 7 -> data.av = htmlCleaner.extractTagText(currentLine);
                                    case 8 -> data.carrera = htmlCleaner.extractTagText(currentLine);
                                }
                            }
                        }
                        // A row that has no line ending in "</TD>", such as a header-only row,
                        // leaves column at 1 and adds nothing.
                        if (column != 1)
                            rows.add(data);
                    }
                }
            }
        }
    }


    @Override
    public void onPostExecute(Object obj) {
        // Only a status of 0 is raised, and only when a name and at least one career were parsed;
        // an empty rows list does not block this.
        if (result.status == 0 && !name.isEmpty() && records.size() >= 1)
            result.status = 1;

        ProfileListener listener = this.listener;
        TaskResult result = this.result;
        String studentName = this.name;
        List<Carrera> careers = this.records;
        List<IngresoRecord> ingresos = this.rows;
        // Casting null succeeds, so requireNonNull is what throws when no listener was given.
        RegistrationTask registration = (RegistrationTask)listener;
        Objects.requireNonNull(registration);
        // On any other status the account keeps its previous name, careers and ingresos.
        if (result.status == 1) {
            AccountData account = registration.user;
            account.name = studentName;
            account.careers = careers;
            account.ingresos = ingresos;
        }
        // notify must be called while holding the registration's monitor, and the result is stored
        // under the same lock before notify is called.
        synchronized (registration) {
            registration.cachedResult = result;
            registration.notify();
        }
    }
}
