/*
 * Tests the grades screen, BoletaFragment, against the server AppRun starts, with a signed-in
 * student opening it from the drawer. The first test refreshes, then checks the rows, average,
 * title and colours, the career data and HTML page stored, and the offline reopen from storage.
 * Others cover a refresh that meets an expired session, starting offline with nothing stored, and
 * the panels for pending surveys and a server error. Fetches finish later than the calls that
 * start them, so checks wait with StandIn.await on view model or stored state.
 */
package com.jalvivia.udege.ui.boleta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalvivia.udege.AppRun;
import com.jalvivia.udege.R;
import com.jalvivia.udege.data.Core;
import com.jalvivia.udege.ui.MainScreens;
import com.jalvivia.udege.ui.main.MainActivity;
import com.jalvivia.udege.ui.webview.WebFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.database.UsersTable;
import sgp.StandIn;

@RunWith(RobolectricTestRunner.class)
public class BoletaJobTest {
    /**
     * The application under test; its database is queried directly to check what the screen
     * stored.
     */
    private final Core core = (Core) RuntimeEnvironment.getApplication();
    @Rule
    public final AppRun app = new AppRun();

    /**
     * Loaded means the adapter holds the given number of rows and refreshing is FALSE; a null
     * refreshing value, before any fetch, does not count.
     */
    private static boolean loaded(BoletaFragment screen, int rows) {
        return screen.recyclerView.getAdapter().getItemCount() == rows
                && Boolean.FALSE.equals(screen.viewModel.refreshing.getValue());
    }

