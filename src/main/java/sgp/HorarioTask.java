/*
 * Fetches a schedule page either as a first page, which also lists the cycles, or for a chosen
 * cycle, and parses it line by line in parseResponse. It then assigns course colours, merges
 * duplicate class entries and derives date periods, all collected in parsedData. onPostExecute
 * reads those keys back to update the ScheduleViewModel, cache the page and save the schedule.
 * cycle, title, readingCycles and cycleFound are preset by the constructor and change during
 * parsing. parser and calendar serve shiftDateToId. initFormats must run before parsing.
 */
package sgp;

import common.Helpers;
import events.ConsumableEvent;

import android.os.AsyncTask;

import app.database.CustomTable;
import app.database.SaveScheduleTask;
import app.files.CacheFiles;
import app.http.HtmlPageTask;
import app.io.ScheduleWriter;
import model.ClaseHorario;
import app.model.Course;
import net.HttpSession;
import app.session.AppState;
import app.session.CoursePalette;
import app.task.TaskResult;
import app.util.PageText;

import com.jalvivia.udege.ui.horario.ScheduleViewModel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import logging.Logger;

/**
 * Downloads one schedule page and parses it into parsedData: student details, cycle codes and titles,
 * courses with their class entries, date periods and a timestamp. onPostExecute then pushes these
 * into the ScheduleViewModel.
 */
public class HorarioTask extends HtmlPageTask {
    /**
     * Declares nothing. onPostExecute casts the listener to ScheduleViewModel, so the listener
     * passed in must be one.
     */
    public interface ScheduleListener {
    }

    public final ScheduleListener listener;
    /**
     * Queried once per course during parsing for a stored colour.
     */
    public final CustomTable repository;
    /**
     * Written into every Course and used as part of the stored-colour key.
     */
    public final long studentId;
    /**
     * The first constructor reads it from the request entry majrp and the second from majrP.
     * String.valueOf turns a missing entry into "null".
     */
    public final String major;
    /**
     * Filled only at the end of parseResponse and read by key in onPostExecute.
     */
    public final Map<String, Object> parsedData;
    public String cycle;
    /**
     * Copied into course.ciclo at the moment each course row is read, so the value in effect at
     * that point of the page is the one kept.
     */
    public String title;
    public int cycleIndex;
    public SimpleDateFormat parser;
    public Calendar calendar;
    /**
     * True until a cycle select has been read, so only the first select is parsed.
     */
    public boolean readingCycles;
    public boolean cycleFound;

    /**
     * First-page constructor. The cycle list is read from the page itself, so cycle and title keep
     * their defaults ("100000", "-") until the page supplies a selected option or a heading.
     */
    public HorarioTask(ScheduleListener listener, Map<String, Object> request, CustomTable repository, long idpersona) {
        // HttpSession adds nothing to ConnectionConfig.
        super(new HttpSession());

        this.cycle = "100000";
        this.title = "-";
        this.cycleIndex = 0;
        this.readingCycles = true;
        this.cycleFound = false;

        this.listener = listener;
        this.repository = repository;
        this.studentId = idpersona;
        parsedData = new LinkedHashMap<>();

        initFormats();

        major = String.valueOf(request.get("majrp"));
        this.url = UrlHelper.buildUrl("/wal/sgpregi.horario?");
        setRequest((byte) 0, request);
        needsGate = true;
    }

