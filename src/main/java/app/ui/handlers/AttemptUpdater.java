/*
 * Runs one of two jobs, chosen by kind. Kind 0 records a failed logon in the Intentos table for
 * the view model's user name, then reads the count back. It sets the warning and lock flags and
 * posts the count to errorCode. Any other kind opens the main activity's drawer from the start
 * edge. Kind 0 touches the database, and its result goes out through postValue.
 */
package app.ui.handlers;

import android.content.ContentValues;
import android.view.Gravity;

import app.database.AttemptsTable;

import com.jalvivia.udege.ui.logon.LogonViewModel;
import com.jalvivia.udege.ui.main.MainActivity;

public final class AttemptUpdater implements Runnable
{
    // 0 records a failed logon attempt, any other value opens the main drawer.
    public final int kind;
    public final Object target;

    public AttemptUpdater(Object runnableTarget, int runnableKind)
    {
        kind = runnableKind;
        target = runnableTarget;
    }

    @Override
    public void run()
    {
        switch (kind)
        {
            case 0:
            {
                var viewModel = (LogonViewModel) target;
                var context = viewModel.getContext();
                var aTable = new AttemptsTable(context);
                String code = viewModel.userName;
                var db = aTable.getDatabase();
                // A count of 0 is taken to mean no row exists yet, which picks insert over update.
                int attempts = aTable.getAttempts(db, code);
                if (attempts != 0)
                {
                    String query = "UPDATE Intentos SET intentos = ?" +
                            ", ultimo_intento = CURRENT_TIMESTAMP" +
                            " WHERE codigo = ?" +
                            ";";
                    // Raises the stored count by one and stamps the time of this attempt.
                    db.execSQL(query, new Object[] { attempts + 1, code });
                }
                else
                {
                    var values = new ContentValues();
                    values.put("codigo", code);
                    // Only codigo is written; the other columns take whatever the table defines by
                    // default.
                    db.insert("Intentos", null, values);
                }

                String key = (!viewModel.userName.isEmpty()) ? viewModel.userName : "0";
                attempts = aTable.getAttempts(aTable.getDatabase(), key);
                // Reading 3 raises the count to 4: warningShown becomes true and locked stays
                // false. Reading 4 gives 5, which sets locked; every later count keeps it set.
                viewModel.warningShown = (attempts == 4);
                viewModel.locked = (attempts >= 5);
                viewModel.errorCode.postValue(attempts);
            }
            break;

            default:
            {
                ((MainActivity)target).drawerLayout.openDrawer(Gravity.START);
            }
            break;
        }
    }
}
