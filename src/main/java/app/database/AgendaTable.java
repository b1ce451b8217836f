/*
 * Declares the Agenda table's name and thirteen columns, with tipo and empty as INTEGER beside the
 * two ids. Only the Context constructor also calls initHelper, so the no-argument form just
 * describes the table.
 */
package app.database;

import android.content.Context;

public class AgendaTable extends BaseTable {
    public AgendaTable() {
        String[][] agenda = {{"user_id", "INTEGER"}, {"carrera_id", "INTEGER"}, {"tipo", "INTEGER"}, {"titulo", "TEXT"}, {"ciclo", "TEXT"},
                {"status", "TEXT"}, {"centro", "TEXT"}, {"carrera", "TEXT"}, {"inicia_f", "TEXT"}, {"inicia_h", "TEXT"},
                {"termina_f", "TEXT"}, {"termina_h", "TEXT"}, {"empty", "INTEGER"}};
        this.tableName = "Agenda";
        this.columns = agenda;
    }

    /**
     * Builds the same column list as the no-argument constructor, so the two lists must stay
     * identical column for column.
     */
    public AgendaTable(Context ctx) {
        String[][] agenda = {{"user_id", "INTEGER"}, {"carrera_id", "INTEGER"}, {"tipo", "INTEGER"}, {"titulo", "TEXT"}, {"ciclo", "TEXT"},
                {"status", "TEXT"}, {"centro", "TEXT"}, {"carrera", "TEXT"}, {"inicia_f", "TEXT"}, {"inicia_h", "TEXT"},
                {"termina_f", "TEXT"}, {"termina_h", "TEXT"}, {"empty", "INTEGER"}};
        this.tableName = "Agenda";
        this.columns = agenda;
        this.initHelper(ctx);
    }
}
