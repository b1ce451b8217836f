package com.jalvivia.udege.ui.webview;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.jalvivia.udege.Launcher;
import com.jalvivia.udege.R;
import com.jalvivia.udege.data.Core;
import com.jalvivia.udege.ui.main.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.database.UsersTable;

/**
 * For the screens' job tests: a stored, signed-in student (218345671, career INCO) whose start opens MainActivity,
 * the device's network reported to the registered callbacks, and a screen opened as the drawer opens it.
 */
public final class SignedInMain {
    public static MainActivity launch() {
        return launch(null);
    }

    /** darkMode: the account's dark-mode setting (an AppCompatDelegate night mode, as stored), or null for the default. */
    public static MainActivity launch(String darkMode) {
        Core core = (Core) RuntimeEnvironment.getApplication();
        var db = new UsersTable(core).getDatabase();
        ContentValues user = new ContentValues();
        user.put("codigo", "218345671");
        user.put("nip", "Sol2718");
        user.put("pidm", "1487203");
        user.put("nombre", "Ana Sofia Lopez");
        user.put("foto", "");
        user.put("tipo", 1);
        long id = db.insert("Usuarios", null, user);
        ContentValues career = new ContentValues();
        career.put("user_id", id);
        career.put("majr", "INCO");
        career.put("carrera", "Ingenieria En Computacion");
        career.put("sistema", 1);
        career.put("centro", "CUCEI");
        db.insert("Carreras", null, career);
        core.getSharedPreferences(core.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putLong(core.getString(R.string.app_pref_current_user_k), id).commit();
        if (darkMode != null) {
            core.getSharedPreferences("user_" + id, Context.MODE_PRIVATE).edit()
                    .putString(core.getString(R.string.pref_dark_mode_k), darkMode).commit();
        }
        core.onCreate();
        return (MainActivity) Launcher.launch();
    }

    /** The device reports its network (or its loss) to every callback the app registered. */
    public static void network(FragmentActivity activity, boolean available) {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if (available) callback.onAvailable(connectivity.getActiveNetwork());
            else callback.onLost(connectivity.getActiveNetwork());
        }
        ShadowLooper.idleMainLooper();
    }

    /** Picks the drawer item, as a tap on it does, and returns the screen it opened. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(MainActivity activity, int itemId) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(itemId));
        ShadowLooper.idleMainLooper();
        return (T) shown(activity);
    }

    public static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
