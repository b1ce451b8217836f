/*
 * Publishes the clock to the schedule view model and reposts itself on its handler every 60
 * seconds. It keeps running until its callbacks are removed from that handler.
 */
package schedule;

import android.os.Handler;

import com.jalvivia.udege.ui.horario.ScheduleViewModel;

import java.util.Calendar;

/**
 * Runs once a minute on the main thread while the schedule is shown: publishes today's column
 * (Monday 0 to Saturday 5, -1 on Sunday) and the minutes passed since startHour for the time
 * indicator.
 */
public class ScheduleUpdater implements Runnable {
    public final Handler handler;
    public final ScheduleViewModel viewModel;
    public int startHour;
    public int endHour;

    public ScheduleUpdater(Handler handler, ScheduleViewModel viewModel) {
        this.handler = handler;
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so subtracting 2 gives Monday 0 and Sunday
        // -1.
        viewModel.currentDayLive.setValue((byte) (now.get(Calendar.DAY_OF_WEEK) - 2));
        // With startHour 7 at 9:15 this gives 2 * 60 + 15 = 135. startHour starts at 0, so it must
        // be set before the first run.
        int minutes = (now.get(Calendar.HOUR_OF_DAY) - startHour) * 60 + now.get(Calendar.MINUTE);
        // Outside startHour..endHour this falls beyond the columns, which clip the indicator.
        viewModel.currentMinutesLive.setValue(minutes);
        handler.postDelayed(this, 60000);
    }
}