    /**
     * Returns the first column of the first row, or null when nothing matches; try-with-resources
     * closes the cursor.
     */
    private String stored(String sql, String... args) {
        try (Cursor cursor = new UsersTable(core).getDatabase().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private int customColour(String nrc) {
        String colour = stored("SELECT color FROM Custom WHERE nrc = ?", nrc);
        // -1 means no row for the course, so waiting for 0 or more means its colour has been
        // stored.
        return colour == null ? -1 : Integer.parseInt(colour);
    }

    @Test
    public void refreshFetchesStoresShowsAndSavesTheGrades() {
        MainActivity activity = MainScreens.startSignedIn();
        // The app fetches only after it hears the network is up, as the offline test shows, so
        // this comes before opening screens.
        MainScreens.network(activity, true);
        // The week screen's fetch stored each course with its colour.
        StandIn.await(() -> customColour("40211") >= 0);
        BoletaFragment screen = MainScreens.open(activity, R.id.nav_boleta, BoletaFragment.class);
        // Lets any fetch that opening the screen started finish, so the refresh below starts from
        // idle; a null value also passes.
        StandIn.await(() -> !Boolean.TRUE.equals(screen.viewModel.refreshing.getValue()));

        shadowOf(activity).clickMenuItem(R.id.refresh);
        // The spinner shows until the fetch ends.
        assertTrue(screen.swipeRefresh.isRefreshing());
        // Four rows and an average of 87.35 are what the server's sample data yields for this
        // student.
        StandIn.await(() -> loaded(screen, 4) && "87.35".equals(screen.average.getText().toString()));
        assertFalse(screen.swipeRefresh.isRefreshing());
        // What the page says of the career (its last cycle) is stored for the next start.
        StandIn.await(() -> "202320".equals(stored("SELECT ultimo_ciclo FROM Carreras")));
        // Each subject shows its course's colour.
        assertEquals(customColour("40211"), screen.viewModel.materiasLiveData.getValue().get(0).colorResIds[0]);

        assertEquals("Boleta 2023-B", activity.getTitle().toString());
        assertEquals("PROGRAMACION", MainScreens.cell(screen.recyclerView, 0, R.id.boleta_card_materia).getText().toString());
        TextView passed = MainScreens.cell(screen.recyclerView, 0, R.id.boleta_card_ordinario);
        assertEquals("95", passed.getText().toString());
        // Row 2 has no ordinary grade yet and shows an ellipsis; row 3 shows AC instead of a
        // number.
        assertEquals("...", MainScreens.cell(screen.recyclerView, 2, R.id.boleta_card_ordinario).getText().toString());
        assertEquals("AC", MainScreens.cell(screen.recyclerView, 3, R.id.boleta_card_ordinario).getText().toString());
        // No extraordinary grade: nothing shows as its kardex.
        assertEquals("", MainScreens.cell(screen.recyclerView, 0, R.id.boleta_card_kardex2).getText().toString());
        // AC is drawn in the same colour as the passing 95 in row 0.
        assertEquals(passed.getCurrentTextColor(), MainScreens.cell(screen.recyclerView, 3, R.id.boleta_card_ordinario).getCurrentTextColor());
        assertEquals(View.GONE, screen.stateLayout.getVisibility());

        // The fetched page is saved and the menu opens it.
        File page = new File(core.getFilesDir(), "user_1/html/boleta.html");
        // The folder is user_1 because the student is the first row in a database that AppRun made
        // new for this test.
        StandIn.await(page::exists);
        shadowOf(activity).clickMenuItem(R.id.web_view);
        ShadowLooper.idleMainLooper();
        Fragment web = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(web instanceof WebFragment);
        // WebFragment learns which stored page to show from its file_name argument.
        assertEquals("boleta", web.requireArguments().getString("file_name"));
        // The page's data reaches the WebView after the click returns, so the test waits for it
        // before reading it.
        StandIn.await(() -> shadowOf(((WebFragment) web).webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(((WebFragment) web).webView).getLastLoadDataWithBaseURL().data.contains("PROGRAMACION"));

        // Offline, the screen opened again shows what was stored.
        MainScreens.network(activity, false);
        BoletaFragment again = MainScreens.open(activity, R.id.nav_boleta, BoletaFragment.class);
        // No wait: with the network gone, the reopened screen fills from the database at once.
        assertEquals(4, again.recyclerView.getAdapter().getItemCount());
        assertEquals("87.35", again.average.getText().toString());
        assertEquals("ESTRUCTURAS DE DATOS I", MainScreens.cell(again.recyclerView, 1, R.id.boleta_card_materia).getText().toString());
        assertEquals("", MainScreens.cell(again.recyclerView, 1, R.id.boleta_card_kardex2).getText().toString());
        assertEquals("Boleta 2023-B", activity.getTitle().toString());
        assertEquals(View.GONE, again.stateLayout.getVisibility());
    }

    @Test
    public void anExpiredSessionSignsInAgainWithTheSpinnerShownUntilTheGradesCome() {
        MainActivity activity = MainScreens.startSignedIn();
        MainScreens.network(activity, true);
        BoletaFragment screen = MainScreens.open(activity, R.id.nav_boleta, BoletaFragment.class);
        StandIn.await(() -> loaded(screen, 4));

        // On and off at once: the test relies on the session already held staying expired, while
        // the refresh's new sign-in succeeds.
        app.server.setSessionsExpired(true);
        app.server.setSessionsExpired(false);
        // Each answer takes a while, so the sign-in and the new fetch are still on their way.
        app.server.setDelayMillis(500);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // The recovering-session toast shows the app saw the expiry and started a new sign-in.
        StandIn.await(() -> core.getString(R.string.ts_recovering_session).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.swipeRefresh.isRefreshing());
        // The same four rows arrive only after the second fetch, and only then does the spinner
        // stop.
        StandIn.await(() -> loaded(screen, 4));
        assertFalse(screen.swipeRefresh.isRefreshing());
    }

    @Test
    public void offlineWithNothingStoredShowsThePanelAndLoadsWhenTheNetworkComesBack() {
        // The network is never announced here, so the app treats the device as offline.
        MainActivity activity = MainScreens.startSignedIn();
        BoletaFragment screen = MainScreens.open(activity, R.id.nav_boleta, BoletaFragment.class);

        // Nothing stored and no network, so the state panel shows the offline headline.
        assertEquals(View.VISIBLE, screen.stateLayout.getVisibility());
        assertEquals(core.getString(R.string.state_offline_headline), screen.stateHeadline.getText().toString());

        MainScreens.network(activity, true);
        // Announcing the network is enough to start the fetch; no refresh tap is needed.
        StandIn.await(() -> loaded(screen, 4));
        assertEquals(View.GONE, screen.stateLayout.getVisibility());
    }

    @Test
    public void pendingSurveysAndThenAServerErrorShowTheirPanels() {
        // Set before launch, so the very first fetch already meets the pending surveys.
        app.server.setSurveysPending(true);
        MainActivity activity = MainScreens.startSignedIn();
        MainScreens.network(activity, true);
        BoletaFragment screen = MainScreens.open(activity, R.id.nav_boleta, BoletaFragment.class);

        StandIn.await(() -> Boolean.FALSE.equals(screen.viewModel.refreshing.getValue())
                && screen.stateLayout.getVisibility() == View.VISIBLE);
        assertEquals(core.getString(R.string.state_pending_surveys), screen.stateHeadline.getText().toString());
        // While surveys are pending, no grade rows are shown.
        assertEquals(0, screen.recyclerView.getAdapter().getItemCount());

        // With nothing shown, a server error shows its panel.
        app.server.setSurveysPending(false);
        // Pending surveys are turned off first, so the refresh meets the 500 error and not the
        // survey panel.
        app.server.setHttpError(500);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        StandIn.await(() -> Boolean.FALSE.equals(screen.viewModel.refreshing.getValue())
                && core.getString(R.string.state_error_connection_headline).equals(screen.stateHeadline.getText().toString()));
        assertEquals(View.VISIBLE, screen.stateLayout.getVisibility());
    }
}
