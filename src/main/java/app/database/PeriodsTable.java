/*
 * Stores named periods with integer start and end values, grouped by user, career id and cycle.
 * insertPeriods writes one row per name. getPeriods reads a group back in the same split shape of
 * names plus ranges. deletePeriods removes a whole group. The table has no UNIQUE constraint, so
 * inserting the same group twice keeps both copies.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class PeriodsTable extends BaseTable {
    private final static String COL_ID_USUARIO = "user_id";
    private final static String COL_ID_CARRERA = "carrera_id";
    private final static String COL_CICLO = "ciclo";
    private final static String COL_PERIODO = "periodo";
    private final static String COL_INICIO = "inicio";
    private final static String COL_FIN = "fin";

    public PeriodsTable() {
        super("Periodos", new String[][]{
                new String[]{COL_ID_USUARIO, "INTEGER"},
                new String[]{COL_ID_CARRERA, "INTEGER"},
                new String[]{COL_CICLO, "TEXT"},
                new String[]{COL_PERIODO, "TEXT"},
                new String[]{COL_INICIO, "INTEGER"},
                new String[]{COL_FIN, "INTEGER"}
        });
    }

    public PeriodsTable(Context context) {
        this();
        initHelper(context);
    }

    /**
     * Returns an insertion-ordered map with two entries. "periodos" is a String[] of names.
     * "peridos_int" is a list of {inicio, fin} pairs, where each index matches the name at the
     * same position. With no matching rows, these are a zero-length array and an empty list.
     */
    public HashMap<String, Object> getPeriods(long userId, long carreraId, String cycle) {
        SQLiteDatabase db = getDatabase();
        HashMap<String, Object> periodos = new LinkedHashMap<>();

        // The query has no ORDER BY, so rows arrive in whatever order SQLite returns them.
        Cursor cursor = db.query(tableName,
                new String[]{COL_PERIODO, COL_INICIO, COL_FIN},
                COL_ID_USUARIO + " =? AND " +
                COL_ID_CARRERA + " =? AND " +
                COL_CICLO + " =?",
                new String[]{String.valueOf(userId), String.valueOf(carreraId), cycle},
                null, null, null);

        String[] names = new String[0];
        ArrayList<Integer[]> ranges = new ArrayList<>();
        int row = 0;
        int size = cursor.getCount();

        // The array is sized from getCount and each row fills the next slot. For example, three
        // rows give names[0] to names[2] and three ranges.
        if (size > 0) {
            names = new String[size];

            cursor.moveToFirst();

            do {
                names[row++] = cursor.getString(0);
                ranges.add(new Integer[]{
                        cursor.getInt(1),
                        cursor.getInt(2)
                });
            } while (cursor.moveToNext());
        }

        periodos.put("periodos", names);
        periodos.put("peridos_int", ranges);

        cursor.close();

        return periodos;
    }

    /**
     * periods and periodsRaw are parallel: row i stores periods[i] with periodsRaw.get(i)[0] as
     * inicio and [1] as fin. So periodsRaw needs at least periods.length entries of at least two
     * values each, or an index exception stops the loop partway. Each insert runs on its own, not
     * inside one transaction.
     */
    public void insertPeriods(long userId, long carreraId, String cycle, String[] periods, List<Integer[]> periodsRaw) {
        SQLiteDatabase db = getDatabase();

        for (int i = 0; i < periods.length; i++) {
            ContentValues values = new ContentValues();

            values.put(COL_ID_USUARIO, userId);
            values.put(COL_ID_CARRERA, carreraId);
            values.put(COL_CICLO, cycle);
            values.put(COL_PERIODO, periods[i]);
            values.put(COL_INICIO, periodsRaw.get(i)[0]);
            values.put(COL_FIN, periodsRaw.get(i)[1]);

            db.insert(tableName, null, values);
        }
    }

    public void deletePeriods(long userId, long carreraId, String cycle) {
        SQLiteDatabase db = getDatabase();

        db.delete(tableName,
                COL_ID_USUARIO + " =? AND " +
                COL_ID_CARRERA + " =? AND " +
                COL_CICLO + " =?",
                new String[] {String.valueOf(userId), String.valueOf(carreraId), cycle});
    }
}
