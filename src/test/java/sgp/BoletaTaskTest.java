package sgp;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import com.jalvivia.udege.ui.boleta.BoletaViewModel;
import app.session.AppState;
import model.BoletaItem;
import stubs.server.UniversityServer;

/** The grade report (BoletaTask) and its average (GradesTask). */
@RunWith(RobolectricTestRunner.class)
public class BoletaTaskTest {
    private UniversityServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void gradesOfTheLatestCycleWithTheAverageAndStudentData() {
        StandIn.useAccount("218345671", "Sol2718", "1487203", "INCO", "Ingenieria en Computacion");
        StandIn.signIn("218345671", "Sol2718");
        BoletaViewModel viewModel = new BoletaViewModel(RuntimeEnvironment.getApplication());

        String stored = viewModel.promedioLiveData.getValue();

        viewModel.loadSummaries();
        StandIn.await(() -> Boolean.FALSE.equals(viewModel.refreshing.getValue()) && viewModel.promedioLiveData.getValue() != stored);

        assertEquals("87.35", viewModel.promedioLiveData.getValue());
        assertEquals("Boleta 2023-B", viewModel.messageEvent.getValue());
        List<BoletaItem> grades = viewModel.materiasLiveData.getValue();
        assertEquals(4, grades.size());
        assertEquals("40211", grades.get(0).subjectCode);
        assertEquals("PROGRAMACION", grades.get(0).subject);
        assertEquals("95", grades.get(0).ordinaryGrade);
        assertEquals("null", grades.get(2).ordinaryGrade);
        assertEquals("AC", grades.get(3).ordinaryGrade);
        assertEquals("Activo", AppState.currentCareer().situacion);
        assertEquals("Guadalajara", AppState.currentCareer().sede);
    }
}
