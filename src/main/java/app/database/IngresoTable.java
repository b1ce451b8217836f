/*
 * Declares the Ingreso table and reads a user's rows into IngresoRecord objects. getIngresos
 * selects ten named columns and copies eight of them by position, one record per row, into a new
 * list.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.model.IngresoRecord;

public class IngresoTable extends BaseTable {
    public IngresoTable() {
        String[][] ingreso = {{"user_id", "INTEGER"}, {"ciclo", "TEXT"}, {"procedencia", "TEXT"},
                {"tipo", "TEXT"}, {"pep", "TEXT"}, {"paa", "TEXT"}, {"pa", "TEXT"}, {"av", "TEXT"}, {"carrera", "TEXT"}};
        this.tableName = "Ingreso";
        this.columns = ingreso;
    }

    public IngresoTable(Context ctx) {
        String[][] ingreso = {{"user_id", "INTEGER"}, {"ciclo", "TEXT"}, {"procedencia", "TEXT"},
                {"tipo", "TEXT"}, {"pep", "TEXT"}, {"paa", "TEXT"}, {"pa", "TEXT"}, {"av", "TEXT"}, {"carrera", "TEXT"}};
        this.tableName = "Ingreso";
        this.columns = ingreso;
        this.initHelper(ctx);
    }

    /**
     * Returns one record per Ingreso row of the user, or an empty list when there are none.
     */
    public List<IngresoRecord> getIngresos(long userId) {
        List<IngresoRecord> ingresos = new ArrayList<>();
        SQLiteDatabase database = this.getDatabase();

        // The projection fixes the order that indices 2..9 read.
        Cursor ingresosCursor = database.query("Ingreso", new String[]{"id", "user_id", "procedencia", "tipo", "pep", "paa",
                        "pa", "av", "carrera", "ciclo"}, "user_id =?",
                new String[]{String.valueOf(userId)}, null, null, null);

        if (ingresosCursor.moveToFirst()) {
            do {
                // Indices 0 and 1, id and user_id, are selected but never copied, so the records
                // carry neither.
                IngresoRecord ingreso = new IngresoRecord();
                ingreso.procedencia = ingresosCursor.getString(2);
                ingreso.tipo = ingresosCursor.getString(3);
                ingreso.pep = ingresosCursor.getString(4);
                ingreso.paa = ingresosCursor.getString(5);
                ingreso.pa = ingresosCursor.getString(6);
                ingreso.av = ingresosCursor.getString(7);
                ingreso.carrera = ingresosCursor.getString(8);
                ingreso.ciclo = ingresosCursor.getString(9);
                ingresos.add(ingreso);
            } while (ingresosCursor.moveToNext());
        }
        // The cursor is closed once every row has been copied into its record.
        ingresosCursor.close();
        return ingresos;
    }
}
