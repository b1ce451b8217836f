/*
 * Observes save events on the form screen and shows a short saved message once per event.
 */
package app.wiring;

import android.view.View;

import androidx.lifecycle.Observer;

import events.ConsumableEvent;
import com.google.android.material.snackbar.Snackbar;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.registro.FormaFragment;

/**
 * onChanged() reads fragment as the FormaFragment and view as its root View.
 */
public final class SnackbarNotifier
implements Observer<Object> {

  public final Object fragment;
  public final Object view;

  public SnackbarNotifier(Object fragment, Object view) {
    this.fragment = fragment;
    this.view = view;
  }

  @Override
  public void onChanged(Object value) {
    FormaFragment formaFragment = (FormaFragment) fragment;
    View rootView = (View) view;
    ConsumableEvent event = (ConsumableEvent) value;
    if (event.pending) {
      Snackbar.make(rootView, formaFragment.getString(R.string.form_sb_saved), Snackbar.LENGTH_SHORT).show();
      // Clearing pending after showing stops a re-delivered event, such as one after a
      // configuration change, from showing the message again.
      event.pending = false;
    }
  }
}
