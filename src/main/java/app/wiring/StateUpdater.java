package app.wiring;

import androidx.lifecycle.Observer;

import app.model.Course;
import com.jalvivia.udege.ui.boleta.BoletaFragment;
import com.jalvivia.udege.ui.estado.EstadoFragment;

import java.util.List;

public final class StateUpdater
implements Observer<Object> {

  // Selects which fragment this observer updates.
  public final int arg;
  public final Object target;

  public StateUpdater(Object obj, int arg) {
    this.arg = arg;
    this.target = obj;
  }

  @Override
  public void onChanged(Object value) {
    // Arg 1 drives the progress indicator; any other arg passes the list to EstadoFragment.
    switch (arg) {
      default:
        EstadoFragment estadoFragment = (EstadoFragment) target;
        List rows = (List) value;
        estadoFragment.updateList(rows);
        return;
      case 1:
        BoletaFragment boletaFragment = (BoletaFragment) target;
        boolean isLoading = (Boolean) value;
        if (isLoading) {
          boletaFragment.progressIndicator.show();
        } else {
          boletaFragment.progressIndicator.hide();
        }
    }
  }
}
