/*
 * Helpers for the drawer-screen tests. storeStudent writes a full student into the database, marks
 * him current and reruns Core's startup to restore him; startSignedIn then launches the app, which
 * must land in MainActivity. network calls the connectivity callbacks the app registered, open
 * picks a drawer item and returns the fragment in content_frame, and cell lays out a list before
 * reading a row. Each step idles the main looper, so work it posted has run before the caller
 * asserts.
 */
package com.jalvivia.udege.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.jalvivia.udege.Launcher;
import com.jalvivia.udege.R;
import com.jalvivia.udege.data.Core;
import com.jalvivia.udege.ui.main.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.database.UsersTable;

/** For the tests of the drawer's screens: a stored, signed-in student in MainActivity. */
public final class MainScreens {
    /** Stores student 218345671 with his career and enrolment, makes him the current user, launches the app. */
    public static MainActivity startSignedIn() {
        storeStudent();
        // The cast throws ClassCastException if the launch chain ends on any other activity.
        return (MainActivity) Launcher.launch();
    }

    /** Stores student 218345671 with his career and enrolment and makes him the current user, as a sign-in left him; returns his id. */
    public static long storeStudent() {
        Core core = (Core) RuntimeEnvironment.getApplication();
        // Rows go into the database UsersTable opens, which is the one the restore reads.
        var db = new UsersTable(core).getDatabase();
        ContentValues user = new ContentValues();
        user.put("codigo", "218345671");
        user.put("nip", "Sol2718");
        user.put("pidm", "1487203");
        user.put("nombre", "Diego Alejandro Martinez Nuñez");
        user.put("foto", "");
        user.put("tipo", 1);
        long id = db.insert("Usuarios", null, user);
        ContentValues career = new ContentValues();
        career.put("user_id", id);
        career.put("majr", "INCO");
        career.put("carrera", "Ingenieria En Computacion");
        career.put("sistema", 1);
        career.put("admision", "2020-A");
        career.put("nivel", "Licenciatura");
        career.put("situacion", "Activo");
        career.put("ultimo_ciclo", "2023-B");
        career.put("centro", "CUCEI");
        career.put("sede", "Guadalajara");
        db.insert("Carreras", null, career);
        ContentValues ingreso = new ContentValues();
        ingreso.put("user_id", id);
        ingreso.put("ciclo", "2020-A");
        // Left empty on purpose; DatosJobTest expects the procedencia view to be hidden for it.
        ingreso.put("procedencia", "");
        ingreso.put("tipo", "Primer Ingreso");
        ingreso.put("pep", "91.40");
        ingreso.put("paa", "84.25");
        ingreso.put("pa", "175.65");
        ingreso.put("av", "Admitido");
        ingreso.put("carrera", "INCO");
        db.insert("Ingreso", null, ingreso);
        // commit is synchronous, so onCreate on the next line already sees the current user's id.
        core.getSharedPreferences(core.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putLong(core.getString(R.string.app_pref_current_user_k), id).commit();
        // Reruns Core's startup so that AppState holds this student before any activity starts.
        core.onCreate();
        return id;
    }

    /** The device reports its network coming or going to the callbacks the app registered. */
    public static void network(FragmentActivity activity, boolean available) {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Only callbacks the app registered are called; with none registered this changes nothing.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // Both directions pass the shadow's current active network as the one that came or
            // went.
            if (available) callback.onAvailable(connectivity.getActiveNetwork());
            else callback.onLost(connectivity.getActiveNetwork());
        }
        // Runs what the callbacks posted to the main thread before returning.
        ShadowLooper.idleMainLooper();
    }

    /** Picks the item in the drawer; returns the screen shown. */
    public static <T extends Fragment> T open(FragmentActivity activity, int item, Class<T> type) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Runs the item's action as a tap on the drawer entry would.
        drawer.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
        // type.cast throws ClassCastException if the item showed another kind of fragment, and
        // returns null if nothing is shown.
        return type.cast(shown(activity));
    }

    public static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A text of the list's row, the list laid out on a tall screen. */
    public static TextView cell(RecyclerView list, int row, int id) {
        // A 4000-pixel height lets the RecyclerView bind rows beyond a normal screen.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
        // chained itemView would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }
}
