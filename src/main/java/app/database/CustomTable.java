/*
 * Keeps per-subject display colours in the Custom table: colour and shade values plus three HSL
 * floats, keyed by user, career, cycle and nrc. saveCustom writes a full row with replace;
 * loadCustom and readCustom copy a stored row into arrays the caller owns; updateColorAsync
 * changes the colours of existing rows on a new thread.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CustomTable extends BaseTable {
    public CustomTable() {
        String[][] custom = {{"user_id", "INTEGER"}, {"carrera", "TEXT"}, {"ciclo", "TEXT"}, {"nrc", "TEXT"},
                {"materia_id", "INTEGER"}, {"color", "INTEGER"}, {"shade", "INTEGER"}, {"h", "REAL"}, {"s", "REAL"}, {"l", "REAL"}};
        // These four columns are set as uniqueColumns, and they are also the key that loadCustom
        // looks up.
        String[] UCs = {"user_id", "carrera", "ciclo", "nrc"};
        this.tableName = "Custom";
        this.columns = custom;
        this.uniqueColumns = UCs;
    }

    public CustomTable(Context ctx) {
        String[][] custom = {{"user_id", "INTEGER"}, {"carrera", "TEXT"}, {"ciclo", "TEXT"}, {"nrc", "TEXT"},
                {"materia_id", "INTEGER"}, {"color", "INTEGER"}, {"shade", "INTEGER"}, {"h", "REAL"}, {"s", "REAL"}, {"l", "REAL"}};
        String[] UCs = {"user_id", "carrera", "ciclo", "nrc"};
        this.tableName = "Custom";
        this.columns = custom;
        this.uniqueColumns = UCs;
        this.initHelper(ctx);
    }

    public void loadCustom(long userId, String carrera, String ciclo, String nrc, byte[] colors, float[] hsl) {
        this.readCustom("user_id =? AND carrera =? AND ciclo =? AND nrc =?", new String[]{String.valueOf(userId), carrera, ciclo, nrc}, colors, hsl);
    }

    /**
     * Copies only the first matching row into colors, which needs length 2, and hsl, which needs
     * length 3; with no match, both arrays keep what the caller put in them.
     */
    public final void readCustom(String whereClause, String[] whereArgs, byte[] colors, float[] hsl) {
        SQLiteDatabase database = this.getDatabase();
        Cursor tableCursor = database.query("Custom", new String[]{"color", "shade", "h", "s", "l"},
                whereClause, whereArgs, null, null, null);
        if (tableCursor.moveToFirst()) {
            // Stored ints are narrowed to bytes, so values above 127 wrap: 200 becomes -56.
            colors[0] = (byte) tableCursor.getInt(0);
            colors[1] = (byte) tableCursor.getInt(1);
            hsl[0] = tableCursor.getFloat(2);
            hsl[1] = tableCursor.getFloat(3);
            hsl[2] = tableCursor.getFloat(4);
        }
        tableCursor.close();
    }

    /**
     * replace inserts the row, and when that row conflicts with a unique or primary key, SQLite
     * first deletes the conflicting row and then inserts this one.
     */
    public void saveCustom(long userId, String carrera, String ciclo, long materiaId, String nrc, byte[] colors, float[] hsl) {
        SQLiteDatabase database = this.getDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("carrera", carrera);
        values.put("ciclo", ciclo);
        values.put("materia_id", materiaId);
        values.put("nrc", nrc);
        // The byte values are widened back to ints for the INTEGER columns, and readCustom narrows
        // them again on the way out.
        values.put("color", colors[0]);
        values.put("shade", colors[1]);
        values.put("h", hsl[0]);
        values.put("s", hsl[1]);
        values.put("l", hsl[2]);
        database.replace("Custom", null, values);
    }

    /**
     * Each call starts its own thread and returns at once; two quick calls for the same subject
     * run in no fixed order, so the last write may not come from the last call.
     */
    public void updateColorAsync(long materiaId, int color, int shade, float h, float s, float l) {
        new Thread(new CustomColorUpdater(this, color, shade, h, s, l, materiaId)).start();
    }
}
