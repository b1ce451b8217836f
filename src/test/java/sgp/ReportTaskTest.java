package sgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvivia.udege.AppRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import com.jalvivia.udege.ui.registro.RegistroViewModel;
import model.AgendaData;
import model.MateriaData;

/** The registration screen: its agenda (AgendaTask) and registered subjects (ReportTask). */
@RunWith(RobolectricTestRunner.class)
public class ReportTaskTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void refreshShowsTheAgendaAndTheRegisteredSubjects() {
        StandIn.useAccount("218345671", "Sol2718", "1487203", "INCO", "Ingenieria en Computacion");
        StandIn.signIn("218345671", "Sol2718");
        RegistroViewModel viewModel = new RegistroViewModel(RuntimeEnvironment.getApplication());

        // The test waits until loading clears and then checks both the agenda and the subject
        // list.
        viewModel.refresh(false);
        StandIn.await(() -> !viewModel.loading);

        AgendaData agenda = viewModel.submitResult.getValue();
        assertEquals("AGENDA PARA EL CICLO 2023-B", agenda.title);
        assertEquals("2023-B", agenda.cycle);
        assertEquals("ABIERTA", agenda.status);
        assertEquals("24-07-2023 09:00", agenda.startDate);
        assertEquals("28-07-2023 23:59", agenda.endDate);
        assertFalse(agenda.empty);
        assertEquals("Registro 2023-B", viewModel.message.getValue());
        List<MateriaData> subjects = viewModel.materias.getValue();
        assertEquals(4, subjects.size());
        assertEquals("40211", subjects.get(0).nrc);
        assertEquals("Programacion", subjects.get(0).title);
        assertTrue(subjects.get(0).active);
        assertFalse(subjects.get(3).active);
        assertEquals(false, viewModel.inProgress.getValue());
    }

    @Test
    public void deletingAndRegisteringAnswerWithTheUpdatedList() {
        StandIn.useAccount("218345671", "Sol2718", "1487203", "INCO", "Ingenieria en Computacion");
        StandIn.signIn("218345671", "Sol2718");
        RegistroViewModel viewModel = new RegistroViewModel(RuntimeEnvironment.getApplication());
        viewModel.refresh(false);
        StandIn.await(() -> !viewModel.loading);
        // The test sets connected itself before changing the registration; nothing else here sets
        // it.
        viewModel.connected = true;

        // Deleting NRC 40376 from the four registered subjects leaves three in the answered list.
        viewModel.deleteItem("40376");
        StandIn.await(() -> Boolean.FALSE.equals(viewModel.inProgress.getValue()));
        assertEquals(3, viewModel.materias.getValue().size());

        // Registering 41530 brings the list back to four, with the new subject last and active.
        viewModel.saveSelection(List.of("41530"));
        StandIn.await(() -> Boolean.FALSE.equals(viewModel.inProgress.getValue()));
        List<MateriaData> subjects = viewModel.materias.getValue();
        assertEquals(4, subjects.size());
        assertEquals("41530", subjects.get(3).nrc);
        assertTrue(subjects.get(3).active);
    }
}
