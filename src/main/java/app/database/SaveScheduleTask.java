/*
 * Saves one cycle's schedule data in the background as a single SQLite transaction. The
 * constructor sets up the shared DatabaseHelper and one table object per kind of data.
 * doInBackground then reads the extras map and, for each part present, deletes the old rows and
 * inserts the new ones: cycles, periods, subjects with their classes and colours, and finally the
 * timestamp. Any exception is logged and the transaction ends without being marked successful, so
 * its writes are rolled back.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import errors.AppException;
import model.ClaseHorario;
import app.model.Course;
import logging.Logger;

public class SaveScheduleTask extends AsyncTask<Object, Object, Object> {
    public final CiclosTable ciclos;
    public final PeriodsTable periodos;
    public final SubjectsTable materias;
    public final ClasesTable clases;
    public final CustomTable custom;
    public final TimestampsTable timestamps;

    public final Map<String, Object> extras;
    public final SQLiteDatabase database;
    public final long userId;
    public final long carreraId;
    public final String carrera;
    public final String ciclo;

    public SaveScheduleTask(Context context, long userId, long carreraId, String carrera, String ciclo, Map<String, Object> extras) {
        // Creates the shared helper on first use, from the application context rather than from
        // the passed context itself.
        if (DatabaseHelper.instance == null) {
            DatabaseHelper.instance = new DatabaseHelper(context.getApplicationContext());
        }
        // The writable database is opened in the constructor, on the thread that creates the task,
        // not in the background.
        database = DatabaseHelper.instance.getWritableDatabase();
        ciclos = new CiclosTable(context);
        periodos = new PeriodsTable(context);
        materias = new SubjectsTable(context);
        clases = new ClasesTable(context);
        custom = new CustomTable(context);
        timestamps = new TimestampsTable(context);
        this.userId = userId;
        this.carreraId = carreraId;
        this.carrera = carrera;
        this.ciclo = ciclo;
        this.extras = extras;
    }

    @Override
    public Object doInBackground(Object... params) {
        try {
            this.database.beginTransaction();

            // Cycles are replaced only when the list is non-empty; ciclosP_list is passed as the
            // parallel list that insertCiclos indexes alongside it.
            List<String> ciclosList = (List<String>) this.extras.get("ciclos_list");
            if (ciclosList != null && ciclosList.size() > 0) {
                this.ciclos.deleteCiclos(this.userId, this.carreraId);
                this.ciclos.insertCiclos(this.userId, this.carreraId, (List<String>) this.extras.get("ciclosP_list"), ciclosList);
            }

            // The key is spelled peridos_int, so the map must use that spelling; periods are
            // replaced only for a non-empty array.
            List<Integer[]> periodsInts = (List<Integer[]>) this.extras.get("peridos_int");
            String[] periods = (String[]) this.extras.get("periodos");
            if (periods != null && periods.length > 0) {
                this.periodos.deletePeriods(this.userId, this.carreraId, this.ciclo);
                this.periodos.insertPeriods(this.userId, this.carreraId, this.ciclo, periods, periodsInts);
            }

            List<Course> subjects = (List<Course>) this.extras.get("materias_list");
            if (subjects == null) {
                subjects = new ArrayList<>();
            }

            // Old subjects and classes are deleted for the first subject's cycle, not for
            // this.ciclo, so all subjects in the list are taken to share that cycle.
            if (subjects.size() > 0) {
                String firstCiclo = subjects.get(0).ciclo;
                this.materias.deleteByUserCareerCycle(this.userId, this.carrera, firstCiclo);
                this.clases.deleteClases(this.userId, this.carrera, firstCiclo);
                for (Course course : subjects) {
                    // The id returned by insertSubject is stored before the classes and colours
                    // are written, because both of those rows carry it as materia_id.
                    course.materiaId = this.materias.insertSubject(course);
                    for (ClaseHorario entry : course.entries) {
                        this.clases.insertClase(course, entry);
                    }
                    // getValue(0) supplies the nrc, which is one of Custom's unique columns.
                    this.custom.saveCustom(course.userId, this.carrera, course.ciclo, course.materiaId,
                            course.getValue((byte) 0), course.palette, course.hsl);
                }
            }

            String timestamp = (String) this.extras.get("timestamp");
            // A missing timestamp is saved as an empty string, and a timestamp row is written on
            // every successful run, even when no other part was present.
            if (timestamp == null) {
                timestamp = "";
            }

            this.timestamps.saveTimestamp(this.userId, this.carreraId, this.ciclo, timestamp);
            this.database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                throw new AppException(ex.getMessage());
            } catch (AppException error) {
                Logger.logError(error);
            }
        } finally {
            // Runs in every case, so the transaction begun above is always closed.
            this.database.endTransaction();
        }
        // Nothing is returned, so callers get no success or failure signal from the result.
        return null;
    }

}
