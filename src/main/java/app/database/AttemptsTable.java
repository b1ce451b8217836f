/*
 * Keeps a per-code attempt counter in the Intentos table, where a new row starts with a count of 1
 * and the current time unless those values are given. getAttempts reads that count through a
 * database handle that the caller supplies.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AttemptsTable extends BaseTable {
    private final static String COL_CODIGO = "codigo";
    private final static String COL_INTENTOS = "intentos";
    private final static String COL_FECHA = "ultimo_intento";

    public AttemptsTable() {
        super("Intentos", new String[][]{
                new String[]{COL_CODIGO, "TEXT"},
                new String[]{COL_INTENTOS, "INTEGER DEFAULT 1"},
                new String[]{COL_FECHA, "DATETIME DEFAULT CURRENT_TIMESTAMP"}
        });
    }

    public AttemptsTable(Context context) {
        this();
        initHelper(context);
    }

    public final int getAttempts(SQLiteDatabase db, String codigo) {
        Cursor cursor = db.query(
                tableName,
                null,
                COL_CODIGO + " =?",
                new String[]{codigo},
                null, null, null
        );

        // Stays 0 when no row has this code, so an unknown code reads as zero attempts.
        int intentos = 0;

        // All columns are selected: id, codigo, intentos
        if (cursor.moveToFirst())
            intentos = cursor.getInt(2);

        cursor.close();

        return intentos;
    }
}
