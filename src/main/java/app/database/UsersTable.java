/*
 * Stores accounts in Usuarios and maps them to and from AccountData. readUser fills an object from
 * a full-row cursor, updateUser writes back only the fields that carry a value, and deleteRow
 * removes a row by its primary key. COL_FOTO is public so PhotoUpdateTask can update the photo by
 * itself.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.AccountData;

public class UsersTable extends BaseTable {
    public final static String COL_CODIGO = "codigo";
    public final static String COL_NIP = "nip";
    public final static String COL_PIDM = "pidm";
    private final static String COL_NOMBRE = "nombre";
    public final static String COL_FOTO = "foto";
    private final static String COL_TIPO = "tipo";

    public UsersTable() {
        super("Usuarios", new String[][]{
                new String[]{COL_CODIGO, "TEXT"},
                new String[]{COL_NIP, "TEXT"},
                new String[]{COL_PIDM, "TEXT"},
                new String[]{COL_NOMBRE, "TEXT"},
                new String[]{COL_FOTO, "TEXT"},
                new String[]{COL_TIPO, "INTEGER"}
        });
    }

    public UsersTable(Context context) {
        this();
        initHelper(context);
    }

    /**
     * Overrides the base delete because Usuarios has no user_id column, so here idUser is the
     * row's own id.
     */
    @Override
    public void deleteRow(long idUser) {
        SQLiteDatabase db = getDatabase();
        String args = String.valueOf(idUser);

        db.delete(tableName, "id =?", new String[]{args});
    }

    /**
     * The indexes assume a cursor over all columns in table order: id first, as createTableSql
     * places it, then codigo, nip, pidm, nombre, foto and tipo. A narrower or reordered projection
     * would misread them.
     */
    public final void readUser(Cursor cursor, AccountData user) {
        user.id = cursor.getLong(0);
        user.code = cursor.getString(1);
        user.nip = cursor.getString(2);
        user.pidm = cursor.getString(3);
        user.name = cursor.getString(4);
        user.photo = cursor.getString(5);
        user.loginStatus = (byte) cursor.getInt(6);
    }

    /**
     * Empty strings and a zero loginStatus are skipped, so they leave the stored values unchanged.
     * nip, name, pidm and photo must be non-null, and codigo is never written here.
     */
    public void updateUser(AccountData user) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();

        if (!user.nip.isEmpty())
            values.put(COL_NIP, user.nip);

        if (!user.name.isEmpty())
            values.put(COL_NOMBRE, user.name);

        if (!user.pidm.isEmpty())
            values.put(COL_PIDM, user.pidm);

        if (!user.photo.isEmpty())
            values.put(COL_FOTO, user.photo);

        if (user.loginStatus != 0)
            values.put(COL_TIPO, user.loginStatus);

        db.update(tableName, values, "id = " + user.id, null);
    }
}
