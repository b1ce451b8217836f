/*
 * Updates one of two screens whenever an observed LiveData value changes. For kind 2 the value is
 * read as a Boolean that shows or hides a WeekFragment's progress bar. For every other kind it is
 * read as AgendaData, whose texts fill the AgendaFragment's fields and whose empty flag shows or
 * hides the data rows.
 */
package agenda;

import android.view.View;

import androidx.lifecycle.Observer;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.jalvivia.udege.ui.horario.WeekFragment;
import com.jalvivia.udege.ui.registro.AgendaFragment;

import model.AgendaData;

/**
 * Observer whose reaction depends on {@code kind}; {@code target} is the screen it updates.
 * Any other kind than the cases below expects an AgendaFragment and the agenda to show.
 */
public final class AgendaDataObserver implements Observer<Object> {
    public final Object target;
    public final int kind;

    public AgendaDataObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 2:
                // WeekFragment: the progress bar runs while a schedule fetch does.
                LinearProgressIndicator progress = ((WeekFragment) target).updateProgress;
                // Boolean.TRUE.equals treats null like false, so a cleared value hides the bar
                // instead of throwing.
                if (Boolean.TRUE.equals(value)) progress.show();
                else progress.hide();
                break;
            default:
                AgendaFragment fragment = (AgendaFragment) target;
                // The cast fails on any other type, so each instance must observe the LiveData
                // that matches its kind.
                AgendaData agenda = (AgendaData) value;
                fragment.titleView.setText(agenda.title);
                fragment.cycleView.setText(agenda.cycle);
                fragment.statusView.setText(agenda.status);
                // With no time the date stands alone; with date D and time T the view reads "D T",
                // and the end field below follows the same rule.
                fragment.startView.setText(agenda.startTime == null ? agenda.startDate : agenda.startDate + " " + agenda.startTime);
                fragment.endView.setText(agenda.endTime == null ? agenda.endDate : agenda.endDate + " " + agenda.endTime);
                // An agenda page without data rows keeps only the title and the availability badge.
                fragment.dataGroup.setVisibility(agenda.empty ? View.GONE : View.VISIBLE);
                break;
        }
    }
}
