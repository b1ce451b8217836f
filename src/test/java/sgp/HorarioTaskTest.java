package sgp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jalvivia.udege.AppRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import com.jalvivia.udege.ui.horario.ScheduleViewModel;
import model.ClaseHorario;
import app.model.Course;

/** The class schedule: the current cycle's page, then a chosen cycle. */
@RunWith(RobolectricTestRunner.class)
public class HorarioTaskTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void scheduleReadsCoursesWithTheirExtraTimeSlotsAndTheCycles() {
        // The fetches below run under this signed-in account and session.
        StandIn.useAccount("218345671", "Sol2718", "1487203", "INCO", "Ingenieria en Computacion");
        StandIn.signIn("218345671", "Sol2718");
        ScheduleViewModel viewModel = new ScheduleViewModel(RuntimeEnvironment.getApplication());

        viewModel.fetchSchedule();
        StandIn.await(() -> Boolean.FALSE.equals(viewModel.refreshing.getValue()));

        assertEquals("Horario 2023-B", viewModel.messageEvent.getValue());
        assertArrayEquals(new String[]{"2023-B", "2023-A"}, viewModel.cycleNames);
        // cycles holds the codes in the order of cycleNames, so index 1 is 202310, shown as
        // 2023-A.
        assertEquals(List.of("202320", "202310"), viewModel.cycles);
        assertEquals(5, viewModel.scheduleEntries.size());
        Course course = viewModel.scheduleEntries.get(0);
        assertEquals("40211", course.getValue((byte) 0));
        assertEquals("Programacion", course.getValue((byte) 2));
        assertEquals(2, course.entries.size());
        // entries holds one ClaseHorario per time slot; the second one is the course's extra slot.
        ClaseHorario extra = course.entries.get(1);
        assertEquals("0900-0955", extra.getField((byte) 5));
        assertEquals("V", extra.getField((byte) 10));
        assertEquals("LC02", extra.getField((byte) 13));
        assertEquals(List.of("Ramirez Soto Jorge"), extra.groups);
        assertEquals(20230814, (int) extra.getInteger((byte) 17));

        // Index 1 picks 202310, so the message turns to 2023-A and the list drops to three
        // courses.
        viewModel.fetchCycle(1);
        StandIn.await(() -> Boolean.FALSE.equals(viewModel.refreshing.getValue()));

        assertEquals("Horario 2023-A", viewModel.messageEvent.getValue());
        assertEquals(3, viewModel.scheduleEntries.size());
    }
}
