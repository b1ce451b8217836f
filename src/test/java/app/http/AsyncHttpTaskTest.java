/*
 * Drives tasks against the AppRun rule's server and checks the status each kind of failure leaves
 * in the TaskResult. An HTTP error gives -2 with its code kept, a timeout -3, a refused connection
 * -4, and -7 when the probe finds no network. Pending surveys or an expired session give status 0
 * with an error type. result is filled by each task's callback.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jalvivia.udege.AppRun;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import app.network.ConnectionGate;
import app.task.TaskResult;
import sgp.ForgotPasswordTask;
import sgp.ReportTask;
import sgp.StandIn;

/** How a request's failure reaches the task's result. */
@RunWith(RobolectricTestRunner.class)
public class AsyncHttpTaskTest {
    @Rule
    public final AppRun app = new AppRun();
    private TaskResult result;

    @After
    public void tearDown() {
        // Puts the probe back on a local address, since one test points it at an unresolvable
        // name.
        System.setProperty("udege.dns.probe", "127.0.0.1");
    }

    private TaskResult forgot(int timeout) {
        ForgotPasswordTask task = new ForgotPasswordTask(r -> result = r, "218345671");
        task.config.timeout = timeout;
        // The helper returns result right after run, so it relies on the callback having fired by
        // then.
        StandIn.run(task);
        return result;
    }

    @Test
    public void anHttpErrorKeepsItsCode() {
        app.server.setHttpError(503);
        assertEquals(-2, forgot(5000).status);
        assertEquals(503, result.httpCode);
    }

    @Test
    public void aSlowAnswerTimesOut() {
        app.server.setDelayMillis(1500);
        // The server answers after 1500 ms, well past the task's 300 ms timeout.
        assertEquals(-3, forgot(300).status);
    }

    @Test
    public void aRefusedConnectionIsToldFromAMissingNetwork() {
        app.server.stop();
        assertEquals(-4, forgot(5000).status);

        // The probe's address answers nothing: no internet.
        System.setProperty("udege.dns.probe", "no-network.invalid");
        // The .invalid domain never resolves, which turns the same refused connection into -7.
        assertEquals(-7, forgot(5000).status);
    }

    @Test
    public void anExpiredSessionOrPendingSurveysAreReasonsNotSuccess() {
        StandIn.signIn("218345671", "Sol2718");
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("pidmp", "1487203");
        params.put("majrp", "INCO");

        app.server.setSurveysPending(true);
        StandIn.run(new ReportTask((r, report) -> result = r, null, params));
        assertEquals(0, result.status);
        assertEquals(2, result.errorType);

        app.server.setSessionsExpired(true);
        StandIn.run(new ReportTask((r, report) -> result = r, null, params));
        assertEquals(0, result.status);
        assertEquals(1, result.errorType);
        // An expired session also leaves the connection gate closed.
        assertFalse(new ConnectionGate().isOpen());
    }
}
