package sgp;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.task.TaskResult;
import stubs.server.UniversityServer;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTaskTest {
    private UniversityServer server;
    private TaskResult result;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendsTheNipOfAKnownCodeOnly() {
        StandIn.run(new ForgotPasswordTask(r -> result = r, "218345671"));
        assertEquals(1, result.status);
        assertEquals(List.of("218345671"), server.nipRequests);

        StandIn.run(new ForgotPasswordTask(r -> result = r, "200000000"));
        assertEquals(0, result.status);
        assertEquals(1, server.nipRequests.size());
    }
}
