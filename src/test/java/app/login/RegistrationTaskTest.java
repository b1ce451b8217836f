/*
 * Signs in on the test server, then runs the registration task together with the login and profile
 * tasks that are handed it. It checks what ends up in the local database: the user row, its two
 * careers and its two enrolment records. The registration's callback sets registered, and the test
 * waits on that field before reading any table.
 */
package app.login;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.jalvivia.udege.AppRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.database.CarrerasTable;
import app.database.IngresoTable;
import app.database.UsersTable;
import app.model.AccountData;
import app.model.Carrera;
import app.model.IngresoRecord;
import app.network.ConnectionGate;
import app.task.TaskResult;
import sgp.ProfileTask;
import sgp.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTaskTest {
    @Rule
    public final AppRun app = new AppRun();
    private TaskResult registered;

    /** After a sign-in the logon screen runs the registration, the photo and the profile together. */
    @Test
    public void signInStoresTheAccountWithItsCareersEnrolmentsAndPhoto() {
        Context context = RuntimeEnvironment.getApplication();
        StandIn.signIn("219456782", "Ma4t2019");
        AccountData account = new AccountData((byte) 1);
        account.code = "219456782";
        account.nip = "Ma4t2019";
        account.pidm = new ConnectionGate().getCookie().getValue();

        RegistrationTask task = new RegistrationTask((result, user) -> registered = result, account, context);
        // The registration starts first and the login and profile tasks follow on the same thread
        // pool, so the three run at once; both of the others receive the registration task as
        // their first argument.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new net.ixtavel.eval.LoginTask(task, account.code, account.nip).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new ProfileTask(task, account).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Blocks until the registration's callback has run; the asserts below read the tables only
        // after that.
        StandIn.await(() -> registered != null);

        assertEquals(1, registered.status);
        Cursor user = new UsersTable(context).getDatabase().rawQuery("SELECT * FROM Usuarios WHERE codigo = ?", new String[]{"219456782"});
        // A cursor starts before its first row, so moveToFirst is needed before readUser reads the
        // columns.
        user.moveToFirst();
        AccountData stored = new AccountData((byte) 0);
        // readUser fills stored from the cursor's current row, including the id used below to look
        // up careers and enrolments.
        new UsersTable(context).readUser(user, stored);
        user.close();
        assertEquals("1523390", stored.pidm);
        assertEquals("Gutierrez Orozco Mariana", stored.name);
        assertEquals("http://siau4.ixtavel.udg.mx/siiaun/fotos/219456782.png", stored.photo);

        // Careers are checked by position: the first is the active LADM career with system 1, the
        // second the graduated BGC career with system 2.
        List<Carrera> careers = new CarrerasTable(context).getCarreras(stored.id);
        assertEquals(2, careers.size());
        Carrera first = careers.get(0);
        assertEquals("LADM", first.code);
        assertEquals("Licenciatura en Administracion", first.name);
        assertEquals("Activo", first.situacion);
        assertEquals("Centro Universitario de Ciencias Economico Administrativas", first.centro);
        assertEquals("201920", first.admision);
        assertEquals("202320", first.ultimoCiclo);
        assertEquals("Licenciatura", first.nivel);
        assertEquals(1, first.sistema);
        assertEquals("Zapopan", first.sede);
        Carrera second = careers.get(1);
        assertEquals("BGC", second.code);
        assertEquals("Egresado", second.situacion);
        assertEquals(2, second.sistema);

        List<IngresoRecord> ingresos = new IngresoTable(context).getIngresos(stored.id);
        // The first enrolment record belongs to the BGC career, and its pep, paa and pa values are
        // compared as strings.
        assertEquals(2, ingresos.size());
        IngresoRecord ingreso = ingresos.get(0);
        assertEquals("201610", ingreso.ciclo);
        assertEquals("SECUNDARIA TECNICA NO. 45", ingreso.procedencia);
        assertEquals("PRIMER INGRESO", ingreso.tipo);
        assertEquals("9.10", ingreso.pep);
        assertEquals("78.60", ingreso.paa);
        assertEquals("169.60", ingreso.pa);
        assertEquals("ADMITIDO", ingreso.av);
        assertEquals("BGC", ingreso.carrera);
    }
}
