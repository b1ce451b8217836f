/*
 * Replaces the stored form for the signed-in user and the current career. It deletes any existing
 * Forma rows for that pair, then inserts one row holding the values as input_0 to input_9 when the
 * list is not empty. Finally it posts a ConsumableEvent to successEvent. An empty list therefore
 * clears the saved form and still reports success.
 */
package app.registro;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.database.FormaTable;
import app.session.AppState;

import com.jalvivia.udege.ui.registro.RegistroViewModel;

import java.util.List;

import events.ConsumableEvent;

/**
 * Guarda los valores de la forma, reemplazando los guardados antes para el usuario y la carrera actual
 *
 * @param viewModel      {@link RegistroViewModel}
 * @param database              {@link FormaTable}
 * @param values                valores de los campos de la forma
 *
 */
public final class SaveFormTask implements Runnable {

    public final RegistroViewModel viewModel;
    public final FormaTable database;
    /**
     * A non-empty list is read at indexes 0 to 9 and each element is cast to String. It therefore
     * needs at least ten String elements, and fewer throws IndexOutOfBoundsException.
     */
    public final List values;

    public SaveFormTask(RegistroViewModel viewModel, FormaTable database, List values) {
        this.viewModel = viewModel;
        this.database = database;
        this.values = values;
    }

    @Override
    public final void run() {
        AppState state = AppState.instance;
        long userId = state.session.id;
        long careerId = AppState.currentCareer().id;
        // Deleting first means a run never adds a second row beside an earlier one for the same
        // user and career.
        database.getDatabase().delete("Forma", "user_id=? AND carrera_id =?", new String[]{String.valueOf(userId), String.valueOf(careerId)});
        long newUserId = state.session.id;
        long newCareerId = AppState.currentCareer().id;
        if (values.size() > 0) {
            SQLiteDatabase db = database.getDatabase();
            ContentValues row = new ContentValues();
            row.put("user_id", Long.valueOf(newUserId));
            row.put("carrera_id", Long.valueOf(newCareerId));
            row.put("input_0", (String) values.get(0));
            row.put("input_1", (String) values.get(1));
            row.put("input_2", (String) values.get(2));
            row.put("input_3", (String) values.get(3));
            row.put("input_4", (String) values.get(4));
            row.put("input_5", (String) values.get(5));
            row.put("input_6", (String) values.get(6));
            row.put("input_7", (String) values.get(7));
            row.put("input_8", (String) values.get(8));
            row.put("input_9", (String) values.get(9));
            db.insert("Forma", null, row);
        }
        // Posted after both the delete and any insert.
        viewModel.successEvent.postValue(new ConsumableEvent());
    }
}
