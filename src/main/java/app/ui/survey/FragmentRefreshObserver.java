/*
 * Observes ConsumableEvent values and refreshes a fragment once per event. Kind 0 tells the survey
 * list adapter that its data changed. Any other kind asks the week fragment's view model to
 * redisplay either the period or the week dates. Clearing pending after acting stops a replayed
 * event, such as the latest value LiveData hands a new observer, from acting twice.
 */
package app.ui.survey;

import androidx.lifecycle.Observer;

import com.jalvivia.udege.ui.components.Fragment;
import com.jalvivia.udege.ui.encuestas.EncuestasFragment;
import com.jalvivia.udege.ui.horario.ScheduleViewModel;
import com.jalvivia.udege.ui.horario.WeekFragment;
import events.ConsumableEvent;

import java.util.Objects;

public final class FragmentRefreshObserver implements Observer {
    public final Object target; public final int kind;

    public FragmentRefreshObserver(Fragment fragment, int kind) {
        this.kind = kind; this.target = fragment;}

    @Override
    public void onChanged(Object event) {
        switch (kind) {
            case 0: EncuestasFragment fragment = (EncuestasFragment) target;
                ConsumableEvent evt = (ConsumableEvent) event;
                Objects.requireNonNull(fragment);
                if (evt.pending) {
                    fragment.adapter.notifyDataSetChanged();
                    evt.pending = false;}
                break;
            default: WeekFragment weekFragment = (WeekFragment) target;
                ConsumableEvent weekEvent = (ConsumableEvent) event;
                Objects.requireNonNull(weekFragment);
                if (weekEvent.pending) {
                    ScheduleViewModel viewModel = weekFragment.viewModel;
                    // showingPeriod chooses which of the two LiveData fields receives true, so
                    // only one display is asked to update.
                    if (viewModel.showingPeriod) {viewModel.showPeriod.setValue(true);}
                    else {viewModel.showWeekDates.setValue(true);}
                    weekEvent.pending = false;}
                break;}}}
