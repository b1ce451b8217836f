/*
 * Declares the eight-column Estados table and removes all of one user's rows.
 */
package app.database;

import android.content.Context;

public class EstadosTable extends BaseTable {
    public EstadosTable() {
        String[][] edoc = {{"user_id", "INTEGER"}, {"cuenta", "TEXT"}, {"concepto", "TEXT"}, {"descripcion", "TEXT"},
                {"fecha", "TEXT"}, {"vencimiento", "TEXT"}, {"monto", "TEXT"}, {"total", "TEXT"}};
        this.tableName = "Estados";
        this.columns = edoc;
    }

    public EstadosTable(Context ctx) {
        String[][] edoc = {{"user_id", "INTEGER"}, {"cuenta", "TEXT"}, {"concepto", "TEXT"}, {"descripcion", "TEXT"},
                {"fecha", "TEXT"}, {"vencimiento", "TEXT"}, {"monto", "TEXT"}, {"total", "TEXT"}};
        this.tableName = "Estados";
        this.columns = edoc;
        this.initHelper(ctx);
    }

    /**
     * Overrides the inherited deleteRow with a where clause on user_id alone, so every Estados row
     * of that user is deleted; a user with no rows deletes nothing.
     */
    @Override
    public void deleteRow(long userId) {
        this.getDatabase().delete("Estados", "user_id =?", new String[]{String.valueOf(userId)});
    }
}
