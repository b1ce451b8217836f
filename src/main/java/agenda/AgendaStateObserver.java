/*
 * Shows either an agenda's card or an explanatory state panel, or toggles the week's time
 * indicator, depending on kind. The AgendaFragment branch hides one of stateLayout and cardGroup
 * and shows the other. Non-zero codes go to showState with an icon, a headline and a message.
 */
package agenda;

import android.view.View;

import androidx.lifecycle.Observer;

import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.horario.WeekFragment;
import com.jalvivia.udege.ui.registro.AgendaFragment;

import app.session.AppState;

/**
 * Observer whose reaction depends on {@code kind}; {@code target} is the screen it updates.
 * Any other kind than the cases below expects an AgendaFragment and the agenda's state code:
 * 0 an agenda is shown, -1 none is stored, -2 the server gave none.
 */
public final class AgendaStateObserver implements Observer<Object> {
    public final Object target;
    public final int kind;

    public AgendaStateObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 3:
                // WeekFragment: the time indicator is shown only while today is within the periods.
                ((WeekFragment) target).timeIndicator.setVisibility(
                        Boolean.TRUE.equals(value) && AppState.instance.timeIndicator ? View.VISIBLE : View.GONE);
                break;
            default:
                AgendaFragment fragment = (AgendaFragment) target;
                // Unboxing throws on null or a non-Byte value, so this LiveData must hold a Byte
                // before its first set.
                byte state = (Byte) value;
                if (state == 0) {
                    fragment.stateLayout.setVisibility(View.GONE);
                    fragment.cardGroup.setVisibility(View.VISIBLE);
                } else {
                    fragment.cardGroup.setVisibility(View.GONE);
                    if (state == -1) {
                        fragment.showState(R.drawable.info_vector,
                                fragment.getString(R.string.agenda_state_empty_headline),
                                fragment.getString(R.string.agenda_state_empty_message));
                    } else {
                        fragment.showState(R.drawable.alert_vector,
                                fragment.getString(R.string.agenda_state_error_headline),
                                fragment.getString(R.string.agenda_state_error_message));
                    }
                }
                break;
        }
    }
}
