/*
 * Reads every Agenda row for the signed-in user and the current career and maps columns 3 through
 * 13 of each row into an AgendaData. Results go out through the view model's LiveData with
 * postValue, so run can execute off the main thread. When rows exist, any row of type 1 posts
 * status 0 with that row as the result, and submission is disabled. When no rows exist, it posts
 * status -1.
 */
package app.registro;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.AgendaTable;
import app.session.AppState;

import com.jalvivia.udege.ui.registro.RegistroViewModel;

import model.AgendaData;

import java.util.ArrayList;

/**
 * Carga el horario agendado por el usuario para la carrera actual
 *
 * @param viewModel  {@link RegistroViewModel}
 * @param database          {@link AgendaTable}
 */
public final class LoadAgendaTask implements Runnable {

    public final RegistroViewModel viewModel;
    public final AgendaTable database;

    public LoadAgendaTask(RegistroViewModel viewModel, AgendaTable database) {
        this.viewModel = viewModel;
        this.database = database;
    }

    @Override
    public final void run() {
        long userId = AppState.instance.session.id;
        long careerId = AppState.currentCareer().id;
        SQLiteDatabase db = database.getDatabase();
        ArrayList<AgendaData> list = new ArrayList<>();
        // Passing null columns selects all of them. The getters below read by index, so they
        // depend on the table's column order, with the stored fields starting at index 3.
        Cursor cursor = db.query("Agenda", null, "user_id =? AND carrera_id =?",
                new String[]{String.valueOf(userId), String.valueOf(careerId)}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                AgendaData agenda = new AgendaData();
                agenda.type = (byte) cursor.getInt(3);
                agenda.title = cursor.getString(4);
                agenda.cycle = cursor.getString(5);
                agenda.status = cursor.getString(6);
                agenda.center = cursor.getString(7);
                agenda.career = cursor.getString(8);
                agenda.startDate = cursor.getString(9);
                agenda.startTime = cursor.getString(10);
                agenda.endDate = cursor.getString(11);
                agenda.endTime = cursor.getString(12);
                // Column 13 stores the flag as an integer, and only 1 maps to true.
                agenda.empty = cursor.getInt(13) == 1;
                list.add(agenda);
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (list.size() > 0) {
            for (AgendaData agenda : list) {
                // If several rows have type 1, the last one read ends up in submitResult.
                if (agenda.type == 1) {
                    viewModel.submitStatus.postValue((byte) 0);
                    viewModel.submitResult.postValue(agenda);
                }
            }
            // Set for any non-empty result, even when no row has type 1.
            viewModel.submitEnabled = false;
        } else {
            // -1 signals that no agenda is stored for this user and career; submitEnabled is left
            // unchanged.
            viewModel.submitStatus.postValue((byte) -1);
        }
    }
}
