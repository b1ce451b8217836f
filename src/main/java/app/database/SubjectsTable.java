/*
 * Stores a user's subjects per career and cycle in Materias. insertSubject copies one Course into
 * one row, and deleteByUserCareerCycle removes a whole group. Careers are matched by their text,
 * not by a numeric id as in the other tables.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.model.Course;

public class SubjectsTable extends BaseTable {
    private final static String COL_ID_USUARIO = "user_id";
    private final static String COL_CARRERA = "carrera";
    private final static String COL_CICLO = "ciclo";
    private final static String COL_NRC = "nrc";
    private final static String COL_CLAVE = "clave";
    private final static String COL_MATERIA = "materia";
    private final static String COL_SECCION = "seccion";
    private final static String COL_CREDITOS = "creditos";

    public SubjectsTable() {
        super("Materias", new String[][]{
                new String[]{COL_ID_USUARIO, "INTEGER"},
                new String[]{COL_CARRERA, "TEXT"},
                new String[]{COL_CICLO, "TEXT"},
                new String[]{COL_NRC, "TEXT"},
                new String[]{COL_CLAVE, "TEXT"},
                new String[]{COL_MATERIA, "TEXT"},
                new String[]{COL_SECCION, "TEXT"},
                new String[]{COL_CREDITOS, "TEXT"}
        });
    }

    public SubjectsTable(Context context) {
        this();
        initHelper(context);
    }

    /**
     * Removes every subject of this user whose carrera and ciclo text match exactly; with no
     * matches it changes nothing.
     */
    public void deleteByUserCareerCycle(long userId, String carrera, String ciclo) {
        SQLiteDatabase db = getDatabase();

        db.delete(tableName,
                COL_ID_USUARIO + " =? AND " +
                COL_CARRERA + " =? AND " +
                COL_CICLO + " =?",
                new String[] {String.valueOf(userId), carrera, ciclo});
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the insert.
     */
    public long insertSubject(Course subject) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();

        values.put(COL_ID_USUARIO, subject.userId);
        values.put(COL_CARRERA, subject.major);
        values.put(COL_CICLO, subject.ciclo);
        // Indexes 0 to 4 of Course.getValue map in order to nrc, clave, materia, seccion and
        // creditos. If Course changes that order, values land in the wrong columns.
        values.put(COL_NRC, subject.getValue((byte) 0));
        values.put(COL_CLAVE, subject.getValue((byte) 1));
        values.put(COL_MATERIA, subject.getValue((byte) 2));
        values.put(COL_SECCION, subject.getValue((byte) 3));
        values.put(COL_CREDITOS, subject.getValue((byte) 4));

        return db.insert(tableName, null, values);
    }
}
