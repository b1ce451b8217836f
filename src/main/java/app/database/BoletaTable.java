/*
 * Declares the nine-column Boleta table and deletes its rows for one user and career. As in the
 * sibling tables, only the Context constructor runs initHelper.
 */
package app.database;

import android.content.Context;

public class BoletaTable extends BaseTable {
    public BoletaTable() {
        String[][] bol = {{"user_id", "INTEGER"}, {"carrera_id", "INTEGER"}, {"nrc", "TEXT"}, {"materia", "TEXT"},
                {"ordinario", "TEXT"}, {"ord_kardex", "TEXT"}, {"extraordinario", "TEXT"}, {"extra_kardex", "TEXT"}, {"ciclo", "TEXT"}};
        this.tableName = "Boleta";
        this.columns = bol;
    }

    public BoletaTable(Context ctx) {
        String[][] bol = {{"user_id", "INTEGER"}, {"carrera_id", "INTEGER"}, {"nrc", "TEXT"}, {"materia", "TEXT"},
                {"ordinario", "TEXT"}, {"ord_kardex", "TEXT"}, {"extraordinario", "TEXT"}, {"extra_kardex", "TEXT"}, {"ciclo", "TEXT"}};
        this.tableName = "Boleta";
        this.columns = bol;
        this.initHelper(ctx);
    }

    /**
     * Deletes every Boleta row that matches both ids, which are passed as string arguments to the
     * two placeholders; when nothing matches, nothing is deleted.
     */
    public void deleteBoleta(long userId, long carreraId) {
        this.getDatabase().delete("Boleta", "user_id =? AND carrera_id =?", new String[]{String.valueOf(userId), String.valueOf(carreraId)});
    }
}
