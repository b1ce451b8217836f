/*
 * Tests the pending surveys list, EncuestasFragment, and the answer screen, EncuestaFragment,
 * against the server AppRun starts, with a signed-in student launched before each test.
 * openListOnline opens the list before announcing the network, then waits on the view model's
 * state and busy values and lays the list out before rows are read. Further tests cover the error
 * and empty panels, a refresh through an expired session, and SurveysTask parsing a script written
 * on one line. The last ones cover how answering loads a frameset, injects a form-submitting
 * script once, or posts a rector survey through the recording WebView.
 */
package com.jalvivia.udege.ui.encuestas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivia.udege.AppRun;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.MainScreens;
import com.jalvivia.udege.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.stream.Collectors;

import sgp.SurveysTask;
import sgp.StandIn;
import stubs.server.UniversityServer;

/** The pending surveys list and answering one. */
@RunWith(RobolectricTestRunner.class)
public class EncuestasJobTest {
    @Rule
    public final AppRun app = new AppRun();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = MainScreens.startSignedIn();
    }

    /** Opens the surveys from the drawer, then the device comes online (the first connection). */
    private EncuestasFragment openListOnline() {
        EncuestasFragment list = MainScreens.open(activity, R.id.nav_encuestas, EncuestasFragment.class);
        MainScreens.network(activity, true);
        // A non-null state means a read finished with some outcome. busy is compared with
        // Boolean.FALSE by identity, which holds for autoboxed values.
        StandIn.await(() -> list.viewModel.state.getValue() != null && list.viewModel.busy.getValue() == Boolean.FALSE);
        // A RecyclerView creates no child rows until measured and laid out, so the getChildAt
        // calls in these tests depend on this.
        layout(list.recyclerView);
        return list;
    }

    private static void layout(View view) {
        // A normal phone-sized frame, enough for the two survey rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void theFirstConnectionListsThePendingSurveys() {
        EncuestasFragment list = openListOnline();

        assertEquals(View.GONE, list.stateLayout.getVisibility());
        assertEquals(View.VISIBLE, list.recyclerView.getVisibility());
        // Two rows: one survey still to answer and one already answered, as the next checks show.
        assertEquals(2, list.recyclerView.getChildCount());
        View pending = list.recyclerView.getChildAt(0);
        assertEquals("Encuesta de evaluaci\u00f3n docente 2023-B", text(pending, R.id.encuesta_descripcion));
        assertEquals("Obligatoria antes del registro", text(pending, R.id.encuesta_objetivo));
        // The pending survey's button is enabled and labelled with the contestar text.
        assertTrue(pending.findViewById(R.id.encuesta_contestar).isEnabled());
        assertEquals(activity.getString(R.string.contestar), text(pending, R.id.encuesta_contestar));
        View answered = list.recyclerView.getChildAt(1);
        // An answered survey keeps its row, but its button is disabled and labelled contestada.
        assertFalse(answered.findViewById(R.id.encuesta_contestar).isEnabled());
        assertEquals(activity.getString(R.string.contestada), text(answered, R.id.encuesta_contestar));
    }

    @Test
    public void aServerErrorShowsTheErrorPanelAndTheRefreshItemRecoversFromItAndFromAnExpiredSession() {
        // Signed in before the list reads the surveys, which the server then refuses.
        StandIn.signIn("218345671", "Sol2718");
        // Requests now fail with status 500 until it is set back to 0 below.
        app.server.setHttpError(500);
        EncuestasFragment list = openListOnline();

        assertEquals(View.VISIBLE, list.stateLayout.getVisibility());
        assertEquals(View.GONE, list.recyclerView.getVisibility());
        assertEquals(activity.getString(R.string.state_error_connection_headline), list.stateHeadline.getText().toString());
        // The error panel uses the surveys' own error message rather than a general one.
        assertEquals(activity.getString(R.string.encuestas_state_error_message), list.stateMessage.getText().toString());

        app.server.setHttpError(0);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // Unboxing state throws if it is null, which the earlier failed read rules out; 0 is the
        // state after a successful read.
        StandIn.await(() -> list.viewModel.state.getValue() == 0 && list.viewModel.busy.getValue() == Boolean.FALSE);

        assertEquals(View.GONE, list.stateLayout.getVisibility());
        assertEquals(View.VISIBLE, list.recyclerView.getVisibility());
        assertEquals(2, list.adapter.getItemCount());

        // The session expires: the refresh signs in again and reads the list.
        app.server.setSessionsExpired(true);
        app.server.setSessionsExpired(false);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // Waits on syncing as well as busy, since the list is read again only after the new
        // sign-in.
        StandIn.await(() -> list.viewModel.syncing.getValue() == Boolean.FALSE && list.viewModel.busy.getValue() == Boolean.FALSE);
        // The cast unboxes state so the numeric assertEquals compares it with 0.
        assertEquals(0, (byte) list.viewModel.state.getValue());
        assertEquals(2, list.adapter.getItemCount());
    }

    @Test
    public void withNoSurveysTheEmptyPanelShows() throws Exception {
        // The rule's server is stopped first, so the replacement can take port 80.
        app.server.stop();
        // Drops every sample-data line that starts with survey, leaving the student with no
        // surveys to list.
        String data = Files.readAllLines(Paths.get("stubs/server/sample-students.txt"), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.startsWith("survey")).collect(Collectors.joining("\n"));
        // Assigned back to app.server, so AppRun's after stops this server instead of the one
        // already stopped.
        app.server = UniversityServer.start(80, new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)), Paths.get("stubs/server"));
        EncuestasFragment list = openListOnline();

        assertEquals(View.VISIBLE, list.stateLayout.getVisibility());
        assertEquals(View.GONE, list.recyclerView.getVisibility());
        assertEquals(activity.getString(R.string.encuestas_state_empty_headline), list.stateHeadline.getText().toString());
        assertEquals(activity.getString(R.string.encuestas_state_empty_message), list.stateMessage.getText().toString());
    }

    @Test
    public void aScriptWrittenOnOneLineKeepsTheSurveysAfterIt() throws IOException {
        // Built with null and an empty map, and fed the page directly; parsing alone is under test
        // here.
        SurveysTask task = new SurveysTask(null, new HashMap<>());
        // The script sits on lines of its own before the table; the form after it must still be
        // found.
        task.parseResponse(new BufferedReader(new StringReader(String.join("\n", "<SCRIPT>",
                "function fEncuesta(f) { f.submit(); }", "</SCRIPT>", "<TABLE>", "<TR bgcolor=\"#e5e5e5\">",
                "<FORM ACTION=\"bansaturn.sepenre.redirecciona\" METHOD=\"POST\" name=\"forma1\">",
                "<INPUT TYPE=\"hidden\" NAME=\"desc\" VALUE=\"Encuesta de servicios\">", "<TD>",
                "<FONT><A HREF=\"javascript:fEncuesta(document.forma1)\">Contestar</A></FONT>", "</TD>", "</FORM>",
                "</TR>", "</TABLE>"))));

        // One form found, carrying the desc input's value and the body of the function its link
        // calls.
        assertEquals(1, task.forms.size());
        assertEquals("Encuesta de servicios", task.forms.get(0).deValue);
        // The function body is kept without its braces.
        assertEquals("f.submit();", task.forms.get(0).script.body);
    }

    private EncuestaFragment answerFirst(EncuestasFragment list) {
        // Row 0 is the pending survey, whose button is the only enabled one.
        list.recyclerView.getChildAt(0).findViewById(R.id.encuesta_contestar).performClick();
        // Runs the fragment transaction the click posted, so the answer screen is shown when read.
        ShadowLooper.idleMainLooper();
        return (EncuestaFragment) MainScreens.shown(activity);
    }

    @Test
    public void answeringASurveyLoadsTheSurveysPageAndBackRefreshesTheList() {
        EncuestasFragment list = openListOnline();

        EncuestaFragment survey = answerFirst(list);

        ShadowWebView page = shadowOf(survey.webView);
        // The screen loads a frameset it builds itself, with a base URL, instead of navigating;
        // its frame opens the survey start page with the student's pidm and career name as
        // parameters.
        ShadowWebView.LoadDataWithBaseURL frameset = page.getLastLoadDataWithBaseURL();
        assertNotNull(frameset);
        assertEquals("http://siiauescolar.ixtavel.udg.mx/wus/", frameset.baseUrl);
        assertTrue(frameset.data, frameset.data.contains(
                "<frame src=\"/wal/sepinie.inicio?pidmp=1487203&majrp=Ingenieria En Computacion\" name=\"contenido\">"));
        // The very same view model object is exposed to the page's JavaScript under the name
        // Udeapp.
        assertSame(survey.viewModel, page.getJavascriptInterface("Udeapp"));
        assertTrue(survey.webView.getSettings().getJavaScriptEnabled());
        // The survey's link calls the page's script (fEncuesta), which may open a window.
        assertTrue(survey.webView.getSettings().getJavaScriptCanOpenWindowsAutomatically());
        assertEquals(activity.getString(R.string.encuesta), ((TextView) survey.requireView().findViewById(R.id.web_title)).getText().toString());

        // The progress shows while a page loads.
        page.getWebViewClient().onPageStarted(survey.webView, "http://siiauescolar.ixtavel.udg.mx/wus/", null);
        assertEquals(View.VISIBLE, survey.progressIndicator.getVisibility());
        page.getWebViewClient().onPageFinished(survey.webView, "http://siiauescolar.ixtavel.udg.mx/wus/");
        assertEquals(View.GONE, survey.progressIndicator.getVisibility());

        // Back returns to the list, which reads the surveys again (slowly, so the progress shows).
        app.server.setDelayMillis(300);
        survey.requireView().findViewById(R.id.web_navigate_back).performClick();
        ShadowLooper.idleMainLooper();

        // Back pops to the same list fragment instance rather than building a new one.
        assertSame(list, MainScreens.shown(activity));
        // The 300 ms delay keeps the read running long enough for the progress indicator to be
        // caught visible here.
        assertEquals(View.VISIBLE, list.progressIndicator.getVisibility());
        StandIn.await(() -> list.viewModel.busy.getValue() == Boolean.FALSE);
        assertEquals(View.GONE, list.progressIndicator.getVisibility());
        assertEquals(2, list.adapter.getItemCount());
    }

    @Test
    public void aSurveyWhoseLinkCallsNoScriptGetsTheFormSubmittingScriptOnce() {
        EncuestasFragment list = openListOnline();
        // Clearing the script sends the survey down the path for a link that calls no script.
        list.viewModel.surveys.get(0).script = null;

        EncuestaFragment survey = answerFirst(list);
        ShadowWebView page = shadowOf(survey.webView);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("sepinie.inicio?pidmp=1487203"));

        // The frameset finished loading: the script that submits the chosen form (forma1) goes in, once.
        page.getWebViewClient().onPageFinished(survey.webView, "http://siiauescolar.ixtavel.udg.mx/wus/");
        // Scripts go in by loading a javascript: URL, so the last loaded URL is the injected
        // script.
        String script = page.getLastLoadedUrl();
        assertTrue(script, script != null && script.startsWith("javascript:") && script.contains("\"forma1\""));
        page.getWebViewClient().onPageFinished(survey.webView, "http://siiauescolar.ixtavel.udg.mx/wal/sepinie.inicio");
        // The same object as before, so the second finished page loaded nothing new.
        assertSame(script, page.getLastLoadedUrl());
    }

    /** A WebView that keeps what the screen posts (Robolectric's WebView keeps no posted form). */
    public static class PostRecorder extends WebView {
        /**
         * The URL and body last passed to postUrl; package-private so this test can read them.
         */
        String url;
        byte[] body;

        public PostRecorder(Context context) {
            super(context);
        }

        /**
         * Replaces postUrl entirely, so nothing is loaded or sent, and only the two fields record
         * the call.
         */
        @Override
        public void postUrl(String url, byte[] postData) {
            this.url = url;
            this.body = postData;
        }
    }

    @Test
    public void aRectorSurveyIsPostedToTheRedirectPage() {
        EncuestasFragment list = openListOnline();
        // The page's script for this survey is the rector's (fEncRector) one.
        list.viewModel.surveys.get(0).script.name = "fEncRector";
        // One-slot array, so the anonymous callback can hand back the WebView it creates.
        PostRecorder[] recorder = new PostRecorder[1];
        // false registers for this manager's fragments only, not for child fragments nested in
        // them.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle state) {
                // Before the view's observers run (at start), so the survey's load reaches the recorder.
                if (f instanceof EncuestaFragment) ((EncuestaFragment) f).webView = recorder[0] = new PostRecorder(activity);
            }
        }, false);

        // The fragment returned is not needed; the recorder already holds what it posted.
        answerFirst(list);

        // A rector survey goes to the redirect action named in the survey's form.
        assertEquals("http://siiauescolar.ixtavel.udg.mx/wal/bansaturn.sepenre.redirecciona", recorder[0].url);
        // The form-encoded body carries the student's stored pidm and the encup value from the
        // survey's row.
        assertEquals("pidmp=1487203&encup=7312", new String(recorder[0].body));
        // No frameset was loaded, so the post is the only request this survey made.
        assertEquals(null, shadowOf(recorder[0]).getLastLoadDataWithBaseURL());
    }
}
