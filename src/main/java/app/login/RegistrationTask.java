/*
 * Saves a logged-in account into local SQLite tables on a background thread once two results are
 * ready, then reports back. onResult stores the photo and a pending result and wakes the worker.
 * doInBackground blocks on this object's monitor until both pendingResult and cachedResult are
 * set. Only when cachedResult.status is 1 does it insert or update the user and then write the
 * user's career and enrollment rows under the user's id. onPostExecute hands cachedResult and the
 * user to the callback in every case.
 */
package app.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.database.CarrerasTable;
import app.database.IngresoTable;
import app.database.UsersTable;

import java.util.List;

import app.model.AccountData;
import app.model.Carrera;
import app.model.IngresoRecord;
import app.task.TaskResult;
import net.ixtavel.eval.EvaluationPageTask;
import sgp.ProfileTask;
import logging.Logger;

public class RegistrationTask extends AsyncTask<Object, Object, Object> implements EvaluationPageTask.ResultListener, ProfileTask.ProfileListener {
    public final AccountData user;
    /**
     * Must be non-null, together with pendingResult, before doInBackground can go on; its status
     * decides whether anything is written, and it is the result the callback receives.
     */
    public TaskResult cachedResult;
    public TaskResult pendingResult;
    public final RegistrationCallback callback;
    public final UsersTable usersDb;
    public final CarrerasTable careersDb;
    public final IngresoTable enrollmentsDb;

    public RegistrationTask(
            RegistrationCallback callback,
            AccountData user,
            Context context) {
        this.callback = callback;
        this.user = user;
        usersDb = new UsersTable(context);
        careersDb = new CarrerasTable(context);
        enrollmentsDb = new IngresoTable(context);
    }

    @Override
    public void onResult(TaskResult cachedResult, String photo) {
        user.photo = photo;
        // pendingResult is set and notify is called inside the same monitor that doInBackground
        // waits on, so the waiting loop sees the new value when it wakes.
        synchronized (this) {
            pendingResult = cachedResult;
            notify();
        }
    }

    @Override
    public Object doInBackground(Object... params) {

        synchronized (this) {

            // Loops instead of waiting once, so a spurious wakeup, or a notify that comes before
            // cachedResult is set, just leads to another wait; an interrupt is logged and the
            // waiting goes on.
            while (pendingResult == null || cachedResult == null)
                try { wait(); } catch (InterruptedException e) { Logger.logError(e); };

        }

        if (cachedResult.status == 1) {

            // obtenemos el id del usuario
            SQLiteDatabase usersDatabase = usersDb.getDatabase();
            Cursor cursor = usersDatabase.query("Usuarios", new String[]{"id"}, "codigo =?", new String[]{user.code}, null, null, null);
            // -1 marks that no Usuarios row matches user.code.
            user.id = cursor.moveToFirst() ? cursor.getLong(0) : -1L;
            cursor.close();

            if (user.id == -1L) {
                // el usuario no existe
                SQLiteDatabase database = usersDb.getDatabase();
                ContentValues values = new ContentValues();
                values.put("codigo", user.code);
                values.put("nip", user.nip);
                values.put("pidm", user.pidm);
                values.put("nombre", user.name);
                values.put("foto", user.photo);
                values.put("tipo", Byte.valueOf(user.loginStatus));
                // The new row id becomes user.id, which the career and enrollment rows below store
                // as user_id.
                user.id = database.insert("Usuarios", null, values);
            } else {
                // el usuario ya existe
                usersDb.updateUser(user);
                // deleteRow is called with user.id on both child tables before the career and
                // enrollment rows below are inserted again.
                careersDb.deleteRow(user.id);
                enrollmentsDb.deleteRow(user.id);
            }

            List<Carrera> carreras = user.careers;
            for (byte i = 0; i < carreras.size(); i++) {
                Carrera record = carreras.get(i);
                SQLiteDatabase database = careersDb.getDatabase();
                ContentValues values = new ContentValues();
                values.put("user_id", Long.valueOf(user.id));
                values.put("majr", record.code);
                values.put("admision", record.admision);
                values.put("sistema", Byte.valueOf(record.sistema));
                values.put("carrera", record.name);
                values.put("nivel", record.nivel);
                values.put("situacion", record.situacion);
                values.put("ultimo_ciclo", record.ultimoCiclo);
                values.put("centro", record.centro);
                values.put("sede", record.sede);
                // Each career keeps the row id of its new Carreras row.
                record.id = database.insert("Carreras", null, values);
            }

            SQLiteDatabase enrollmentsDatabase = enrollmentsDb.getDatabase();
            for (IngresoRecord item : user.ingresos) {
                ContentValues values = new ContentValues();
                values.put("user_id", Long.valueOf(user.id));
                values.put("ciclo", item.ciclo);
                values.put("procedencia", item.procedencia);
                values.put("tipo", item.tipo);
                values.put("pep", item.pep);
                values.put("paa", item.paa);
                values.put("pa", item.pa);
                values.put("av", item.av);
                values.put("carrera", item.carrera);
                enrollmentsDatabase.insert("Ingreso", null, values);
            }

        }

        return null;

    }

    @Override
    public void onPostExecute(Object result) {

        // Runs even when status was not 1; then nothing was stored and user.id keeps whatever
        // value it had.
        callback.onRegistered(cachedResult, user);

    }

    public interface RegistrationCallback {
        void onRegistered(TaskResult result, AccountData user);
    }
}
