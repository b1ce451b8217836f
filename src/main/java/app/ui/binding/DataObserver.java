/*
 * One Observer class serves four screens, and the type passed at construction picks which. Type 0
 * handles a pending session event on BoletaFragment. Type 1 rebuilds MateriaFragment's professor
 * rows. Type 2 updates UsersFragment's account list. Any other type installs a new adapter on
 * MateriasFragment. Both target and the observed value are cast inside onChanged, so the type must
 * agree with the fragment passed in and with the LiveData this observer is registered on, or the
 * casts throw ClassCastException.
 */
package app.ui.binding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.registro.MateriaAdapter;
import app.schedule.events.ProfessorDialClickListener;
import app.schedule.events.ProfessorEditClickListener;
import app.schedule.events.ProfessorEmailClickListener;
import app.schedule.events.ProfessorWhatsAppClickListener;

import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.boleta.BoletaFragment;
import com.jalvivia.udege.ui.horario.MateriaFragment;
import com.jalvivia.udege.ui.logon.LogonFragment;
import com.jalvivia.udege.ui.logon.UsersFragment;
import com.jalvivia.udege.ui.registro.MateriasFragment;

import java.util.List;

import model.Professor;
import events.ConsumableEvent;

public final class DataObserver implements Observer {

    public final int type;
    public final Object target;

    public DataObserver(Fragment fragment, int type) {
        this.type = type;
        this.target = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.type) {
            case 0: {
                BoletaFragment boletaFragment = (BoletaFragment) this.target;
                ConsumableEvent ev = (ConsumableEvent) obj;

                // pending marks an event that has not yet been consumed. Clearing it after
                // handling means that delivering the same event object again, as LiveData does
                // when an observer becomes active again, shows no second toast and starts no
                // second reload.
                if (ev.pending) {
                    Toast.makeText(
                            boletaFragment.average.getContext(),
                            R.string.ts_recovering_session,
                            Toast.LENGTH_LONG
                    ).show();

                    boletaFragment.mainViewModel.checkSession();
                    boletaFragment.viewModel.loadSummaries();
                    ev.pending = false;
                }

                return;
            }

            case 1: {
                MateriaFragment materiaFragment = (MateriaFragment) this.target;
                List<Professor> professors = (List<Professor>) obj;

                // The container is cleared first, so each new list replaces the previous rows
                // instead of adding to them.
                materiaFragment.profesoresLayout.removeAllViews();

                for (final Professor professor: professors) {

                    // The row is inflated without a parent, so layout params on the XML root are
                    // not applied. The annotation silences the lint warning for this.
                    @SuppressLint("InflateParams") View professorView = LayoutInflater.from(
                            materiaFragment.profesoresLayout.getContext()
                    ).inflate(R.layout.materia_profesor_item, null);

                    ((TextView) professorView.findViewById(R.id.profesor_nombre)).setText(professor.name);

                    TextView email_textView = professorView.findViewById(R.id.profesor_email);
                    Button email_button = professorView.findViewById(R.id.profesor_send);

                    // professor.email must not be null. An empty one shows the placeholder text
                    // and disables the send button.
                    if (!professor.email.isEmpty()) {
                        email_textView.setText(professor.email);
                        email_button.setEnabled(true);
                    }
                    else {
                        email_textView.setText(materiaFragment.getString(
                                R.string.profesor_email_placeholder
                        ));

                        email_button.setEnabled(false);
                    }

                    // The listener is set in both branches. A disabled button delivers no clicks,
                    // so it does nothing until it is enabled.
                    email_button.setOnClickListener(new ProfessorEmailClickListener(
                            materiaFragment, professor
                    ));

                    TextView tel_textView = professorView.findViewById(R.id.profesor_telefono);
                    Button dial_button = professorView.findViewById(R.id.profesor_dial);
                    Button wa_button = professorView.findViewById(R.id.profesor_wa);

                    // The dial and WhatsApp buttons both depend on the one phone field and are
                    // enabled or disabled together.
                    if (!professor.phone.isEmpty()) {
                        tel_textView.setText(professor.phone);
                        dial_button.setEnabled(true);
                        wa_button.setEnabled(true);
                    }
                    else {
                        tel_textView.setText(materiaFragment.getString(
                                R.string.profesor_telefono_placeholder
                        ));

                        dial_button.setEnabled(false);
                        wa_button.setEnabled(false);
                    }

                    dial_button.setOnClickListener(new ProfessorDialClickListener(
                            materiaFragment, professor
                    ));
                    wa_button.setOnClickListener(new ProfessorWhatsAppClickListener(
                            materiaFragment, professor
                    ));

                    // The edit button is wired whatever the email and phone contain, so a
                    // professor with neither can still be edited.
                    professorView.findViewById(R.id.profesor_edit).setOnClickListener(
                            new ProfessorEditClickListener(materiaFragment, professor)
                    );

                    materiaFragment.profesoresLayout.addView(professorView);
                }

                return;
            }

            case 2: {
                UsersFragment usersFragment = (UsersFragment) this.target;
                // A non-negative value is the position of the removed account. A negative value
                // leads to a full notifyDataSetChanged instead.
                int which = (Integer) obj;

                if (which >= 0) {
                    usersFragment.adapter.notifyItemRangeRemoved(which, 1);

                    // The change notice starts at the removed position, so the rows that shifted
                    // up are bound again. The account list is read after the removal, which is
                    // also why the size check below can reach zero.
                    usersFragment.adapter.notifyItemRangeChanged(
                            which, usersFragment.viewModel.accountList.size(), null
                    );

                    // No account left: go back to the logon screen
                    if (usersFragment.viewModel.accountList.size() == 0) {
                        LogonFragment logonFragment = new LogonFragment();
                        usersFragment.callbacks.addFragment(logonFragment);
                    }
                }
                else {
                    usersFragment.adapter.notifyDataSetChanged();
                }

                return;
            }

            default: {
                MateriasFragment materiasFragment = (MateriasFragment) this.target;
                List subjects = (List) obj;
                // Each new list gets a new MateriaAdapter rather than an update to the old one, so
                // every row view is created again.
                MateriaAdapter adapter = new MateriaAdapter(
                        materiasFragment.viewModel, subjects
                );

                materiasFragment.recyclerView.setAdapter(adapter);

            }
        }
    }
}
