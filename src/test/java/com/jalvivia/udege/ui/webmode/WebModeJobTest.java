/*
 * Robolectric tests of the web escolar screen (WebModeFragment) in a signed-in app. The screen
 * stays on an offline panel until MainScreens.network reports a connection, then loads START with
 * JavaScript on and the Udeapp interface bound to the view model. Its WebViewClient arms timed
 * script injectors when resources load, and each injector keeps loading its javascript: URL until
 * the page calls the matching stop method. The main looper is paused, so these timers fire only
 * when wait advances its clock, and getLastLoadedUrl shows which script went in last.
 */
package com.jalvivia.udege.ui.webmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;


import com.jalvivia.udege.AppRun;
import com.jalvivia.udege.Launcher;
import com.jalvivia.udege.R;
import com.jalvivia.udege.data.Core;
import com.jalvivia.udege.ui.MainScreens;
import com.jalvivia.udege.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;


/** The web escolar mode. */
@RunWith(RobolectricTestRunner.class)
public class WebModeJobTest {
    private static final String START = "http://siiauescolar.ixtavel.udg.mx/wus/gupprincipal.inicio";
    private final Core core = (Core) RuntimeEnvironment.getApplication();
    @Rule
    public final AppRun app = new AppRun();
    private MainActivity activity;

    /**
     * Moves the paused main looper's clock on by millis and runs every task posted for that time;
     * this is how the injectors' delayed repeats fire, with no real time passing.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theSystemsMenuPageOpensWithTheCareerPickedAndTheOfertaScript() {
        activity = MainScreens.startSignedIn();
        WebModeFragment web = MainScreens.open(activity, R.id.nav_web_escolar, WebModeFragment.class);
        // Offline: the panel tells so, and nothing loads.
        assertEquals(View.VISIBLE, web.stateLayout.getVisibility());
        assertEquals(activity.getString(R.string.web_mode_offline_headline), web.stateHeadline.getText().toString());
        ShadowWebView page = shadowOf(web.webView);
        assertEquals(null, page.getLastLoadedUrl());

        MainScreens.network(activity, true);

        assertEquals(START, page.getLastLoadedUrl());
        assertEquals(View.GONE, web.stateLayout.getVisibility());
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
        assertEquals(View.INVISIBLE, web.webView.getVisibility());
        assertSame(web.viewModel, page.getJavascriptInterface("Udeapp"));
        assertTrue(web.webView.getSettings().getJavaScriptEnabled());

        // The page loads its resources: half a second later the menu and oferta scripts go in, once a
        // second each, until the page stops them through Udeapp.
        WebViewClient client = page.getWebViewClient();
        // One resource load arms the injectors. At 500 ms the last load is the oferta script, and
        // once that injector is stopped, one more second leaves the menu script as the last load.
        client.onLoadResource(web.webView, START);
        wait(500);
        String oferta = page.getLastLoadedUrl();
        assertTrue(oferta, oferta.startsWith("javascript:") && oferta.contains("stopOfertaInjector")
                && oferta.contains("Ingenieria En Computacion") && !oferta.contains("user_majr"));
        web.viewModel.stopOfertaInjector();
        wait(1000);
        String menu = page.getLastLoadedUrl();
        assertTrue(menu, menu.startsWith("javascript:") && menu.contains("stopMenuInjector")
                && menu.contains("var career = \"Ingenieria En Computacion\""));
        web.viewModel.stopMenuInjector();
        // about:blank is a marker: if any injector were still running, one of its scripts would
        // replace it as the last load within the next 3000 ms.
        web.webView.loadUrl("about:blank");
        wait(3000);
        assertEquals("about:blank", page.getLastLoadedUrl());

        client.onPageFinished(web.webView, START);
        assertEquals(View.GONE, web.progressBar.getVisibility());
        assertEquals(View.VISIBLE, web.webView.getVisibility());

        // The privacy notice link is not followed; the system's pages are.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "http://siiauescolar.ixtavel.udg.mx/wus/aviso_priv"));
        // true means the client keeps the WebView from following the link; false lets the system's
        // menu page load.
        assertFalse(client.shouldOverrideUrlLoading(web.webView, "http://siiauescolar.ixtavel.udg.mx/wal/gupmenug.menu"));
    }

    /** Lets the page's resources arm the injectors, stops menu and oferta, and returns what goes in after that. */
    private static String scriptAfterMenuAndOferta(WebModeFragment web, ShadowWebView page) {
        // Same trigger as the first test; with menu and oferta stopped and about:blank loaded, any
        // other last load a second later comes from another injector, such as the night one.
        page.getWebViewClient().onLoadResource(web.webView, START);
        wait(500);
        web.viewModel.stopMenuInjector();
        web.viewModel.stopOfertaInjector();
        web.webView.loadUrl("about:blank");
        wait(1000);
        return page.getLastLoadedUrl();
    }

    @Test
    @Config(qualifiers = "+night")
    public void inNightModeTheNightScriptGoesInUntilTheToggleSwitchesItOff() {
        // The device is in night mode and the student's theme follows it (MODE_NIGHT_FOLLOW_SYSTEM).
        long id = MainScreens.storeStudent();
        // The theme preference lives in the student's own preferences file, user_ plus the stored
        // id; commit writes it synchronously, so the onCreate below reads it.
        core.getSharedPreferences("user_" + id, Context.MODE_PRIVATE).edit()
                .putString(core.getString(R.string.pref_dark_mode_k), "-1").commit();
        core.onCreate();
        activity = (MainActivity) Launcher.launch();
        WebModeFragment web = MainScreens.open(activity, R.id.nav_web_escolar, WebModeFragment.class);
        MainScreens.network(activity, true);
        // getUiMode below reports 32, which is Configuration.UI_MODE_NIGHT_YES, as given by the
        // +night qualifier.
        ShadowWebView page = shadowOf(web.webView);
        // This WebView cannot darken pages itself: in night mode the app's night script (level 1, the frames) goes in.
        assertEquals(32, web.getUiMode());
        assertTrue(web.getNightVariant());
        String night = scriptAfterMenuAndOferta(web, page);
        assertTrue(night, night.startsWith("javascript:") && night.contains("stopNightModeInjector") && !night.contains("frame_level"));
        web.viewModel.stopNightModeInjector();

        // The toggle turns the night variant off and reloads the page once; after that only
        // about:blank is the last load, so the night script no longer goes in.
        web.toggleButton.performClick();

        assertFalse(web.getNightVariant());
        assertEquals(1, page.getReloadInvocations());
        assertEquals("about:blank", scriptAfterMenuAndOferta(web, page));
    }
}
