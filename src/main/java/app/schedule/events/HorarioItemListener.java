/*
 * Stores the picked position and the display mode on the schedule view model, then sets a fresh
 * ConsumableEvent on detailLive so its observers redraw the week.
 */
package app.schedule.events;

import android.view.View;
import android.widget.AdapterView;

import com.jalvivia.udege.ui.horario.HorarioFragment;
import com.jalvivia.udege.ui.horario.ScheduleViewModel;

import events.ConsumableEvent;
import lombok.RequiredArgsConstructor;

/**
 * A period picked in the drop-down redraws the week: "Esta semana" (first, while today is within
 * the periods) by this week's dates, any other period by its classes.
 */
@RequiredArgsConstructor
public final class HorarioItemListener implements AdapterView.OnItemClickListener {
    public final HorarioFragment fragment;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ScheduleViewModel viewModel = fragment.viewModel;
        viewModel.periodIndex = position;
        // Week mode needs both position 0 and todayWithinPeriods holding exactly TRUE; a null or
        // false value counts as not. For example, position 0 with false gives showingPeriod true.
        viewModel.showingPeriod = position != 0 || !Boolean.TRUE.equals(viewModel.todayWithinPeriods.getValue());
        // A new event each time, so observers see a new value even when the same position is
        // picked twice.
        viewModel.detailLive.setValue(new ConsumableEvent());
    }
}
