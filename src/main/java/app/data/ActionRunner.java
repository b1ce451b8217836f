/*
 * Runs a screen's recovery action when its session expired: kind 3 re-signs in for the week view
 * and refetches its data; other kinds do nothing.
 */
package app.data;

import android.widget.Toast;

import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.horario.ScheduleViewModel;
import com.jalvivia.udege.ui.horario.WeekFragment;

/**
 * Recovers an expired session for a screen and repeats its request; {@code kind} picks the screen.
 */
public final class ActionRunner {
    public final Object target;
    public final int kind;

    public ActionRunner(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public void execute() {
        switch (kind) {
            case 3:
                // WeekFragment: signs in again, then fetches the page shown (0 is the current one).
                WeekFragment fragment = (WeekFragment) target;
                Toast.makeText(fragment.requireContext(), R.string.ts_recovering_session, Toast.LENGTH_SHORT).show();
                // The session check is started before the fetch below; the fetch does not wait for
                // it here.
                fragment.mainViewModel.checkSession();
                ScheduleViewModel viewModel = fragment.viewModel;
                // A positive pageIndex names a stored cycle page to refetch; 0 or less falls back
                // to the current schedule.
                if (viewModel.pageIndex > 0) viewModel.fetchCycle(viewModel.pageIndex);
                else viewModel.fetchSchedule();
                break;
            default:
                // Other kinds have no recovery and return quietly.
                break;
        }
    }
}