    @Override
    public void parseResponse(BufferedReader reader) throws IOException {
        // Declared here, but only used in the period step after the page loop.
        int startDate;
        PageText cleaner = new PageText();

        // Titles and codes are built in step, so index i in one should match index i in the other.
        // onPostExecute hands them on as cycleNames and cycles.
        List<String> cycles_title_list = new ArrayList<>();
        List<String> cycles_title_p_list = new ArrayList<>();
        List<Course> courses_list = new ArrayList<>();
        // Stays null unless the student table is found, which decides whether datos_estudiante is
        // stored.
        HashMap<String, String> details = null;

        // Makes sure the student table is parsed only once.
        boolean unread_details = true;

        // readPageLine stores each line in currentLine and returns null at the end of the stream,
        // which ends this loop.
        while (readPageLine(reader, true) != null) {
            checkSession(currentLine);

            //obtener detalles del estudiante
            if (unread_details && currentLine.contains("DATOS DEL ESTUDIANTE")) {
                // parseTable reads the table's lines from the same reader, so the outer loop
                // carries on after the table.
                details = parseTable(reader, true);
                unread_details = scanning = false;
            }

            //obtener ciclo actual
            if (readingCycles && currentLine.startsWith("<SELECT NAME=\"pCiclo\"")) {
                // Options are read until a line equals exactly "</SELECT>". extractField 2 gives
                // an option's code and extractField 3 its title.
                while (!readPageLine(reader, true).equals("</SELECT>")) {
                    // A selected option also overwrites cycle and title, so later course rows and
                    // parsedData use it.
                    if (currentLine.startsWith("<OPTION SELECTED value='")) {
                        cycle = cleaner.extractField((byte) 2, currentLine);
                        title = cleaner.extractField((byte) 3, currentLine);
                        cycles_title_p_list.add(cycle);
                        cycles_title_list.add(title);
                        cycleFound = true;
                    } else if (currentLine.startsWith("<OPTION value='")) {
                        cycles_title_p_list.add(cleaner.extractField((byte) 2, currentLine));
                        cycles_title_list.add(cleaner.extractField((byte) 3, currentLine));
                    }
                }
                // With no selected option, the default cycle code is put first in the code list.
                // The matching title can only come from the "Horario de cursos" heading below,
                // which inserts it at position 0 of the title list.
                if (!cycleFound)
                    cycles_title_p_list.add(0, cycle);
                readingCycles = false;
            }
            // Fallback title from the heading, tried only while no option was selected. An empty
            // result leaves cycleFound false, so later lines are still checked.
            if (!cycleFound && currentLine.contains("Horario de cursos")) {
                // Field 4 of the heading line holds the title.
                title = cleaner.extractField((byte) 4, currentLine);
                if (!title.isEmpty()) {
                    cycles_title_list.add(0, title);
                    cycleFound = true;
                }
            }

            // The header row of the schedule table marks the parse as successful, even if no
            // course rows follow.
            if (currentLine.equals("<TR bgcolor=\"#A9C0DB\">")) {
                byte index;
                result.status = 1;

                // Rows are read until a line equals exactly "</TABLE>". Lines outside the two data
                // row colours are passed over.
                while (!readPageLine(reader, true).equals("</TABLE>")) {
                    // Only these two alternating row colours carry data. A row whose first cell is
                    // a <TD> starts a new course. Any other row holds extra class times for the
                    // course above.
                    if (currentLine.equals("<TR bgcolor=\"#e5e5e5\">") ||
                            currentLine.equals("<TR bgcolor=\"#FFFFFF\">")) {
                        // The line read here is consumed. In the new-course branch it is the first
                        // cell. In the continuation branch it is skipped, and cells start with the
                        // next line.
                        if (readPageLine(reader, true).startsWith("<TD>")) {
                            //nueva fila

                            Course course = new Course();
                            course.userId = studentId;
                            course.major = major;
                            // course.ciclo takes the title, not the cycle code.
                            course.ciclo = title;

                            ClaseHorario class_info = new ClaseHorario();
                            index = 0;
                            // A do-while, because the first cell is already in currentLine from
                            // the check above and must be parsed before reading on.
                            do {
                                String value = cleaner.extractTagText(currentLine);
                                // Columns are mapped by position, so the cell order must match the
                                // page. Cells 0-4 fill the Course and cells 5-16 fill the
                                // ClaseHorario.
                                if (index < 5) {
                                    // primeras 5 columnas (respetar orden de colunas)

                                    if (index == 2)     //nombre de la materia
                                        value = cleaner.toTitleCaseDefault(value);
                                    course.setCampo(index++, value);
                                } else {
                                    //[5, 16]
                                    if (value.equalsIgnoreCase("<BR>") || value.isEmpty())
                                        value = "-";

                                    // Cells 15 and 16 are kept both as text and as integer date
                                    // ids in fields 17 and 18. Those integers drive the period
                                    // calculation below.
                                    if (index == 14)    //salon
                                        value = cleaner.toTitleCase((byte) 0, value);
                                    // parseDateToInt runs on the value after the "-" substitution,
                                    // and the text form is still stored at index 15 by the line
                                    // below.
                                    if (index == 15)//fecha inicial
                                        class_info.setField((byte) 17, cleaner.parseDateToInt(value));
                                    if (index == 16)//fecha final
                                        class_info.setField((byte) 18, cleaner.parseDateToInt(value));
                                    class_info.setField(index++, value);
                                }
                            } while (!readPageLine(reader, true).equals("</TR>"));

                            course.entries.add(class_info);
                            courses_list.add(course);
                        } else {
                            //continua info clase

                            ClaseHorario entry = new ClaseHorario();
                            // Continuation rows lack the five course columns, so numbering starts
                            // at 5 to keep the same field indexes as a full row.
                            index = 5;
                            // The cell loop stops at "</TR>". A row with fewer than 12 cells
                            // leaves the higher fields unset.
                            while (!readPageLine(reader, true).equals("</TR>")) {
                                String value = cleaner.extractTagText(currentLine);
                                if (value.equalsIgnoreCase("<BR>") || value.isEmpty())
                                    value = "-";
                                if (index == 14)    //salon
                                    value = cleaner.toTitleCase((byte) 0, value);
                                if (index == 15)//fecha inicial
                                    entry.setField((byte) 17, cleaner.parseDateToInt(value));
                                if (index == 16)//fecha final
                                    entry.setField((byte) 18, cleaner.parseDateToInt(value));

                                entry.setField(index++, value);
                            }

                            // A continuation row always attaches to the most recently added
                            // course.
                            Course course = courses_list.get(courses_list.size() - 1);
                            course.entries.add(entry);
                        }
                    }
                }
            }
        }

        //guardo el formato para el timestamp
        String timestamp = formatter.format(new Date());


        //genero los colores para cada materia

        List<byte[]> colors_list = new ArrayList<>();           //lista con los numeros de colores sin usar

        // Colour pool of {index, round} pairs, one for each index from 0 to CoursePalette.maxIndex.
        // Entries are drawn without replacement, so courses get distinct pairs until the pool runs
        // out.
        for (byte colorIndex = 0; colorIndex <= CoursePalette.maxIndex; colorIndex++) {   //llenar la lista
            // The second byte is the round. Fresh pools after the first use rounds 1, 2 and so on.
            colors_list.add(new byte[]{colorIndex, 0});
        }
        // Example, with a maxIndex of 9: 12 courses with no stored colour take ten distinct {i, 0}
        // pairs. The empty pool is refilled with {i, 1}, repetitions becomes 2, and the last two
        // courses draw from round 1.
        byte repetitions = 1;
        int size;
        Course course;
        byte[] color_id;
        float[] color_values;

        for (Course item : courses_list) {
            course = item;
            // -1 sentinels that loadCustom overwrites in place when a colour is stored.
            color_id = new byte[]{-1, -1};
            color_values = new float[]{-1, -1, -1};

            // A stored colour takes priority: first a colour id, then custom values. A -1 left in
            // place means nothing was stored, and such courses take no entry from the pool.
            repository.loadCustom(studentId, major, course.ciclo,
                    course.getValue((byte) 0), color_id, color_values);
            if (color_id[0] != -1) {
                //existe un color guardado en la bd
                course.setColorIds(color_id);
            } else {
                if (color_values[0] != -1) {
                    //si se ingreso un color personal
                    course.setColorValues(color_values);
                } else {
                    //no se guardo un color en la bd
                    //obtener color "valido"
                    if (colors_list.size() == 0) {
                        //generar una lista nueva de colores
                        colors_list = new ArrayList<>();
                        for (byte colorIndex = 0; colorIndex <= CoursePalette.maxIndex; colorIndex++) {   //llenar la lista
                            colors_list.add(new byte[]{colorIndex, repetitions});
                        }
                        repetitions++;
                    }

                    //generar un indice aleatorio de la lista
                    size = colors_list.size() - 1;
                    // nextInt(size + 1) covers every index from 0 to size, which is the whole
                    // remaining list.
                    int color_index = new Random().nextInt(size + 1);

                    course.setColorIds(colors_list.get(color_index));
                    //borrar el elemento de la lista para evitar repetidos
                    colors_list.remove(color_index);
                }
            }
        }


        //unifico entradas: si dos entradas tienen la misma hora, los mismos dias
        //y las mismas fechas, se combinan en una sola

        for (Course item : courses_list) {
            course = item;
            int index_to_remove; //indice del elemento a eliminar
            // After each single merge the whole pair scan restarts, until a full pass finds no
            // match. Three identical entries A, B and C take three passes: C is found first,
            // because a later match for A ends the pass; then B; then none. A absorbs both.
            do {
                ClaseHorario entry, other;
                index_to_remove = -1;
                // Fixed for the pass, which is sound because removal happens only after the pass
                // ends.
                int c_limit = course.entries.size();
                outerloop:
                for (int first = 0; first < c_limit; first++) {
                    entry = course.entries.get(first);
                    for (int second = first + 1; second < c_limit; second++) {
                        other = course.entries.get(second);
                        // Field 14, the room, and fields 17 and 18 are not compared, so entries
                        // that differ only in room merge, and the kept entry's room stays.
                        if (entry.getField((byte) 5).equals(other.getField((byte) 5)) &&    //hora inicial
                                entry.getField((byte) 6).equals(other.getField((byte) 6))&& //hora final
                                entry.getField((byte) 7).equals(other.getField((byte) 7))&& //lunes
                                entry.getField((byte) 8).equals(other.getField((byte) 8))&& //martes
                                entry.getField((byte) 9).equals(other.getField((byte) 9))&& //miercoles
                                entry.getField((byte) 10).equals(other.getField((byte) 10))&&//jueves
                                entry.getField((byte) 11).equals(other.getField((byte) 11))&&//viernes
                                entry.getField((byte) 12).equals(other.getField((byte) 12))&&//sabado
                                entry.getField((byte) 13).equals(other.getField((byte) 13))&&//domingo
                                entry.getField((byte) 15).equals(other.getField((byte) 15))&&//fecha inicial
                                entry.getField((byte) 16).equals(other.getField((byte) 16))) { //fecha final

                            //en caso de tener el mismo profesor: omitir
                            for (String prof : other.groups) {
                                boolean not_a_duplicate = true;
                                for (String known : entry.groups) {
                                    if (known.equals(prof)) {
                                        not_a_duplicate = false;
                                    }
                                }
                                if (not_a_duplicate)
                                    entry.groups.add(prof);
                            }

                            // The later entry of the pair is the one removed.
                            index_to_remove = second;
                            break outerloop;
                        }
                    }
                }
                if (index_to_remove != -1) //limpiar la entrada de la lista
                    course.entries.remove(index_to_remove);
            } while (index_to_remove != -1);
        }

        //de todas las entradas obtengo el periodo de tiempo--------------

        List<Integer[]> periodos_duplicates = new ArrayList<>();

        boolean a_date;

        // Collects the distinct (start, end) date-id pairs across all entries. Entries where
        // either id is 0, meaning not parsed, are ignored.
        for (Course item : courses_list) {
            {
                for (ClaseHorario entry : item.entries) {
                    a_date = true;

                    //obtener los numeros de fecha de la entrada
                    startDate = entry.getInteger((byte) 17);                    //fecha de inicio
                    int endDate = entry.getInteger((byte) 18);                    //fecha final
                    if (startDate == 0 || endDate == 0) a_date = false;    //no existen fechas de inicio o final

                    //si la entrada es una fecha
                    if (a_date) {
                        boolean new_period = true;

                        for (Integer[] periodos_duplicate : periodos_duplicates) {
                            //comparar si el periodo ya existe en la lista
                            if (periodos_duplicate[0] == startDate && periodos_duplicate[1] == endDate) {
                                new_period = false;
                                break;
                            }
                        }
                        if (new_period) { //no existe el periodo
                            Integer[] new_date = new Integer[2];
                            new_date[0] = startDate;
                            new_date[1] = endDate;
                            periodos_duplicates.add(new_date);
                        }
                    }
                }
            }
        }

        List<Integer> curr_title_p_list = new ArrayList<>();   //fechas iniciales
        List<Integer> final_date_list = new ArrayList<>();     //fechas finales

        // Splits the pairs into separate lists of distinct start ids and distinct end ids.
        for (Integer[] periodo_duplicate : periodos_duplicates) {
            boolean no_duplicate = true;

            for (Integer periodo : curr_title_p_list) {
                if (periodo_duplicate[0].equals(periodo)) {
                    no_duplicate = false;
                    break;
                }
            }
            if (no_duplicate)
                curr_title_p_list.add(periodo_duplicate[0]);

            no_duplicate = true;
            for (Integer periodo : final_date_list) {
                if (periodo_duplicate[1].equals(periodo)) {
                    no_duplicate = false;
                    break;
                }
            }
            if (no_duplicate)
                final_date_list.add(periodo_duplicate[1]);
        }

        //ordenar
        Collections.sort(curr_title_p_list, Integer::compareTo);
        Collections.sort(final_date_list, Integer::compareTo);

        List<Integer> aux_final_date_list = new ArrayList<>();
        Integer value;

        //agregar un dia antes a las fechas iniciales y un dia despues a las finales

        //dias anteriores
        for (int i = 1; i < curr_title_p_list.size(); i++) {
            value = shiftDateToId(String.valueOf(curr_title_p_list.get(i)), -1);
            // A 0 from a failed shift is dropped, which can leave the merged list with an odd
            // count.
            if (value != 0) aux_final_date_list.add(value);
        }

        List<Integer> aux_curr_title_p_list = new ArrayList<>();
        //dias despues
        for (int i = 0; i < final_date_list.size() - 1; i++) {
            value = shiftDateToId(String.valueOf(final_date_list.get(i)), 1);
            if (value != 0) aux_curr_title_p_list.add(value);
        }

        curr_title_p_list.addAll(aux_curr_title_p_list);
        final_date_list.addAll(aux_final_date_list);

        //unir y ordenar todas las fechas
        List<Integer> aux_final_date_list0 = new ArrayList<>();

        aux_final_date_list0.addAll(curr_title_p_list);
        aux_final_date_list0.addAll(final_date_list);
        Collections.sort(aux_final_date_list0, Integer::compareTo);

        byte i;
        List<Integer[]> dates_list = new ArrayList<>();
        //recorrer el array de fechas de dos en dos y agregar a un nuevo array de periodos
        for (i = 0; i < aux_final_date_list0.size() - 1; i++) {
            Integer[] new_range = new Integer[2];
            new_range[0] = aux_final_date_list0.get(i);
            new_range[1] = aux_final_date_list0.get(++i);
            dates_list.add(new_range);
        }

        String[] dates_list_str = new String[dates_list.size()];
        for (i = 0; i < dates_list.size(); i++) {
            Integer[] dates = dates_list.get(i);
            // A one-day range is shown as a single date instead of "x - x".
            if (!dates[0].equals(dates[1]))
                dates_list_str[i] = cleaner.formatDate(dates[0], true) + " - " + cleaner.formatDate(dates[1], true);
            else
                dates_list_str[i] = cleaner.formatDate(dates[0], true);
        }

        // The key is present only when the student table was found. The view model then receives
        // null from get().
        if (details != null)
            parsedData.put("datos_estudiante", details);

        // These key names must match the ones onPostExecute reads. periodos holds display strings
        // and peridos_int the Integer pairs they came from.
        parsedData.put("titulo_horario", title);
        parsedData.put("cicloP", cycle);

        parsedData.put("ciclos_list", cycles_title_list);
        parsedData.put("ciclosP_list", cycles_title_p_list);
        parsedData.put("materias_list", courses_list);
        parsedData.put("periodos", dates_list_str);
        parsedData.put("peridos_int", dates_list);
        parsedData.put("timestamp", timestamp);
        // Always 0 on a first-page fetch and pageIndex for a chosen cycle.
        parsedData.put("ciclo_index", cycleIndex);
    }

