/*
 * Closes the dialog, then asks the schedule view model to show the picked cycle from storage and
 * starts a download only when that call returns false and the main view model reports a network
 * connection.
 */
package app.schedule.events;

import android.content.DialogInterface;

import com.jalvivia.udege.ui.horario.HorarioFragment;
import com.jalvivia.udege.ui.horario.ScheduleViewModel;

import lombok.RequiredArgsConstructor;

/**
 * A cycle picked in the cycle dialog is shown from the database or, when none of it is stored,
 * fetched (0 is the current cycle's page).
 */
@RequiredArgsConstructor
public final class CycleSelectListener implements DialogInterface.OnClickListener {
    public final HorarioFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ScheduleViewModel viewModel = fragment.viewModel;
        // With no connection nothing further happens after a false result from selectCycle.
        if (!viewModel.selectCycle(which, true) && fragment.mainViewModel.networkConnected) {
            // Position 0 goes through the general schedule fetch; any other position is passed as
            // the cycle index to fetchCycle.
            if (which == 0) viewModel.fetchSchedule();
            else viewModel.fetchCycle(which);
        }
    }
}
