/*
 * Observes LiveData for one of two fragments, chosen by kind. One path toggles the grades progress
 * indicator, and the other passes a list of rows to the status fragment's updateList.
 */
package app.wiring;

import androidx.lifecycle.Observer;

import com.jalvivia.udege.ui.boleta.BoletaFragment;
import com.jalvivia.udege.ui.estado.EstadoFragment;

import java.util.List;

public final class StateUpdater
implements Observer<Object> {

  // Selects which fragment this observer updates.
  public final int kind;
  public final Object target;

  public StateUpdater(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onChanged(Object value) {
    // Kind 1 drives the progress indicator; any other kind passes the list to EstadoFragment.
    switch (kind) {
      default:
        EstadoFragment estadoFragment = (EstadoFragment) target;
        // The list is passed through unchecked, so its element type is whatever updateList
        // expects.
        List rows = (List) value;
        estadoFragment.updateList(rows);
        return;
      case 1:
        BoletaFragment boletaFragment = (BoletaFragment) target;
        // value must be a non-null Boolean: true shows the indicator and false hides it.
        boolean isLoading = (Boolean) value;
        if (isLoading) {
          boletaFragment.progressIndicator.show();
        } else {
          boletaFragment.progressIndicator.hide();
        }
    }
  }
}
