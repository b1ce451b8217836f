/*
 * Declares the Ciclos table and replaces a user's cycle list for one career: deleteCiclos clears
 * the old rows, then insertCiclos writes one row per cycle, numbered by its list position, as
 * SaveScheduleTask calls them in that order.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class CiclosTable extends BaseTable {
    public CiclosTable() {
        String[][] ciclos = {{"user_id", "INTEGER"}, {"carrera_id", "INTEGER"}, {"ciclo", "TEXT"}, {"ciclop", "TEXT"},
                {"n_ciclo", "INTEGER"}};
        this.tableName = "Ciclos";
        this.columns = ciclos;
    }

    public CiclosTable(Context ctx) {
        String[][] ciclos = {{"user_id", "INTEGER"}, {"carrera_id", "INTEGER"}, {"ciclo", "TEXT"}, {"ciclop", "TEXT"},
                {"n_ciclo", "INTEGER"}};
        this.tableName = "Ciclos";
        this.columns = ciclos;
        this.initHelper(ctx);
    }

    public void deleteCiclos(long userId, long carreraId) {
        this.getDatabase().delete("Ciclos", "user_id =? AND carrera_id =?", new String[]{String.valueOf(userId), String.valueOf(carreraId)});
    }

    /**
     * ciclo and ciclop are parallel lists: entry i of each goes into the same row, and ciclop must
     * be at least as long as ciclo or get throws IndexOutOfBoundsException.
     */
    public void insertCiclos(long userId, long carreraId, List<String> ciclop, List<String> ciclo) {
        SQLiteDatabase database = this.getDatabase();
        // An empty ciclo list inserts nothing.
        for (int i = 0; i < ciclo.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("carrera_id", carreraId);
            values.put("ciclop", ciclop.get(i));
            values.put("ciclo", ciclo.get(i));
            // n_ciclo keeps the list position, so a list "A", "B" stores A with 0 and B with 1.
            values.put("n_ciclo", i);
            database.insert("Ciclos", null, values);
        }
    }
}
