/*
 * Builds an EstadosTable from the view model's context and deletes the rows of whichever user's
 * session is current when the task runs.
 */
package persist;

import com.jalvivia.udege.ui.estado.AccountStatusViewModel;

import app.database.EstadosTable;
import app.session.AppState;

/**
 * Deletes the current user's stored account status rows on a background thread.
 */
public class ClearAmountsTask implements Runnable {
    public final AccountStatusViewModel viewModel;

    public ClearAmountsTask(AccountStatusViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        new EstadosTable(viewModel.getContext()).deleteRow(AppState.instance.session.id);
    }
}
