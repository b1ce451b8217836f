package sgp;

import android.os.AsyncTask;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import app.model.AccountData;
import app.model.Carrera;
import app.network.ConnectionGate;
import app.network.ConnectionGateRunner;
import app.session.AppState;
import app.session.SyncManager;
import app.task.TaskResult;
import stubs.server.UniversityServer;

/**
 * For the tests of the server tasks: the university stand-in on 127.0.0.1:80 with the sample
 * students, a fresh cookie store, and tasks run as the app runs them (thread pool, results on the
 * main looper).
 */
public final class StandIn {
    public static UniversityServer start() throws IOException {
        // The build sets it; without it a failed request would probe a public name server.
        if (System.getProperty("udege.dns.probe") == null) System.setProperty("udege.dns.probe", "127.0.0.1");
        // A new default cookie store, a closed gate and cleared sync flags keep one test's session
        // from carrying into the next; the students file path is relative to the working
        // directory.
        CookieHandler.setDefault(new CookieManager());
        ConnectionGate.opened = false;
        SyncManager.instance.pending = false;
        SyncManager.instance.running = false;
        return UniversityServer.start(80, Paths.get("stubs/server/sample-students.txt"));
    }

    /** Idles the main looper, where the tasks post their results, until done holds. */
    public static void await(BooleanSupplier done) {
        // A 30 s wall-clock limit. Each pass runs what the tasks posted, then sleeps 10 ms so pool
        // threads can progress; an interrupt fails the test.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends AsyncTask<Object, Object, Object>> T run(T task) {
        // Pool threads run the work while the result goes to the main looper, so the task reaches
        // FINISHED only through await's idling.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return task;
    }

    /** Makes the student the signed-in account, with one career (its code and its name). */
    public static AccountData useAccount(String code, String nip, String pidm, String majr, String career) {
        AccountData account = new AccountData((byte) 1);
        account.id = 1;
        account.code = code;
        account.nip = nip;
        account.pidm = pidm;
        Carrera carrera = new Carrera();
        carrera.code = majr;
        carrera.name = career;
        account.careers.add(carrera);
        AppState.instance.session = account;
        // majr 0 selects the one career added above.
        AppState.instance.majr = 0;
        return account;
    }

    /** Signs in with sgp.LoginTask and, on success, opens the gate as the app does after a sign-in. */
    public static TaskResult signIn(String code, String nip) {
        // A one-slot array, since the callback lambda can only assign through an effectively final
        // reference.
        TaskResult[] result = new TaskResult[1];
        run(new LoginTask(r -> result[0] = r, code, nip));
        if (result[0].status == 1) {
            new ConnectionGateRunner(new ConnectionGate()).run();
        }
        return result[0];
    }
}
