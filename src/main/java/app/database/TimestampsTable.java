/*
 * Keeps one timestamp string per user, career id and cycle. The UNIQUE constraint over those three
 * lets saveTimestamp overwrite a value instead of adding rows, and getTimestamp reads the stored
 * value back.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TimestampsTable extends BaseTable {
    private final static String COL_ID_USUARIO = "user_id";
    private final static String COL_ID_CARRERA = "carrera_id";
    private final static String COL_CICLO = "ciclo";
    private final static String COL_TIMESTAMP = "timestamp";

    public TimestampsTable() {
        super("Timestamps", new String[][]{
                new String[]{COL_ID_USUARIO, "INTEGER"},
                new String[]{COL_ID_CARRERA, "INTEGER"},
                new String[]{COL_CICLO, "TEXT"},
                new String[]{COL_TIMESTAMP, "TEXT"}
        }, new String[]{COL_ID_USUARIO, COL_ID_CARRERA, COL_CICLO});
    }

    public TimestampsTable(Context context) {
        this();
        initHelper(context);
    }

    public String getTimestamp(long userId, long carreraId, String cycle) {
        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.query(tableName,
                new String[]{COL_TIMESTAMP},
                COL_ID_USUARIO + " =? AND " +
                COL_ID_CARRERA + " =? AND " +
                COL_CICLO + " =?",
                new String[] {String.valueOf(userId), String.valueOf(carreraId), cycle},
                null, null, null);

        // This empty string is what the caller gets when no row matches the triple.
        String timestamp = "";

        if (cursor.moveToFirst())
            timestamp = cursor.getString(0);

        cursor.close();

        return timestamp;
    }

    public void saveTimestamp(long userId, long carreraId, String cycle, String timestamp) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();

        values.put(COL_ID_USUARIO, userId);
        values.put(COL_ID_CARRERA, carreraId);
        values.put(COL_CICLO, cycle);
        values.put(COL_TIMESTAMP, timestamp);

        // replace runs INSERT OR REPLACE: when the UNIQUE triple clashes, the old row is deleted
        // and a new one is inserted with a new id. For example, saving "A" and then "B" for user
        // 1, career 2, cycle "X" leaves a single row holding "B".
        db.replace(tableName, null, values);
    }
}
