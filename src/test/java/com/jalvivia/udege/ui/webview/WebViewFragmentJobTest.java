/*
 * Robolectric tests that WebModeFragment and EncuestaFragment, each held as the activity's
 * WebViewFragment, answer Back with the page history first. The shared helper gives the shadow
 * WebView two history entries and presses Back twice. It then checks that only the first press
 * went to goBack and that the second left the screen for the one under it.
 */
package com.jalvivia.udege.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jalvivia.udege.AppRun;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.MainScreens;
import com.jalvivia.udege.ui.encuestas.EncuestaFragment;
import com.jalvivia.udege.ui.encuestas.EncuestasFragment;
import com.jalvivia.udege.ui.horario.WeekFragment;
import com.jalvivia.udege.ui.main.MainActivity;
import com.jalvivia.udege.ui.webmode.WebModeFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import sgp.StandIn;

/** The web screens' shared base makes Back walk the page history before it leaves the screen. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentJobTest {
    @Rule
    public final AppRun app = new AppRun();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = MainScreens.startSignedIn();
    }

    /** Two pages visited: Back goes to the first, then leaves the screen for the one under it. */
    private void backWalksTheHistoryThenLeaves(WebViewFragment web, Class<?> under) {
        // The activity must report this fragment as its web screen before Back; once the screen is
        // left it reports null.
        assertSame(web, activity.getWebViewFragment());
        ShadowWebView page = shadowOf(web.webView);
        // With two entries the page can go back once; the single goBack leaves one entry, so the
        // next Back leaves the screen instead.
        page.pushEntryToHistory("http://siiauescolar.ixtavel.udg.mx/wus/gupprincipal.inicio");
        page.pushEntryToHistory("http://siiauescolar.ixtavel.udg.mx/wal/gupmenug.menu");

        activity.onBackPressed();
        // Idled so that the work posted by the Back press, such as a fragment change, runs before
        // the checks.
        ShadowLooper.idleMainLooper();

        assertEquals(1, page.getGoBackInvocations());
        assertSame(web, MainScreens.shown(activity));

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        // Still 1: the second Back did not reach goBack.
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(under, MainScreens.shown(activity).getClass());
        assertNull(activity.getWebViewFragment());
    }

    @Test
    public void backInWebEscolarWalksItsPagesThenReturnsToTheSchedule() {
        WebModeFragment web = MainScreens.open(activity, R.id.nav_web_escolar, WebModeFragment.class);
        MainScreens.network(activity, true);
        assertTrue(web.webView.getSettings().getJavaScriptEnabled());

        backWalksTheHistoryThenLeaves(web, WeekFragment.class);
    }

    @Test
    public void backInASurveyWalksItsPagesThenReturnsToTheList() {
        EncuestasFragment list = MainScreens.open(activity, R.id.nav_encuestas, EncuestasFragment.class);
        MainScreens.network(activity, true);
        StandIn.await(() -> list.viewModel.state.getValue() != null && list.viewModel.busy.getValue() == Boolean.FALSE);
        // Measured and laid out at 1080 by 1920 so the RecyclerView creates its rows; without
        // layout, getChildAt(0) would be null.
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1080, 1920);
        // Answering the first survey opens its EncuestaFragment, which the helper then checks.
        list.recyclerView.getChildAt(0).findViewById(R.id.encuesta_contestar).performClick();
        ShadowLooper.idleMainLooper();

        backWalksTheHistoryThenLeaves((EncuestaFragment) MainScreens.shown(activity), EncuestasFragment.class);
    }
}
