/*
 * Checks SyncManager's background sign-in against the server AppRun starts. With credentials the
 * server accepts, the sync ends with running and pending both false and ConnectionGate available.
 * With rejected ones, pending stays true, the session's loginStatus becomes -1 and the main view
 * model's message state holds the invalid-credentials text.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvivia.udege.AppRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalvivia.udege.ui.main.MainViewModel;

import app.network.ConnectionGate;
import sgp.StandIn;

/** The background re-login. */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void aSyncSignsInAgainAndOpensTheGate() {
        StandIn.useAccount("218345671", "Sol2718", "1487203", "INCO", "Ingenieria en Computacion");

        SyncManager.startSync("218345671", "Sol2718");
        // startSync returns before its work ends, so the test polls until the gate reports
        // available before reading the flags.
        StandIn.await(() -> new ConnectionGate().isAvailable());

        assertEquals(false, SyncManager.instance.running);
        assertEquals(false, SyncManager.instance.pending);
    }

    @Test
    public void rejectedCredentialsMarkTheAccountAndTellTheUser() {
        StandIn.useAccount("218345671", "changed", "1487203", "INCO", "Ingenieria en Computacion");
        // Built before startSync, so that the message state read at the end is the one the failed
        // sync sets on this view model.
        MainViewModel viewModel = new MainViewModel.MainViewModelFactory(RuntimeEnvironment.getApplication()).create(MainViewModel.class);

        SyncManager.startSync("218345671", "changed");
        // Here the wait is only for running to drop to false, since the outcome under test is the
        // failure and not an open gate.
        StandIn.await(() -> !SyncManager.instance.running);

        assertTrue(SyncManager.instance.pending);
        assertEquals(-1, AppState.instance.session.loginStatus);
        assertEquals("Los datos de ingreso a IXTAVEL no son v\u00e1lidos.", viewModel.messageState.getValue().message);
    }
}
