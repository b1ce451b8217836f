package app.wiring;

import android.view.View;

import androidx.lifecycle.Observer;

import events.ConsumableEvent;
import app.model.Course;
import com.google.android.material.snackbar.Snackbar;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.registro.FormaFragment;

/**
 * onChanged() reads first as the FormaFragment and second as its root View.
 */
public final class SnackbarNotifier
implements Observer<Object> {

  public final Object first;
  public final Object second;

  public SnackbarNotifier(Object obj, Object other) {
    this.first = obj;
    this.second = other;
  }

  @Override
  public void onChanged(Object value) {
    FormaFragment formaFragment = (FormaFragment) first;
    View rootView = (View) second;
    ConsumableEvent event = (ConsumableEvent) value;
    // Clearing pending makes the snackbar show once per event, even if the same event is delivered
    // again.
    if (event.pending) {
      Snackbar.make(rootView, formaFragment.getString(R.string.form_sb_saved), Snackbar.LENGTH_SHORT).show();
      event.pending = false;
    }
  }
}
