/*
 * Robolectric tests that open the account statement screen in a signed-in main activity and drive
 * it against the server held by the AppRun rule. A refresh fetches three rows and a total and
 * shows them. It also saves the fetched page, which the web view menu item then opens, and keeps
 * the data for a later offline open. With no network and nothing stored, with pending surveys, or
 * with an HTTP 500, the state panel shows the matching headline instead. Each test starts the
 * activity with MainScreens, sets the reported network, opens the screen from the drawer, then
 * waits with StandIn.await before asserting.
 */
package com.jalvivia.udege.ui.estado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalvivia.udege.AppRun;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.MainScreens;
import com.jalvivia.udege.ui.main.MainActivity;
import com.jalvivia.udege.ui.webview.WebFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import sgp.StandIn;

@RunWith(RobolectricTestRunner.class)
public class EstadoJobTest {
    @Rule
    public final AppRun app = new AppRun();

    /**
     * True only when the adapter holds exactly rows items and refreshing is FALSE; a null
     * refreshing value counts as not loaded, since Boolean.FALSE.equals(null) is false.
     */
    private static boolean loaded(EstadoFragment screen, int rows) {
        return screen.recyclerView.getAdapter().getItemCount() == rows
                && Boolean.FALSE.equals(screen.getViewModel().refreshing.getValue());
    }

    @Test
    public void refreshFetchesStoresAndShowsTheAccountWithItsPages() {
        MainActivity activity = MainScreens.startSignedIn();
        MainScreens.network(activity, true);
        EstadoFragment screen = MainScreens.open(activity, R.id.nav_estado, EstadoFragment.class);

        shadowOf(activity).clickMenuItem(R.id.refresh);
        // The refresh ends after the click returns, so the wait covers both the row count and the
        // total before anything is read.
        StandIn.await(() -> loaded(screen, 3) && "$470.00".equals(screen.totalTextView.getText().toString()));

        assertEquals("Estado de cuenta", activity.getTitle().toString());
        // Row 1 is the second item; per row, these three view ids hold the concept, the amount and
        // the status.
        assertEquals("CUOTA DE LABORATORIO 2023B", MainScreens.cell(screen.recyclerView, 1, R.id.estado_cuenta).getText().toString());
        assertEquals("$350.00", MainScreens.cell(screen.recyclerView, 1, R.id.estado_descripcion).getText().toString());
        assertEquals("PENDIENTE", MainScreens.cell(screen.recyclerView, 1, R.id.estado_vencimiento).getText().toString());
        assertEquals(View.GONE, screen.stateLayout.getVisibility());

        // The payment order and the payment site open in the browser.
        assertTrue(screen.ordenPagoItem.isVisible() && screen.pagoItem.isVisible());
        shadowOf(activity).clickMenuItem(R.id.orden_pago);
        // getNextStartedActivity hands out each recorded intent once, so the second menu click's
        // intent is the next one read below.
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, order.getAction());
        assertEquals("http://siiauescolar.ixtavel.udg.mx/wal/sfborpa.reporte?pCliente=218345671", order.getDataString());
        shadowOf(activity).clickMenuItem(R.id.pago);
        assertEquals("https://mipagoudg.ixtavel.udg.mx/PagoUdgAlum-war/", shadowOf(activity).getNextStartedActivity().getDataString());

        // The fetched page is saved and the menu opens it.
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "user_1/html/estado_cuenta.html");
        // The page file may not exist yet when the rows show, so its existence is awaited before
        // the menu tries to open it.
        StandIn.await(page::exists);
        shadowOf(activity).clickMenuItem(R.id.web_view);
        // Runs the pending fragment transaction so the content frame holds the web fragment when
        // it is looked up.
        ShadowLooper.idleMainLooper();
        Fragment web = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(web instanceof WebFragment);
        assertEquals("estado_cuenta", web.requireArguments().getString("file_name"));
        StandIn.await(() -> shadowOf(((WebFragment) web).webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(((WebFragment) web).webView).getLastLoadDataWithBaseURL().data.contains("CUOTA DE LABORATORIO"));

        // Offline, the screen opened again shows what was stored.
        MainScreens.network(activity, false);
        // A fresh fragment opened with the network off, so its three rows and total can come only
        // from what the first refresh stored.
        EstadoFragment again = MainScreens.open(activity, R.id.nav_estado, EstadoFragment.class);
        assertEquals(3, again.recyclerView.getAdapter().getItemCount());
        assertEquals("$470.00", again.totalTextView.getText().toString());
        assertEquals("REPOSICION DE CREDENCIAL", MainScreens.cell(again.recyclerView, 2, R.id.estado_cuenta).getText().toString());
        assertEquals(View.GONE, again.stateLayout.getVisibility());
    }

    @Test
    public void offlineWithNothingStoredShowsThePanelAndLoadsWhenTheNetworkComesBack() {
        MainActivity activity = MainScreens.startSignedIn();
        EstadoFragment screen = MainScreens.open(activity, R.id.nav_estado, EstadoFragment.class);

        assertEquals(View.VISIBLE, screen.stateLayout.getVisibility());
        assertEquals(activity.getString(R.string.state_offline_headline), screen.stateHeadline.getText().toString());

        MainScreens.network(activity, true);
        StandIn.await(() -> loaded(screen, 3));
        assertEquals(View.GONE, screen.stateLayout.getVisibility());
    }

    @Test
    public void pendingSurveysAndThenAServerErrorShowTheirPanels() {
        app.server.setSurveysPending(true);
        MainActivity activity = MainScreens.startSignedIn();
        MainScreens.network(activity, true);
        EstadoFragment screen = MainScreens.open(activity, R.id.nav_estado, EstadoFragment.class);

        // Refreshing ending is not enough on its own; the wait also needs the panel to be visible
        // before its headline is read.
        StandIn.await(() -> Boolean.FALSE.equals(screen.getViewModel().refreshing.getValue())
                && screen.stateLayout.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.state_pending_surveys), screen.stateHeadline.getText().toString());
        assertEquals(0, screen.recyclerView.getAdapter().getItemCount());

        // With nothing shown, a server error shows its panel.
        app.server.setSurveysPending(false);
        app.server.setHttpError(500);
        // Both server switches change before this click, so this fetch meets only the 500 and no
        // pending surveys.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        StandIn.await(() -> Boolean.FALSE.equals(screen.getViewModel().refreshing.getValue())
                && activity.getString(R.string.state_error_connection_headline).equals(screen.stateHeadline.getText().toString()));
        assertEquals(View.VISIBLE, screen.stateLayout.getVisibility());
    }
}
