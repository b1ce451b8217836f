/*
 * Declares the Avance table's name and six columns: the user and career ids as INTEGER, the other
 * four as TEXT.
 */
package app.database;

public class AvanceTable extends BaseTable {
    public AvanceTable() {
        String[][] av = {{"user_id", "INTEGER"}, {"carrera_id", "INTEGER"}, {"ciclo", "TEXT"}, {"promedio", "TEXT"},
                {"creditos", "TEXT"}, {"avance", "TEXT"}};
        this.tableName = "Avance";
        this.columns = av;
    }
}
