/*
 * Declares the Promedios table, which holds an average as text for each user and career id. A
 * UNIQUE constraint spans all three columns, so the same user, career and average can be stored
 * only once.
 */
package app.database;

import android.content.Context;

public class AveragesTable extends BaseTable {
    private final static String COL_ID_USUARIO = "user_id";
    private final static String COL_ID_CARRERA = "carrera_id";
    private final static String COL_PROMEDIO = "promedio";

    public AveragesTable() {
        super("Promedios", new String[][]{
                new String[]{COL_ID_USUARIO, "INTEGER"},
                new String[]{COL_ID_CARRERA, "INTEGER"},
                new String[]{COL_PROMEDIO, "TEXT"}
        }, new String[]{COL_ID_USUARIO, COL_ID_CARRERA, COL_PROMEDIO});
    }

    public AveragesTable(Context context) {
        this();
        initHelper(context);
    }
}
