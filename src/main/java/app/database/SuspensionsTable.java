/*
 * Declares the Suspenciones table: per-user, per-career records with type, description, start, end
 * and registration date, all stored as text. Its only constructor leaves helper unset, so
 * getDatabase and deleteRow cannot be used on these instances; they serve only to build the CREATE
 * TABLE SQL.
 */
package app.database;

public class SuspensionsTable extends BaseTable {
    private final static String COL_ID_USUARIO = "user_id";
    private final static String COL_ID_CARRERA = "carrera_id";
    private final static String COL_TIPO = "tipo";
    private final static String COL_DESCRIPCION = "descripcion";
    private final static String COL_INICIA  = "inicia";
    private final static String COL_TERMINA = "termina";
    private final static String COL_FECHA = "fecha_registro";

    public SuspensionsTable() {
        super("Suspenciones", new String[][]{
                new String[]{COL_ID_USUARIO, "INTEGER"},
                new String[]{COL_ID_CARRERA, "INTEGER"},
                new String[]{COL_TIPO, "TEXT"},
                new String[]{COL_DESCRIPCION, "TEXT"},
                new String[]{COL_INICIA, "TEXT"},
                new String[]{COL_TERMINA, "TEXT"},
                new String[]{COL_FECHA, "TEXT"}
        });
    }
}
