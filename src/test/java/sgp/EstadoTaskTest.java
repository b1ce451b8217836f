package sgp;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import com.jalvivia.udege.ui.estado.AccountStatusViewModel;
import model.AccountStatusItem;
import stubs.server.UniversityServer;

@RunWith(RobolectricTestRunner.class)
public class EstadoTaskTest {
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
    public void refreshShowsTheAccountRowsAndTheirTotal() {
        StandIn.useAccount("218345671", "Sol2718", "1487203", "INCO", "Ingenieria en Computacion");
        StandIn.signIn("218345671", "Sol2718");
        AccountStatusViewModel viewModel = new AccountStatusViewModel(RuntimeEnvironment.getApplication());

        viewModel.refreshAccount();
        StandIn.await(() -> Boolean.FALSE.equals(viewModel.refreshing.getValue()));

        assertEquals("$470.00", viewModel.headline.getValue());
        List<AccountStatusItem> items = viewModel.accountItems.getValue();
        assertEquals(3, items.size());
        assertEquals("CUOTA DE LABORATORIO 2023B", items.get(1).concept);
        assertEquals("$350.00", items.get(1).balance);
        assertEquals("15/09/2023", items.get(1).due);
        assertEquals("PENDIENTE", items.get(1).status);
    }
}
