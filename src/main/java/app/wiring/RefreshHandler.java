/*
 * Acts as a survey-screen LiveData observer and a grades-screen swipe-to-refresh listener through
 * one shared target field. onChanged() tells the user that the session is being recovered, asks
 * the main view model to check the session, and then refreshes the surveys. onRefresh() just asks
 * the grades fragment to reload.
 */
package app.wiring;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.survey.SurveysViewModel;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.boleta.BoletaFragment;
import com.jalvivia.udege.ui.encuestas.EncuestasFragment;

/**
 * Each callback casts target to its own type: EncuestasFragment or BoletaFragment.
 */
public final class RefreshHandler implements SwipeRefreshLayout.OnRefreshListener, Observer<Object> {

  public final Object target;

  public RefreshHandler(Object target) {
    this.target = target;
  }

  @Override
  public void onChanged(Object value) {
    EncuestasFragment encuestasFragment = (EncuestasFragment) target;
    Toast.makeText(
      encuestasFragment.rootView.getContext(),
      R.string.ts_recovering_session,
      Toast.LENGTH_LONG
    ).show();
    encuestasFragment.mainViewModel.checkSession();
    SurveysViewModel viewModel = encuestasFragment.viewModel;
    Boolean syncingValue = viewModel.syncing.getValue();
    // A null syncing value counts as false, so refresh gets a plain false before any sync state
    // has been published.
    viewModel.refresh(syncingValue != null && syncingValue);
  }

  @Override
  public void onRefresh() {
    BoletaFragment boletaFragment = (BoletaFragment) this.target;
    boletaFragment.refreshData();
  }
}
