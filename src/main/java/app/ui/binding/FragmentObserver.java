/*
 * One Observer class serves four fragments, and the type passed at construction picks which. Type
 * 0 shows a pending MessageEvent from BoletaFragment as a snackbar, once. Type 1 writes a total
 * string into EstadoFragment. Type 2 switches PaywallFragment to its thank-you state. Any other
 * type maps a byte state code to MateriasFragment's state panel. The fragment and the observed
 * value are cast in onChanged, so the type must match both of them.
 */
package app.ui.binding;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.google.android.material.snackbar.Snackbar;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.boleta.BoletaFragment;
import com.jalvivia.udege.ui.estado.EstadoFragment;
import com.jalvivia.udege.ui.paywall.PaywallFragment;
import com.jalvivia.udege.ui.registro.MateriasFragment;

import events.MessageEvent;

public final class FragmentObserver implements Observer {

    public final int type;
    public final Object target;

    public FragmentObserver(Fragment fragment, int type) {
        this.type = type;
        this.target = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.type) {
            case 0: {
                BoletaFragment boletaFragment = (BoletaFragment) this.target;
                MessageEvent ev = (MessageEvent) obj;

                if (ev.pending) {
                    // The message is cast to CharSequence, so a value of any other type throws
                    // ClassCastException here.
                    Snackbar.make(
                            boletaFragment.recyclerView, (CharSequence) ev.message,
                            Snackbar.LENGTH_SHORT
                    ).show();

                    ev.pending = false;
                }

                return;
            }

            case 1: {
                EstadoFragment estadoFragment = (EstadoFragment) this.target;
                String total = (String) obj;
                estadoFragment.totalTextView.setText(total);
                return;
            }

            case 2: {
                PaywallFragment paywallFragment = (PaywallFragment) this.target;
                Boolean active = (Boolean) obj;
                final int flags = PaywallFragment.DEFAULT_FLAGS;

                // active is unboxed, so a null value throws. A false value leaves the views as
                // they are, because nothing here restores the headline, body, subtitle or list.
                if (active) {
                    String eosTxt = "\u00A1Gracias por tu apoyo! \u2764";
                    paywallFragment.headlineView.setText(eosTxt);
                    paywallFragment.bodyView.setText("Los anuncios han sido deshabilitados.");
                    paywallFragment.subtitleView.setVisibility(View.GONE);
                    paywallFragment.recyclerView.setVisibility(View.GONE);
                }

                return;
            }

            default: {
                MateriasFragment materiasFragment = (MateriasFragment) this.target;
                final byte mode = (Byte) obj;

                // These codes are specific to MateriasFragment: -3 means pending surveys, -2
                // offline, -1 closed and 1 empty, each with its own drawable and strings.
                switch (mode) {
                    case -3: {
                        String title = materiasFragment.getString(R.string.state_pending_surveys);
                        String subtitle = materiasFragment.getString(R.string.state_pending_surveys_registro);
                        materiasFragment.showState(R.drawable.surveys_pending_vector, title, subtitle);
                        break;
                    }

                    case -2: {
                        String title = materiasFragment.getString(R.string.web_mode_offline_headline);
                        String subtitle = materiasFragment.getString(R.string.web_mode_offline_message);
                        materiasFragment.showState(R.drawable.alert_vector, title, subtitle);
                        break;
                    }

                    case -1: {
                        String title = materiasFragment.getString(R.string.materiaslist_state_closed_headline);
                        String subtitle = materiasFragment.getString(R.string.materiaslist_state_closed_message);
                        materiasFragment.showState(R.drawable.stop_vector, title, subtitle);
                        break;
                    }

                    case 1: {
                        String title = materiasFragment.getString(R.string.materiaslist_state_empty_headline);
                        String subtitle = materiasFragment.getString(R.string.materiaslist_state_empty_message);
                        materiasFragment.showState(R.drawable.info_vector, title, subtitle);
                        break;
                    }

                    default: {
                        // Any other code, including 0, hides the state panel and shows the list.
                        materiasFragment.stateLayout.setVisibility(View.GONE);
                        materiasFragment.recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
