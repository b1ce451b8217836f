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

import static org.robolectric.Shadows.shadowOf;

import app.database.UsersTable;
import app.session.UserPrefs;
import sgp.StandIn;

@RunWith(RobolectricTestRunner.class)
public class LogonJobTest {
    @Rule
    public final AppRun app = new AppRun();

    private static boolean welcomeShown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WelcomeFragment);
    }

    @Test
    public void signingInStoresTheAccountAndWelcomesTheStudent() {
        FragmentActivity activity = (FragmentActivity) Launcher.launch();
        // The device reports its network to the callback the screen registered.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.logon_inputCodigo)).setText("219456782");
        ((EditText) activity.findViewById(R.id.logon_inputNIP)).setText("Ma4t2019");

        activity.findViewById(R.id.logon_connection_button).performClick();
        StandIn.await(() -> welcomeShown(activity));

        Cursor users = new UsersTable(RuntimeEnvironment.getApplication()).getDatabase()
                .rawQuery("SELECT id, nombre FROM Usuarios WHERE codigo = ?", new String[]{"219456782"});
        assertTrue(users.moveToFirst());
        assertEquals(users.getLong(0), UserPrefs.instance.userId);
        users.close();
        Cursor careers = new UsersTable(RuntimeEnvironment.getApplication()).getDatabase()
                .rawQuery("SELECT COUNT(*) FROM Carreras WHERE user_id = ?", new String[]{String.valueOf(UserPrefs.instance.userId)});
        careers.moveToFirst();
        assertEquals(2, careers.getInt(0));
        careers.close();
        assertEquals("Bachillerato General por Competencias", ((TextView) activity.findViewById(R.id.welcome_major)).getText().toString());

        activity.findViewById(R.id.welcome_start_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
