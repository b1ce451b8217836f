/*
 * Performs one of two database jobs, chosen by kind. Kind 0 rebuilds the logon view model's
 * account list from the Usuarios table. It attaches each account's careers and ingresos, then
 * posts -1 on accountsLoaded. Any other kind stores one agenda item for the current session user
 * and career. It first deletes rows of the same type, so each user, career and type keeps a single
 * row. The target and extra objects are cast to the types the kind expects.
 */
package app.ui.handlers;

import android.content.ContentValues;
import android.content.Context;

import app.database.AgendaTable;
import app.database.CarrerasTable;
import app.database.IngresoTable;
import app.database.UsersTable;
import app.session.AppState;

import com.jalvivia.udege.ui.logon.LogonViewModel;

import app.model.AccountData;
import model.AgendaData;

import java.util.ArrayList;

public final class DataLoadRunnable implements Runnable
{
    // 0 reloads the stored accounts, any other value saves an agenda item.
    public final int kind;
    public final Object target;
    /**
     * Kind 0 expects a Context here; other kinds expect an AgendaData.
     */
    public final Object extra;

    public DataLoadRunnable(Object runnableTarget, Object runnableExtra, int runnableKind)
    {
        kind = runnableKind;
        target = runnableTarget;
        extra = runnableExtra;
    }

    @Override
    public void run()
    {
        switch (kind)
        {
            case 0:
            {
                var viewModel = (LogonViewModel) target;
                var context = (Context) extra;
                // The shared list is cleared before the query, so callers see it empty until
                // addAll runs.
                viewModel.accountList.clear();
                var persistList = viewModel.accountList;
                var usersTable = new UsersTable(context);
                // Rows go into a local list first and reach the shared list in one addAll, after
                // every account is complete.
                var list = new ArrayList<AccountData>();
                var query = "SELECT * FROM Usuarios";
                var db = usersTable.getDatabase();
                var cursor = db.rawQuery(query, null);
                // An empty table fails moveToFirst, so the loop is skipped and no accounts are
                // added.
                if (cursor.moveToFirst())
                {
                    do
                    {
                        // Each row gets a fresh object that readUser fills from the cursor's
                        // current position.
                        var nuevo = new AccountData((byte) 0);
                        usersTable.readUser(cursor, nuevo);
                        list.add(nuevo);
                    }
                    while (cursor.moveToNext());
                }

                // The cursor is closed before the per-account lookups open their own tables.
                cursor.close();
                for (var persisted : list)
                {
                    var cTable = new CarrerasTable(context);
                    // Careers and ingresos are looked up by the account's id, one query pair per
                    // account.
                    persisted.careers = cTable.getCarreras(persisted.id);
                    var iTable = new IngresoTable(context);
                    persisted.ingresos = iTable.getIngresos(persisted.id);
                }
                persistList.addAll(list);
                // -1 marks a full reload, as opposed to the removed index that DeleteUserRunnable
                // posts.
                viewModel.accountsLoaded.postValue(-1);
            }
            break;

            default:
            {
                var table = (AgendaTable) target;
                var data = (AgendaData) extra;
                // Get the session data:
                var appState = AppState.instance;
                // Needs an active session and a current career; both ids scope the delete and the
                // insert.
                long userId = appState.session.id;
                long careerId = AppState.currentCareer().id;

                // Remove any existent records:
                table.getDatabase().delete(
                        "Agenda",
                        "user_id=? AND carrera_id =? AND tipo =?",
                        new String[] {
                                String.valueOf(userId),
                                String.valueOf(careerId),
                                String.valueOf(data.type)
                        });

                // Add new data:
                userId = appState.session.id;
                careerId = AppState.currentCareer().id;
                var db = table.getDatabase();
                var values = new ContentValues();
                values.put("user_id", userId);
                values.put("carrera_id", careerId);
                values.put("tipo", data.type);
                values.put("titulo", data.title);
                values.put("ciclo", data.cycle);
                values.put("status", data.status);
                values.put("centro", data.center);
                values.put("carrera", data.career);
                values.put("inicia_f", data.startDate);
                values.put("inicia_h", data.startTime);
                values.put("termina_f", data.endDate);
                values.put("termina_h", data.endTime);
                values.put("empty", data.empty);
                // The insert always follows the delete, so a second save of a type overwrites the
                // first.
                db.insert("Agenda", null, values);
            }
            break;
        }

    }
}