    /**
     * Constructor for a chosen cycle. cycle and title both come from "cicloP". The cycle list and
     * the heading fallback are skipped by presetting readingCycles and cycleFound. pageIndex is
     * returned as "ciclo_index".
     */
    public HorarioTask(ScheduleListener listener, Map<String, Object> request, CustomTable repository, long idpersona, String cycle, int pageIndex) {
        super(new HttpSession());

        // Defaults as in the first constructor, partly overwritten below.
        this.cycle = "100000";
        this.title = "-";
        this.cycleIndex = 0;
        this.readingCycles = true;
        this.cycleFound = false;

        this.listener = listener;
        this.repository = repository;
        this.studentId = idpersona;
        parsedData = new LinkedHashMap<>();

        initFormats();

        major = String.valueOf(request.get("majrP"));
        this.cycle = String.valueOf(request.get("cicloP"));
        // The cycle parameter shadows the field here, so title comes from the constructor's cycle
        // argument, while the field cycle above comes from cicloP.
        this.title = cycle;
        this.cycleIndex = pageIndex;
        // With readingCycles false, no cycle list is parsed, so ciclos_list and ciclosP_list stay
        // empty and onPostExecute keeps the view model's earlier cycle names.
        this.readingCycles = false;
        this.cycleFound = true;
        this.url = UrlHelper.buildUrl("/wal/sfpcoal.horario");
        this.setRequest((byte) 1, request);
        needsGate = true;
    }


