/*
 * Declares the Carreras table and turns a user's rows into Carrera objects. getCarreras queries
 * with a fixed projection and copies each row field by field by position, so the projection order
 * and the index reads must change together.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.model.Carrera;

public class CarrerasTable extends BaseTable {
    public CarrerasTable() {
        String[][] carreras = {{"user_id", "INTEGER"}, {"majr", "TEXT"}, {"admision", "TEXT"}, {"sistema", "INTEGER"},
                {"carrera", "TEXT"}, {"nivel", "TEXT"}, {"situacion", "TEXT"}, {"ultimo_ciclo", "TEXT"}, {"centro", "TEXT"}, {"sede", "TEXT"}};
        this.tableName = "Carreras";
        this.columns = carreras;
    }

    public CarrerasTable(Context ctx) {
        String[][] carreras = {{"user_id", "INTEGER"}, {"majr", "TEXT"}, {"admision", "TEXT"}, {"sistema", "INTEGER"},
                {"carrera", "TEXT"}, {"nivel", "TEXT"}, {"situacion", "TEXT"}, {"ultimo_ciclo", "TEXT"}, {"centro", "TEXT"}, {"sede", "TEXT"}};
        this.tableName = "Carreras";
        this.columns = carreras;
        this.initHelper(ctx);
    }

    /**
     * Returns one Carrera per row of the user, in the order the query yields them; a user with no
     * rows gets an empty list.
     */
    public List<Carrera> getCarreras(long userId) {
        List<Carrera> carreras = new ArrayList<>();
        SQLiteDatabase database = this.getDatabase();
        // The projection fixes the order that the numeric indices below read.
        Cursor careerCursor = database.query("Carreras", new String[]{"user_id", "id", "admision", "majr", "sistema", "nivel",
                        "situacion", "ultimo_ciclo", "centro", "sede", "carrera"}, "user_id =?", new String[]{String.valueOf(userId)},
                null, null, null);
        if (careerCursor.moveToFirst()) {
            do {
                Carrera career = new Carrera();
                career.userId = careerCursor.getLong(0);
                career.id = careerCursor.getLong(1);
                career.admision = careerCursor.getString(2);
                // code comes from the majr column, and name, read last, comes from carrera.
                career.code = careerCursor.getString(3);
                // The int is narrowed to a byte, so values outside -128..127 wrap: 300 is stored
                // as 44.
                career.sistema = (byte) careerCursor.getInt(4);
                career.nivel = careerCursor.getString(5);
                career.situacion = careerCursor.getString(6);
                career.ultimoCiclo = careerCursor.getString(7);
                career.centro = careerCursor.getString(8);
                career.sede = careerCursor.getString(9);
                career.name = careerCursor.getString(10);
                carreras.add(career);
            } while (careerCursor.moveToNext());
        }
        // The cursor is closed before returning; the built list no longer depends on it.
        careerCursor.close();
        return carreras;
    }
}
