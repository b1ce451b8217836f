/*
 * Opens the "udb" SQLite database through SQLiteOpenHelper, which calls onCreate only when the
 * database file does not exist yet. onCreate builds every table by executing the SQL produced by a
 * fresh instance of each table class. BaseTable.initHelper fills the static instance, and all
 * tables share it.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file and calls
     * onUpgrade, not onCreate, when the stored one is lower.
     */
    private final static int VERSION = 20;

    public static DatabaseHelper instance; /* EL UNICO */

    public DatabaseHelper(Context context) {
        super(context, "udb", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No-argument constructors are enough here because createTableSql needs only the name and
        // columns, not a helper.
        db.execSQL(new AcademicaTable().createTableSql());
        db.execSQL(new UsersTable().createTableSql());
        db.execSQL(new AvanceTable().createTableSql());
        db.execSQL(new CarrerasTable().createTableSql());
        db.execSQL(new IngresoTable().createTableSql());
        db.execSQL(new SuspensionsTable().createTableSql());
        db.execSQL(new AttemptsTable().createTableSql());
        db.execSQL(new CiclosTable().createTableSql());
        db.execSQL(new SubjectsTable().createTableSql());
        db.execSQL(new CustomTable().createTableSql());
        db.execSQL(new ClasesTable().createTableSql());
        db.execSQL(new PeriodsTable().createTableSql());
        db.execSQL(new TeachersTable().createTableSql());
        db.execSQL(new TimestampsTable().createTableSql());
        db.execSQL(new AveragesTable().createTableSql());
        db.execSQL(new BoletaTable().createTableSql());
        db.execSQL(new EstadosTable().createTableSql());
        db.execSQL(new AgendaTable().createTableSql());
        db.execSQL(new FormaTable().createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
