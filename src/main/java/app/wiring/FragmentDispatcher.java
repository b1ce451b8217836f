/*
 * Adapts a single object to two roles: swipe-to-refresh listener and LiveData observer. The kind
 * chosen at construction decides which fragment and which update onChanged() applies. Kind 3 sets
 * the schedule title. Kind 4 applies a week time range at most once per event. Any other kind
 * recolours the agenda availability banner.
 */
package app.wiring;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import events.ConsumableEvent;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.encuestas.EncuestasFragment;
import com.jalvivia.udege.ui.horario.HorarioFragment;
import com.jalvivia.udege.ui.horario.WeekFragment;
import com.jalvivia.udege.ui.registro.AgendaFragment;

/**
 * Branching on kind; target must match the type that kind's branch casts to, and onRefresh() always
 * expects an EncuestasFragment.
 */
public final class FragmentDispatcher
implements SwipeRefreshLayout.OnRefreshListener, Observer<Object> {

  // Selects which fragment this observer updates.
  public final int kind;
  public final Object target;

  /**
   * The caller pairs kind with a target of the matching fragment type; nothing here checks the
   * pairing.
   */
  public FragmentDispatcher(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onRefresh() {
    EncuestasFragment encuestasFragment = (EncuestasFragment) target;
    encuestasFragment.refresh(true);
  }

  @Override
  public void onChanged(Object value) {
    switch (kind) {
      case 3:
        HorarioFragment horarioFragment = (HorarioFragment) target;
        horarioFragment.mainViewModel.title.setValue((String) value);
        return;
      case 4:
        WeekFragment weekFragment = (WeekFragment) target;
        ConsumableEvent event = (ConsumableEvent) value;
        // The pending flag is cleared after the range is applied. A later re-delivery of the same
        // event, for example when the observer re-attaches, then does nothing.
        if (!event.pending)
          return;
        weekFragment.setTimeRange(weekFragment.viewModel.startHour, weekFragment.viewModel.endHour);
        event.pending = false;
        return;
      default:
        AgendaFragment agendaFragment = (AgendaFragment) target;
        // value must be a non-null Boolean, because the unboxing would throw on null.
        boolean isAvailable = (Boolean) value;
        CharSequence availabilityText = isAvailable
          ? agendaFragment.getText(R.string.agenda_status_available)
          : agendaFragment.getText(R.string.agenda_status_not_available);
        int foregroundColor = ResourcesCompat.getColor(
          agendaFragment.getResources(),
          isAvailable ? R.color.green_400 : R.color.red_400,
          null
        );
        // The same background colour goes to both the state view and the title view, so the two
        // read as one banner.
        int backgroundColor = ResourcesCompat.getColor(
          agendaFragment.getResources(),
          isAvailable ? R.color.agenda_status_available_background : R.color.agenda_status_unavailable_background,
          null
        );
        agendaFragment.stateView.setText(availabilityText);
        agendaFragment.stateView.setTextColor(foregroundColor);
        agendaFragment.stateView.setBackgroundColor(backgroundColor);
        agendaFragment.titleView.setBackgroundColor(backgroundColor);
    }
  }
}
