/*
 * One Observer class serves three targets, and the type passed at construction picks which. Type 0
 * reacts to connectivity changes on BoletaViewModel. Type 1 maps a byte state code to
 * EstadoFragment's state panel. Any other type forwards the event to AccountScreen's static
 * picture handler. The target and the observed value are cast in onChanged, so the type must match
 * both of them.
 */
package app.ui.binding;

import android.view.View;

import androidx.lifecycle.Observer;

import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.boleta.BoletaViewModel;
import com.jalvivia.udege.ui.estado.EstadoFragment;
import com.jalvivia.udege.ui.preferences.AccountScreen;

import events.ConsumableEvent;

public final class StateObserver implements Observer {

    public final int type;
    public final Object target;

    public StateObserver(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.type) {
            case 0: {
                BoletaViewModel boletaViewModel = (BoletaViewModel) this.target;
                Boolean connected = (Boolean) obj;

                // On reconnect, loaded data is fetched again, and dataLoaded is cleared before
                // loadSummaries starts. For example, true with dataLoaded true reloads, and true
                // with dataLoaded false does nothing. On disconnect, status -1 is posted only when
                // a finished load produced no rows, so a table that already has rows stays on
                // screen.
                if (connected) {
                    if (boletaViewModel.dataLoaded) {
                        boletaViewModel.dataLoaded = false;
                        boletaViewModel.loadSummaries();
                    }
                }
                else if (boletaViewModel.dataLoaded && !boletaViewModel.hasRows) {
                    // setValue requires the main thread. Observer callbacks are delivered there,
                    // so this call is valid.
                    boletaViewModel.statusCode.setValue((byte) -1);
                }

                return;
            }

            case 1: {
                EstadoFragment estadoFragment = (EstadoFragment) this.target;
                final byte mode = (Byte) obj;

                // These codes differ from MateriasFragment's: -1 offline, -2 pending surveys, -3
                // connection error using accountStatusViewModel.errorMessage, 1 empty. Any other value only
                // hides the state layout.
                switch (mode) {
                    case -1: {
                        String title = estadoFragment.getString(R.string.state_offline_headline);
                        String msg = estadoFragment.getString(R.string.state_offline_mssg);
                        estadoFragment.showState(R.drawable.offline_vector, title, msg);
                        break;
                    }

                    case -2: {
                        String title = estadoFragment.getString(R.string.state_pending_surveys);
                        String msg = estadoFragment.getString(R.string.state_pending_surveys_boleta);
                        estadoFragment.showState(R.drawable.surveys_pending_vector, title, msg);
                        break;
                    }

                    case -3: {
                        String title = estadoFragment.getString(R.string.state_error_connection_headline);
                        estadoFragment.showState(R.drawable.stop_vector, title, estadoFragment.accountStatusViewModel.errorMessage);
                        break;
                    }

                    case 1: {
                        String title = estadoFragment.getString(R.string.estado_state_empty_headline);
                        String msg = estadoFragment.getString(R.string.estado_state_empty_message);
                        estadoFragment.showState(R.drawable.check_circle_vector, title, msg);
                        break;
                    }

                    default: {
                        estadoFragment.stateLayout.setVisibility(View.GONE);
                    }
                }

                return;
            }

            default: {
                // The target and the event are passed straight to a static handler, which decides
                // whether the event is still pending.
                AccountScreen.onPictureEvent((AccountScreen) this.target, (ConsumableEvent) obj);
            }
        }
    }
}
