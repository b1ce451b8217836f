/*
 * Declares the Academica table's name and its seven columns: the user and career ids are INTEGER,
 * and the other five are TEXT.
 */
package app.database;

public class AcademicaTable extends BaseTable {
    public AcademicaTable() {
        String[][] prom = {{"user_id", "INTEGER"}, {"carrera_id", "INTEGER"}, {"promedio", "TEXT"}, {"creditos", "TEXT"},
                {"creditos_min", "TEXT"}, {"creditos_max", "TEXT"}, {"avance", "TEXT"}};
        this.tableName = "Academica";
        this.columns = prom;
    }
}
