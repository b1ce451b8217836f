package app.wiring;

import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.tasks.TaskExecutor;
import app.ui.survey.SurveysViewModel;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.boleta.BoletaFragment;
import com.jalvivia.udege.ui.encuestas.EncuestasFragment;

/**
 * Each callback casts target to its own type: AppComponent, EncuestasFragment or BoletaFragment.
 */
public final class RefreshHandler implements SwipeRefreshLayout.OnRefreshListener, Observer<Object>, TaskExecutor.TaskCallback {

  public final Object target;

  public RefreshHandler(Object obj) {
    this.target = obj;
  }

  @Override
  public Object call() {
    ((AppComponent) target).stateSource.reset();
    // Only the reset's side effect matters; the task result is always null.
    return null;
  }

  @Override
  public void onChanged(Object value) {
    EncuestasFragment encuestasFragment = (EncuestasFragment) target;
    Toast.makeText(
      encuestasFragment.rootView.getContext(),
      R.string.ts_recovering_session,
      Toast.LENGTH_LONG
    ).show();
    encuestasFragment.mainViewModel.restoreSession();
    SurveysViewModel viewModel = encuestasFragment.viewModel;
    Object syncing = viewModel.syncing.mData;
    // A LiveData that was never set reads as false below.
    if (syncing == LiveData.NOT_SET) {
      syncing = null;
    }
    Boolean syncingValue = (Boolean) syncing;
    // Refreshes with the current syncing flag; null counts as false.
    viewModel.refresh(syncingValue != null && syncingValue);
  }

  @Override
  public void onRefresh() {
    BoletaFragment boletaFragment = (BoletaFragment) this.target;
    boletaFragment.refreshData();
  }
}
