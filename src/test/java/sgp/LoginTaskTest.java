package sgp;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.network.ConnectionGate;
import app.task.TaskResult;
import stubs.server.UniversityServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {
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
    public void signInKeepsTheSessionCookieThatCarriesThePidm() {
        TaskResult result = StandIn.signIn("218345671", "Sol2718");

        assertEquals(1, result.status);
        assertEquals("1487203", new ConnectionGate().getCookie().getValue());
        assertEquals(true, new ConnectionGate().isAvailable());
    }

    @Test
    public void rejectedCredentialsFailEvenWithAnEarlierSessionCookie() {
        StandIn.signIn("218345671", "Sol2718");

        TaskResult result = StandIn.signIn("219456782", "wrong");

        assertEquals(0, result.status);
        assertEquals(3, result.errorType);
    }
}
