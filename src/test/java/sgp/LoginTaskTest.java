/*
 * Tests sgp.LoginTask through StandIn.signIn. Status 1 means success: the session cookie then
 * holds the student's pidm and the ConnectionGate is available. A rejected sign-in gives status 0
 * with errorType 3.
 */
package sgp;

import static org.junit.Assert.assertEquals;

import com.jalvivia.udege.AppRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.network.ConnectionGate;
import app.task.TaskResult;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {
    @Rule
    public final AppRun app = new AppRun();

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

        // A different code with a wrong nip; the cookie from the sign-in above is still stored.
        TaskResult result = StandIn.signIn("219456782", "wrong");

        assertEquals(0, result.status);
        assertEquals(3, result.errorType);
    }
}
