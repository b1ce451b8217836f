/*
 * Runnable that writes a new photo value into the foto column of the Usuarios row whose id equals
 * idUser. It does this on whatever thread runs it, using values fixed when it was constructed.
 */
package app.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class PhotoUpdateTask implements Runnable {
    public final UsersTable table;
    public final String photo;
    public final long idUser;

    public PhotoUpdateTask(UsersTable usersTable, String photoUrl, long id) {
        table = usersTable;
        photo = photoUrl;
        idUser = id;
    }

    @Override
    public final void run() {
        SQLiteDatabase db = table.getDatabase();
        ContentValues values = new ContentValues();

        values.put(UsersTable.COL_FOTO, photo);

        db.update(table.tableName, values, "id =?", new String[]{String.valueOf(idUser)});
    }
}