    /**
     * parser turns yyyyMMdd strings into integer date ids and back. formatter, in es-MX, produces
     * the stored timestamp text. Both must exist before parseResponse runs.
     */
    public final void initFormats() {
        calendar = Calendar.getInstance();
        // Locale lowercases the language, so this is the locale es_MX.
        Locale locale = new Locale("ES", "MX");
        parser = new SimpleDateFormat("yyyyMMdd", locale);
        // formatter is declared further down. Field order does not matter for this assignment.
        formatter = new SimpleDateFormat("d MMM yyyy 'a las' HH:mm", locale);
    }

    /**
     * Shifts a yyyyMMdd id by a number of days. Calendar.add carries over month and year ends, so
     * 31 January plus 1 gives 1 February. Returns 0 when parsing fails.
     */
    public final Integer shiftDateToId(String date_str, int days) {
        Integer result = 0;
        try {
            Date current_date = parser.parse(date_str);
            if (current_date != null) {
                calendar.setTime(current_date);
                // Negative days go back, so -1 gives the day before.
                calendar.add(Calendar.DAY_OF_YEAR, days);

                Date modified_date = calendar.getTime();
                // getTime gives milliseconds, which DateFormat.format takes as a Number. The
                // yyyyMMdd text then parses back into an integer id.
                result = Integer.parseInt(parser.format((modified_date).getTime()));
            }
        } catch (ParseException | NumberFormatException nfe) {
            nfe.printStackTrace();
            Logger.logError(nfe);
        }
        return result;
    }


