/*
 * Base for every table class. Subclasses pass a name, column definitions and optional unique
 * columns to a constructor, and createTableSql turns them into DDL. The Context constructors of
 * subclasses call initHelper, which getDatabase and deleteRow rely on.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseTable {
    public DatabaseHelper helper;
    public String tableName;
    public String columns[][];
    public String[] uniqueColumns = null;

    /**
     * Deletes every row of this user by the user_id column, so it suits only tables that have that
     * column unless a subclass overrides it.
     */
    public void deleteRow(long idUser) {
        SQLiteDatabase db = getDatabase();

        db.delete(tableName, "user_id =?", new String[]{String.valueOf(idUser)});
    }


    public void initHelper(Context context) {
        // Creates the shared helper once, from the application context, so all table objects reuse
        // the same DatabaseHelper.
        if (DatabaseHelper.instance == null)
            DatabaseHelper.instance = new DatabaseHelper(context.getApplicationContext());

        helper = DatabaseHelper.instance;
    }

    /**
     * For AveragesTable this yields "CREATE TABLE Promedios (id INTEGER PRIMARY KEY AUTOINCREMENT,
     * user_id INTEGER, carrera_id INTEGER, promedio TEXT, UNIQUE(user_id, carrera_id,
     * promedio));". Because id always comes first, cursor column indexes in subclasses are shifted
     * by one.
     */
    public String createTableSql() {
        StringBuilder builder = new StringBuilder("CREATE TABLE ");

        builder.append(tableName).append(" (").append("id").append(" INTEGER PRIMARY KEY");

        builder.append(" AUTOINCREMENT");

        builder.append(", ");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) builder.append(", ");

            builder.append(columns[i][0])
                    .append(" ")
                    .append(columns[i][1]);
        }

        if (uniqueColumns != null) {
            builder.append(", UNIQUE(");

            for (int i = 0; i < uniqueColumns.length; i++) {
                if (i > 0) builder.append(", ");

                builder.append(uniqueColumns[i]);
            }

            builder.append(")");
        }

        return builder.append(");").toString();
    }

    protected BaseTable() {
    }

    protected BaseTable(String name, String cols[][]) {
        columns = cols;
        tableName = name;
    }

    protected BaseTable(String name, String cols[][], String[] unique) {
        columns = cols;
        tableName = name;
        uniqueColumns = unique;
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }
}
