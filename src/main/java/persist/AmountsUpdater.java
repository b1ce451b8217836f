/*
 * Replaces the stored rows by first deleting every row of the session user and then inserting one
 * row per fetched item. The user id is read from AppState when the task runs, not when it is
 * built.
 */
package persist;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.jalvivia.udege.ui.estado.AccountStatusViewModel;

import java.util.List;

import app.database.EstadosTable;
import app.session.AppState;
import model.AccountStatusItem;

/**
 * Replaces the current user's stored account status rows with the fetched ones, each with the
 * total, on a background thread.
 */
public class AmountsUpdater implements Runnable {
    public final AccountStatusViewModel viewModel;
    public final List<AccountStatusItem> amounts;
    public final String total;

    public AmountsUpdater(AccountStatusViewModel viewModel, List<AccountStatusItem> amounts, String total) {
        this.viewModel = viewModel;
        this.amounts = amounts;
        this.total = total;
    }

    @Override
    public void run() {
        long userId = AppState.instance.session.id;
        EstadosTable table = new EstadosTable(viewModel.getContext());
        table.deleteRow(userId);
        SQLiteDatabase db = table.getDatabase();
        // The order must match getField indexes 0 to 5, because the inner loop pairs columns with
        // fields by position.
        String[] columns = {"cuenta", "concepto", "descripcion", "fecha", "vencimiento", "monto"};
        for (AccountStatusItem item : amounts) {
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            for (byte i = 0; i < 6; i++) {
                values.put(columns[i], item.getField(i));
            }
            // Every row repeats the same total, so three items give three rows that share one
            // total.
            values.put("total", total);
            db.insert("Estados", null, values);
        }
    }
}
