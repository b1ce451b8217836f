/*
 * Checks that the student data screen, DatosFragment, shows what MainScreens.storeStudent wrote,
 * with no network announced. It also checks that its menu toggle opens the navigation drawer. The
 * drawer opens through an animation, so the test advances the main looper in 300 ms steps and
 * saves a screenshot after each.
 */
package com.jalvivia.udege.ui.datos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.jalvivia.udege.AppRun;
import com.jalvivia.udege.Launcher;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.MainScreens;
import com.jalvivia.udege.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class DatosJobTest {
    @Rule
    public final AppRun app = new AppRun();

    /**
     * Throws if the id is missing from the view or names a view that is not a TextView.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredStudentAndCareerAndItsMenuOpensTheDrawer() throws Exception {
        MainActivity activity = MainScreens.startSignedIn();
        // requireView throws if the fragment has no view, that is, if open did not show it.
        View screen = MainScreens.open(activity, R.id.nav_datos, DatosFragment.class).requireView();

        assertEquals("Diego Alejandro Martinez Nuñez", text(screen, R.id.nombre));
        assertEquals("218345671", text(screen, R.id.codigo));
        assertEquals("Activo", text(screen, R.id.situacion));
        assertEquals("INCO (Ingenieria En Computacion)", text(screen, R.id.carrera));
        assertEquals("Licenciatura", text(screen, R.id.nivel));
        assertEquals("2020-A", text(screen, R.id.admision));
        assertEquals("2023-B", text(screen, R.id.ultimo_ciclo));
        assertEquals("CUCEI", text(screen, R.id.centro));
        assertEquals("Guadalajara", text(screen, R.id.sede));
        assertEquals("Primer Ingreso", text(screen, R.id.tipo_admision));
        assertEquals("175.65", text(screen, R.id.pa));
        // The origin school was stored empty, so its row is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.procedencia).getVisibility());

        screen.findViewById(R.id.menu_toggle).performClick();
        // The drawer slides in as frames are drawn.
        for (int frame = 0; frame < 3; frame++) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            // Each frame overwrites the same file, so the last frame is the one left on disk.
            Launcher.screenshot(activity, new File("target/screens/datos-drawer.png"));
        }
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }
}
