package sgp;

import app.http.HtmlPageTask;
import app.login.RegistrationTask;
import app.model.AccountData;
import app.model.Carrera;
import app.model.IngresoRecord;
import net.HttpSession;
import app.task.TaskResult;
import app.util.SettingsParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Loads the registration page: the student's name, one Carrera for each career table, and one
 * IngresoRecord for each row of the table that follows.
 */
public class ProfileTask extends HtmlPageTask {
    public String name;
    public List<Carrera> records;
    public List<IngresoRecord> rows;
    public SettingsParser htmlCleaner;
    public ProfileTask.ProfileListener listener;

    public interface ProfileListener {
    }

    public ProfileTask(ProfileListener listener, AccountData user) {
        super(new HttpSession());
        this.url = UrlHelper.buildUrl("/wal/sgpinfo.ingreso?");
        this.listener = listener;
        htmlCleaner = new SettingsParser();
        name = "";
        records = new ArrayList<>();
        rows = new ArrayList<>();

        method = 0;
        // The request carries the user's pidm as the only form field.
        body = "pidmp=" + user.pidm;
    }


    @Override
    public void parseResponse(BufferedReader i) throws IOException {
        int c0;

        while (readPageLine(i, false) != null) {
            // The name sits on the line after its header. Career tables follow until the "Ciclo"
            // header, then the row table runs until the next </TABLE>.
            if (this.currentLine.endsWith("Nombre:</TH>")) {
                name = htmlCleaner.extractTagText(readPageLine(i, false));
                name = htmlCleaner.toTitleCaseDefault(name);

                while (!readPageLine(i, false).endsWith("Ciclo</TH>")) {
                    if (this.currentLine.equals("<TABLE  BORDER=0 ALIGN=\"LEFT\" cellspacing=\"1\" cellpadding=\"2\" width=\"100%\">")) {

                        Carrera buff_info = new Carrera();
                        //registro primer encabezado de datos del estudiante
                        c0 = 1;

                        //registrar valores relacionados al encabezado [1]
                        while (!readPageLine(i, false).equals("</TABLE>")) {
                            // Each header's value is on the next line. The counter c0 maps header
                            // position to field, so the page's header order must match the cases.
                            if (this.currentLine.endsWith("</TH>")) {

                                String aux_str;
                                switch (c0++) {
                                    case 1 -> {
                                        aux_str = htmlCleaner.extractTagText(readPageLine(i, false));
                                        // Code and name are both taken from the same cell text.
                                        buff_info.code = htmlCleaner.extractField((byte) 1, aux_str);
                                        buff_info.name = htmlCleaner.toTitleCase((byte) 1, aux_str);
                                    }
                                    case 2 -> {
                                        aux_str = htmlCleaner.extractTagText(readPageLine(i, false));
                                        buff_info.situacion = htmlCleaner.toTitleCaseDefault(aux_str);
                                    }
                                    case 3 -> {
                                        aux_str = htmlCleaner.extractTagText(readPageLine(i, false));
                                        buff_info.centro = htmlCleaner.toTitleCaseDefault(aux_str);
                                    }
                                    case 4 -> {
                                        aux_str = htmlCleaner.extractTagText(readPageLine(i, false));
                                        buff_info.admision = aux_str;
                                    }
                                    case 5 -> {
                                        aux_str = htmlCleaner.extractTagText(readPageLine(i, false));
                                        buff_info.ultimoCiclo = aux_str;
                                    }
                                    case 6 -> {
                                        aux_str = htmlCleaner.extractTagText(readPageLine(i, false));
                                        buff_info.nivel = htmlCleaner.toTitleCaseDefault(aux_str);
                                        // The comparison ignores case, so title-casing first does
                                        // not change the outcome. Every other level name maps to
                                        // 1.
                                        if(buff_info.nivel.equalsIgnoreCase("SISTEMA DE EDUCACION MEDIA SUPERIOR"))
                                            buff_info.sistema = 2;
                                        else
                                            buff_info.sistema = 1;
                                    }
                                    case 7 -> {
                                        aux_str = htmlCleaner.extractTagText(readPageLine(i, false));
                                        buff_info.sede = htmlCleaner.toTitleCaseDefault(aux_str);
                                    }
                                }
                            }
                        }
                        // A c0 still at 1 means no header cell was seen, so an empty table adds no
                        // record.
                        if (c0 != 1)
                            records.add(buff_info);
                    }
                }


                while (!readPageLine(i, false).equals("</TABLE>")) {
                    if (this.currentLine.equals("<TR>")) {
                        IngresoRecord data = new IngresoRecord();
                        c0 = 1;
                        //registrar los datos del registro
                        while (!readPageLine(i, false).equals("</TR>")) {
                            // Cells are mapped by position, in the order of the cases.
                            if (this.currentLine.endsWith("</TD>")) {
                                switch (c0++) {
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
                        // A row with no cells is not added.
                        if (c0 != 1)
                            rows.add(data);
                    }
                }
            }
        }
    }


    @Override
    public void onPostExecute(Object obj) {
        // Success is promoted from state 0 only when a name and at least one career record were
        // parsed.
        if (result.status == 0 && !name.isEmpty() && records.size() >= 1)
            result.status = 1;

        ProfileListener listener = this.listener;
        TaskResult result = this.result;
        String str = this.name;
        List<Carrera> list1 = this.records;
        List<IngresoRecord> list2 = this.rows;
        RegistrationTask listener0 = (RegistrationTask)listener;
        Objects.requireNonNull(listener0);
        if (result.status == 1) {
            AccountData account = listener0.user;
            account.name = str;
            account.careers = list1;
            account.ingresos = list2;
        }
        // cachedResult is set inside the lock before notify, so a thread waiting on the listener
        // sees it on wakeup. This happens on failure too.
        synchronized (listener0) {
            listener0.cachedResult = result;
            listener0.notify();
        }
    }
}
