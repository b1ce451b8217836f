/*
 * Writes grade data for the signed-in user and current career into SQLite. The constructor used
 * picks one of three jobs, and the fields it sets steer run(). The average job swaps one Promedios
 * row. The rows job empties Boleta for the pair and inserts the new rows, and the clear job only
 * empties it.
 */
package app.grades;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.jalvivia.udege.ui.boleta.BoletaViewModel;

import java.util.List;

import app.database.AveragesTable;
import app.database.BoletaTable;
import app.session.AppState;
import model.BoletaItem;

/**
 * Stores what the grade tasks fetched for the current user and career, on a background thread:
 * the average (Promedios), the grade rows of a cycle (Boleta), or no rows at all.
 */
public class BoletaLoader implements Runnable {
    public final BoletaViewModel viewModel;
    public final String text;
    public final List<BoletaItem> grades;
    /**
     * True only from the no-argument constructor; it sends run() down the delete-only path.
     */
    public final boolean clear;

    /**
     * Stores the average. kind is the case number of the task's call (1, the only one).
     */
    public BoletaLoader(BoletaViewModel viewModel, String average, int kind) {
        this.viewModel = viewModel;
        this.text = average;
        this.grades = null;
        this.clear = false;
    }

    /**
     * Replaces the stored rows with the grades of the cycle with the title cycle.
     */
    public BoletaLoader(BoletaViewModel viewModel, String cycle, List<BoletaItem> grades) {
        this.viewModel = viewModel;
        this.text = cycle;
        this.grades = grades;
        this.clear = false;
    }

    /**
     * Deletes the stored rows.
     */
    public BoletaLoader(BoletaViewModel viewModel) {
        this.viewModel = viewModel;
        this.text = null;
        this.grades = null;
        this.clear = true;
    }

    @Override
    public void run() {
        long userId = AppState.instance.session.id;
        long carreraId = AppState.currentCareer().id;
        // No grades and no clear means the average constructor was used, so text holds the
        // average.
        if (grades == null && !clear) {
            AveragesTable table = new AveragesTable(viewModel.getContext());
            SQLiteDatabase db = table.getDatabase();
            // Deleting before inserting keeps at most one average row per user and career; for
            // user 5 and career 2 the arguments are {"5", "2"}.
            db.delete("Promedios", "user_id =? AND carrera_id =?",
                    new String[]{String.valueOf(userId), String.valueOf(carreraId)});
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("carrera_id", carreraId);
            values.put("promedio", text);
            db.insert("Promedios", null, values);
            // Returning here keeps the average path from touching the Boleta table.
            return;
        }
        BoletaTable table = new BoletaTable(viewModel.getContext());
        // Both the clear and the replace jobs start by removing the pair's rows, so a replace
        // never mixes old and new cycles.
        table.deleteBoleta(userId, carreraId);
        if (clear) {
            return;
        }
        SQLiteDatabase db = table.getDatabase();
        // Every row gets the same cycle title from text, so one call stores one cycle.
        for (BoletaItem item : grades) {
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("carrera_id", carreraId);
            values.put("nrc", item.subjectCode);
            values.put("materia", item.subject);
            values.put("ordinario", item.ordinaryGrade);
            values.put("ord_kardex", item.kardex1);
            values.put("extraordinario", item.extraordinaryGrade);
            values.put("extra_kardex", item.kardex2);
            values.put("ciclo", text);
            db.insert("Boleta", null, values);
        }
    }
}