    public SimpleDateFormat formatter;

    @Override
    public void onPostExecute(Object obj) {
        // The fields are copied into locals before use.
        ScheduleListener listener = this.listener;
        TaskResult result = this.result;
        Map<String, Object> parsedData = this.parsedData;
        StringBuilder page = this.pageText;
        ScheduleViewModel viewModel = (ScheduleViewModel) listener;
        Objects.requireNonNull(viewModel);
        // Student data is passed before the state check, so it is also sent on failure, possibly
        // as null.
        viewModel.sendReport((Map) parsedData.get("datos_estudiante"));
        if (result.status == 1) {
            Integer idx = (Integer) parsedData.get("ciclo_index");
            // idx is null only when parseResponse stopped before its final puts.
            if (idx != null) {
                viewModel.pageIndex = idx;
            }
            if (!(page == null || page.toString().isEmpty())) {
                CacheFiles files = new CacheFiles(viewModel.getContext());
                try {
                    // The raw page is cached in two files named from "cicloP", written in the
                    // background, and only when page text exists. A file that cannot be opened is
                    // logged and the rest still runs.
                    String[] fileNames = files.fileNames(parsedData.get("cicloP"));
                    AppState state = AppState.instance;
                    // Both files are opened under the session user's id. If the first open fails,
                    // the second is not attempted.
                    FileOutputStream output = files.openOutput(state.session.id, fileNames[0]);
                    FileOutputStream nightOutput = files.openOutput(state.session.id, fileNames[1]);
                    // ScheduleWriter receives both streams and the page text and runs on the
                    // shared thread pool.
                    new ScheduleWriter(output, nightOutput, page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Logger.logError(e);
                }
            }
            String title = (String) parsedData.get("titulo_horario");
            if (title != null) {
                // "-" is the default title, so it produces the plain heading.
                if (!title.equals("-")) {
                    title = Helpers.concat("Horario ", title);
                } else {
                    title = "Horario";
                }
                viewModel.messageEvent.setValue(title);
            }
            String timestamp = (String) parsedData.get("timestamp");
            if (timestamp != null) {
                // When timeFormat is set, the timestamp is reformatted before being made relative.
                if (AppState.instance.timeFormat) {
                    timestamp = viewModel.formatTimestamp(timestamp);
                }
                timestamp = viewModel.formatRelativeDate(timestamp);
            } else {
                timestamp = "";
            }
            viewModel.statusText.setValue(timestamp);
            List<String> group_names = (List) parsedData.get("ciclos_list");
            // Names are replaced only when the page listed cycles. A chosen-cycle fetch leaves the
            // earlier names and codes in place.
            if (group_names != null && group_names.size() > 0) {
                String[] names = new String[group_names.size()];
                int index = 0;
                while (index < names.length) {
                    names[index] = (String) group_names.get(index);
                    byte next = (byte) (index + 1);
                    index = next;
                }
                viewModel.cycleNames = names;
                viewModel.cycles = (List) parsedData.get("ciclosP_list");
            }
            // Indexes cycleNames by pageIndex, so cycleNames must already hold an entry at that
            // index, either from this result or an earlier one.
            new SaveScheduleTask(viewModel.getContext(), AppState.instance.session.id, AppState.currentCareer().id, AppState.currentCareerName(), viewModel.cycleNames[viewModel.pageIndex], parsedData).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            List<Course> courses = (List) parsedData.get("materias_list");
            if (courses == null) {
                // An empty list stands in so the view model never gets null entries.
                courses = new ArrayList();
            }
            viewModel.scheduleEntries = courses;
            viewModel.updateTimeRange();
            viewModel.updatePeriods((String[]) parsedData.get("periodos"), (List) parsedData.get("peridos_int"));
            // A schedule came: the pending-surveys panel of an earlier fetch goes.
            viewModel.statusCode.setValue((byte) 0);
        } else if (result.status == 0) {
            int errorType = result.errorType;
            // Only error types 1 and 2 have handling here. Any other state goes to handleError.
            if (errorType != 1) {
                if (errorType == 2) {
                    viewModel.statusCode.setValue((byte) 1);
                }
            } else {
                Helpers.fireEvent(viewModel.sessionResult);
            }
        } else {
            // Reached only for statuses other than 0 and 1.
            viewModel.handleError(result, true);
        }
        // Always sent last, on every outcome.
        viewModel.refreshing.setValue(Boolean.FALSE);
    }
}
