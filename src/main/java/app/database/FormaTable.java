/*
 * Declares the Forma table, with ten input_ columns per user and career, and reads them back as a
 * list of strings. getInputs takes the first matching row and returns its ten values, or an empty
 * list when there is no row or every value is empty.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FormaTable extends BaseTable {
    public FormaTable() {
        String[][] forma = {{"user_id", "INTEGER"}, {"carrera_id", "INTEGER"}, {"input_0", "TEXT"}, {"input_1", "TEXT"}, {"input_2", "TEXT"},
                {"input_3", "TEXT"}, {"input_4", "TEXT"}, {"input_5", "TEXT"}, {"input_6", "TEXT"}, {"input_7", "TEXT"},
                {"input_8", "TEXT"}, {"input_9", "TEXT"}};
        this.tableName = "Forma";
        this.columns = forma;
    }

    public FormaTable(Context ctx) {
        String[][] forma = {{"user_id", "INTEGER"}, {"carrera_id", "INTEGER"}, {"input_0", "TEXT"}, {"input_1", "TEXT"}, {"input_2", "TEXT"},
                {"input_3", "TEXT"}, {"input_4", "TEXT"}, {"input_5", "TEXT"}, {"input_6", "TEXT"}, {"input_7", "TEXT"},
                {"input_8", "TEXT"}, {"input_9", "TEXT"}};
        this.tableName = "Forma";
        this.columns = forma;
        this.initHelper(ctx);
    }

    public List<String> getInputs(long userId, long carreraId) {
        SQLiteDatabase database = this.getDatabase();
        List<String> inputStrings = new ArrayList<>();

        // A null projection returns all columns in table order, so the reads below depend on that
        // order rather than on column names.
        Cursor formaCursor = database.query("Forma", null, "user_id =? AND carrera_id =?",
                new String[]{String.valueOf(userId), String.valueOf(carreraId)}, null, null, null);

        if (formaCursor.moveToFirst()) {
            // Reads the ten cursor columns at indices 3 through 12 of the first row only; any
            // further matching rows are ignored.
            for (byte column = 3; column <= 12; column = (byte) (column + 1)) {
                inputStrings.add(formaCursor.getString(column));
            }
        }
        formaCursor.close();

        // When at least one value is non-empty, all ten are returned unchanged, so nine empty
        // strings and one "x" come back as all ten, empties included; otherwise, and also when no
        // row was found, a new empty list is returned.
        boolean emptyResult = true;
        for (String is : inputStrings) {
            if (!is.isEmpty()) {
                emptyResult = false;
                break;
            }
        }
        if (!emptyResult) {
            return inputStrings;
        } else {
            return new ArrayList<>();
        }
    }
}
