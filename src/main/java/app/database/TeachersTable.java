/*
 * Declares the Profesores table of teacher name, email and phone per user. UNIQUE is on nombre
 * alone, so under SQLite's default conflict handling a second row with the same name fails to
 * insert, even for another user.
 */
package app.database;

import android.content.Context;

public class TeachersTable extends BaseTable {
    private final static String COL_ID_USUARIO = "user_id";
    private final static String COL_NOMBRE = "nombre";
    private final static String COL_EMAIL = "email";
    private final static String COL_TELEFONO = "telefono";

    public TeachersTable() {
        super("Profesores", new String[][]{
                new String[]{COL_ID_USUARIO, "INTEGER"},
                new String[]{COL_NOMBRE, "TEXT"},
                new String[]{COL_EMAIL, "TEXT"},
                new String[]{COL_TELEFONO, "TEXT"}
        }, new String[]{COL_NOMBRE});
    }

    public TeachersTable(Context context) {
        this();
        initHelper(context);
    }
}
