package sgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.forms.FormData;
import app.ui.survey.SurveysViewModel;
import stubs.server.UniversityServer;

/** The surveys list. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTaskTest {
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
    public void refreshListsThePendingSurveysWithTheirScript() {
        StandIn.useAccount("218345671", "Sol2718", "1487203", "INCO", "Ingenieria en Computacion");
        StandIn.signIn("218345671", "Sol2718");
        SurveysViewModel viewModel = new SurveysViewModel();

        viewModel.refresh(false);
        StandIn.await(() -> viewModel.state.getValue() != null);

        assertEquals(0, (byte) viewModel.state.getValue());
        assertEquals(2, viewModel.surveys.size());
        FormData first = viewModel.surveys.get(0);
        assertEquals("7312", first.values.get("encup"));
        assertEquals("Encuesta de evaluaci\u00f3n docente 2023-B", first.deValue);
        assertEquals("fEncuesta", first.error.name);
        assertTrue(first.bold);
        assertFalse(viewModel.surveys.get(1).bold);
    }
}
