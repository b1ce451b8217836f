/*
 * Drives the logon screen end to end under Robolectric, against the server that the AppRun rule
 * keeps in app.server. signIn launches the app, reports a network to every registered callback,
 * fills in the code and NIP, clicks connect, then waits until a WelcomeFragment is attached. The
 * first test checks the stored Usuarios and Carreras rows, the welcome text and the start button's
 * jump to MainActivity. The second restarts the server so the NIP holds characters that form
 * encoding treats specially, then checks that the photo URL was stored.
 */
package com.jalvivia.udege.ui.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalvivia.udege.AppRun;
import com.jalvivia.udege.Launcher;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

import app.database.UsersTable;
import app.session.UserPrefs;
import sgp.StandIn;
import stubs.server.UniversityServer;

@RunWith(RobolectricTestRunner.class)
public class LogonJobTest {
    /**
     * JUnit needs the rule field to be public, and the second test swaps app.server through it.
     */
    @Rule
    public final AppRun app = new AppRun();

    /**
     * Scans every fragment of the support manager, not one container, so the check holds whichever
     * container shows the welcome screen.
     */
    private static boolean welcomeShown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WelcomeFragment);
    }

    /** Signs in on the logon form, once the device has reported its network, up to the welcome screen. */
    private static FragmentActivity signIn(String code, String nip) {
        FragmentActivity activity = (FragmentActivity) Launcher.launch();
        // The device reports its network to the callback the screen registered.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Every registered callback gets onAvailable, so no listener that the screen registered is
        // left waiting for a network.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        // Idling runs the work these callbacks posted before the form is filled in.
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.logon_inputCodigo)).setText(code);
        ((EditText) activity.findViewById(R.id.logon_inputNIP)).setText(nip);

        activity.findViewById(R.id.logon_connection_button).performClick();
        // The click starts asynchronous work, so the helper waits for the welcome fragment before
        // it returns the activity.
        StandIn.await(() -> welcomeShown(activity));
        return activity;
    }

    @Test
    public void signingInStoresTheAccountAndWelcomesTheStudent() {
        FragmentActivity activity = signIn("219456782", "Ma4t2019");

        Cursor users = new UsersTable(RuntimeEnvironment.getApplication()).getDatabase()
                .rawQuery("SELECT id, nombre FROM Usuarios WHERE codigo = ?", new String[]{"219456782"});
        assertTrue(users.moveToFirst());
        // The row's id must equal the session's userId, which shows that the sign-in made this
        // account the current one.
        assertEquals(users.getLong(0), UserPrefs.instance.userId);
        users.close();
        Cursor careers = new UsersTable(RuntimeEnvironment.getApplication()).getDatabase()
                .rawQuery("SELECT COUNT(*) FROM Carreras WHERE user_id = ?", new String[]{String.valueOf(UserPrefs.instance.userId)});
        careers.moveToFirst();
        // The sample student has two careers, and each one is stored as its own Carreras row tied
        // to the user's id.
        assertEquals(2, careers.getInt(0));
        careers.close();
        assertEquals("Bachillerato General por Competencias", ((TextView) activity.findViewById(R.id.welcome_major)).getText().toString());

        activity.findViewById(R.id.welcome_start_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNipWithFormCharactersSignsInAndFetchesThePhoto() throws IOException {
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/sample-students.txt")), StandardCharsets.UTF_8);
        // The running server is stopped first, so the replacement can bind the same port, 80.
        app.server.stop();
        // Every occurrence of the sample NIP in the server data becomes one holding '&', '+' and
        // "%20"; posted unencoded, these would split a form field, turn into a space or decode to
        // a space, so the sign-in only succeeds if the client encodes them.
        app.server = UniversityServer.start(80, new ByteArrayInputStream(data.replace("Ma4t2019", "M&a4+t%20")
                .getBytes(StandardCharsets.UTF_8)), Paths.get("stubs/server"));

        signIn("219456782", "M&a4+t%20");

        // The evaluation portal's sign-in gives the photo.
        Cursor user = new UsersTable(RuntimeEnvironment.getApplication()).getDatabase()
                .rawQuery("SELECT foto FROM Usuarios WHERE codigo = ?", new String[]{"219456782"});
        // moveToFirst is false when no row matches, so this also checks that the account was
        // stored at all.
        assertTrue(user.moveToFirst());
        assertEquals("http://siau4.ixtavel.udg.mx/siiaun/fotos/219456782.png", user.getString(0));
        user.close();
    }
}
