/*
 * A Runnable for a worker thread that, with kind 1, copies AppState's session loginStatus into the
 * tipo column of the Usuarios row with the session's id; any other kind does nothing.
 */
package app.session;

import android.content.ContentValues;
import android.content.Context;

import app.database.UsersTable;
import app.model.AccountData;

/**
 * Kind selects the job. Kind 1 stores the session's sign-in state in its Usuarios row (tipo), so that after
 * IXTAVEL rejected the stored credentials (-1) the account list offers to renew them.
 */
public final class LoginStatusUpdater implements Runnable {
    public final Context context;
    public final int kind;

    public LoginStatusUpdater(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            // The session is read when the task runs, not when it is built, so the state stored is
            // the one current then.
            AccountData session = AppState.instance.session;
            ContentValues values = new ContentValues();
            values.put("tipo", session.loginStatus);
            // Matches by id only; with no matching row nothing changes and no row is added.
            new UsersTable(context).getDatabase().update("Usuarios", values, "id = ?", new String[]{String.valueOf(session.id)});
        }
    }
}
