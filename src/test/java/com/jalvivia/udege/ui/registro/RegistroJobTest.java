/*
 * Exercises the registration screen under Robolectric. openRegistro stores a student, signs in,
 * launches MainActivity with the network up and picks Registro from the drawer. openAndLoad then
 * waits until the view model has finished loading and holds a subject list. Tabs are reached
 * through page, which moves the ViewPager2 and waits for the child fragment of the asked type.
 * Results are checked through the view model, the AgendaTable and FormaTable databases, toasts,
 * dialogs and a recursive text search over the window. StandIn.await covers every step that
 * finishes off the main thread.
 */
package com.jalvivia.udege.ui.registro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;


import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.jalvivia.udege.AppRun;
import com.jalvivia.udege.Launcher;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.MainScreens;
import com.jalvivia.udege.data.Core;
import com.jalvivia.udege.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;

import app.database.AgendaTable;
import app.database.FormaTable;
import app.session.AppState;
import sgp.StandIn;

/** The registration screen, opened from the drawer of the main screen for a stored, signed-in student. */
@RunWith(RobolectricTestRunner.class)
public class RegistroJobTest {
    private final Core core = (Core) RuntimeEnvironment.getApplication();
    @Rule
    public final AppRun app = new AppRun();
    /**
     * Set by openRegistro; shows(int) reads this activity's window, so openRegistro must run
     * before it.
     */
    private MainActivity activity;

    /** A stored student who signed in; the main screen started, its network up, and Registro picked in the drawer. */
    private RegistroFragment openRegistro() {
        MainScreens.storeStudent();
        StandIn.signIn("218345671", "Sol2718");
        activity = (MainActivity) Launcher.launch();
        // The network is reported up before Registro opens, so the first load goes to the server
        // instead of to stored data.
        MainScreens.network(activity, true);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_registro));
        ShadowLooper.idleMainLooper();
        return (RegistroFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }


    private RegistroFragment openAndLoad() {
        RegistroFragment fragment = openRegistro();
        // Both conditions are needed, because loading is false before the first load begins and
        // materias stays null until a load delivers.
        StandIn.await(() -> !fragment.registroViewModel.loading && fragment.registroViewModel.materias.getValue() != null);
        // Lets the LiveData observers posted by the load run before the test reads any views.
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    @SuppressWarnings("unchecked")
    private static <T> T page(RegistroFragment fragment, int position, Class<T> type) {
        ViewPager2 pager = fragment.viewPager;
        // Passing false skips the smooth scroll, so the page is requested at once.
        pager.setCurrentItem(position, false);
        // ViewPager2 creates page fragments lazily, so the test waits until one of the asked type
        // is attached.
        StandIn.await(() -> fragment.getChildFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        // The unchecked cast holds because the filter keeps only instances of type, and get()
        // cannot fail after the wait above.
        return (T) fragment.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    /** True if a view under root shows exactly this text (snackbars included). */
    private static boolean shows(View root, CharSequence text) {
        // Depth-first search matching only visible TextViews whose whole text equals the given
        // text; a partial match does not count.
        if (root instanceof TextView && root.isShown() && text.toString().equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private boolean shows(int text) {
        // Searches from the decor view so that text in snackbars, which sit outside the fragment's
        // views, is found too.
        return shows(activity.getWindow().getDecorView(), activity.getText(text));
    }

    private static void confirm() {
        // Assumes the latest dialog is an AlertDialog; the cast fails otherwise.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static FormaFragment form(RegistroFragment fragment) {
        FormaFragment form = page(fragment, 1, FormaFragment.class);
        // The form's inputs are inflated off the main thread.
        StandIn.await(() -> form.getView() != null && form.getView().findViewById(R.id.form_clear) != null);
        return form;
    }

    @Test
    public void theScreenShowsItsThreeTabsTitledWithTheCycle() {
        RegistroFragment fragment = openAndLoad();

        TabLayout tabs = fragment.requireView().findViewById(R.id.fragment_tabLayout);
        // Three tabs, in the order Agenda, Forma, Materias; page() relies on positions 0 to 2
        // matching that order.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Agenda", tabs.getTabAt(0).getText().toString());
        assertEquals("Forma", tabs.getTabAt(1).getText().toString());
        assertEquals("Materias", tabs.getTabAt(2).getText().toString());
        assertEquals("Registro 2023-B", fragment.mainViewModel.title.getValue());
        // page waits for each tab's fragment, so each assertion proves that tab can be created.
        assertTrue(page(fragment, 0, AgendaFragment.class) != null);
        assertTrue(page(fragment, 1, FormaFragment.class) != null);
        assertTrue(page(fragment, 2, MateriasFragment.class) != null);
    }

    @Test
    public void refreshingFromTheMenuAndBySwipingEndsAndCanBeRepeated() throws Exception {
        RegistroFragment fragment = openAndLoad();
        RegistroViewModel viewModel = fragment.registroViewModel;
        assertFalse(fragment.progressIndicator.isShown());

        shadowOf(activity).clickMenuItem(R.id.refresh);
        // loading turns true synchronously when the menu item is clicked, before any request
        // completes.
        assertTrue(viewModel.loading);
        StandIn.await(() -> !viewModel.loading);
        ShadowLooper.idleMainLooper();
        assertFalse(fragment.progressIndicator.isShown());

        // A swipe: the layout starts its spinner and calls the screen's listener.
        fragment.swipeRefresh.setRefreshing(true);
        // SwipeRefreshLayout offers no getter for its listener, so the private field mListener is
        // read by reflection to call it the way a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.swipeRefresh)).onRefresh();
        assertTrue(viewModel.loading);
        assertTrue(fragment.swipeRefresh.isRefreshing());
        StandIn.await(() -> !viewModel.loading);
        ShadowLooper.idleMainLooper();
        // The spinner stops only when the load ends, which is why the test idles the looper after
        // the wait.
        assertFalse(fragment.swipeRefresh.isRefreshing());
        // Four subjects come back from the test server; the delete test later expects 3 and the
        // registration test 5.
        assertEquals(4, viewModel.materias.getValue().size());
        assertNotNull(viewModel.formParams);
        assertNotNull(viewModel.deleteParams);
    }

    @Test
    public void theAgendaTabShowsTheStoredAgendaAndItsAvailability() {
        RegistroFragment fragment = openAndLoad();
        AgendaFragment agenda = page(fragment, 0, AgendaFragment.class);

        assertEquals("AGENDA PARA EL CICLO 2023-B", agenda.titleView.getText().toString());
        assertEquals("2023-B", agenda.cycleView.getText().toString());
        assertEquals("ABIERTA", agenda.statusView.getText().toString());
        assertEquals("24-07-2023 09:00", agenda.startView.getText().toString());
        assertEquals("28-07-2023 23:59", agenda.endView.getText().toString());
        assertEquals("Disponible", agenda.stateView.getText().toString());
        assertEquals(View.VISIBLE, agenda.cardGroup.getVisibility());
        // Stored for offline use: read back as the screen reads it without a network.
        Cursor stored = new AgendaTable(core).getDatabase().rawQuery("SELECT COUNT(*) FROM Agenda", null);
        stored.moveToFirst();
        assertEquals(1, stored.getInt(0));
        stored.close();
    }

    @Test
    public void theFormKeepsSavesAndClearsItsInputs() {
        RegistroFragment fragment = openAndLoad();
        FormaFragment form = form(fragment);
        assertEquals(10, form.inputFields.size());
        // Inputs 0 and 2 are filled and input 1 is left empty, so the check also shows that
        // positions are kept.
        form.inputFields.get(0).setText("41530");
        form.inputFields.get(2).setText("40376");

        form.requireView().findViewById(R.id.form_save).performClick();
        // Saving reports through a snackbar, found by its text anywhere in the window.
        StandIn.await(() -> shows(R.string.form_sb_saved));
        // Stored inputs are keyed by session id and current career id.
        List<String> saved = new FormaTable(core).getInputs(AppState.instance.session.id, AppState.currentCareer().id);
        assertEquals("41530", saved.get(0));
        assertEquals("40376", saved.get(2));

        // Leaving the screen keeps the inputs for the web registration.
        shadowOf(activity).clickMenuItem(R.id.web_view);
        ShadowLooper.idleMainLooper();
        // The main view model's courseList carries the form's inputs to the web registration
        // screen.
        assertEquals("41530", fragment.mainViewModel.courseList.getValue().get(0));
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back yields a new RegistroFragment, so it is fetched again from content_frame, and its
        // form refills the saved inputs.
        form = form((RegistroFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        assertEquals("41530", form.inputFields.get(0).getText().toString());
        assertEquals("40376", form.inputFields.get(2).getText().toString());

        form.requireView().findViewById(R.id.form_clear).performClick();
        // Clearing asks for confirmation first; only after the positive button are all ten inputs
        // emptied.
        confirm();
        for (EditText input : form.inputFields) assertEquals("", input.getText().toString());
    }

    @Test
    public void theSubjectsTabListsTheRegisteredSubjectsAndDeletesAfterConfirmation() {
        RegistroFragment fragment = openAndLoad();
        MateriasFragment materias = page(fragment, 2, MateriasFragment.class);
        RecyclerView list = materias.recyclerView;
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, materias.stateLayout.getVisibility());
        assertEquals(4, list.getAdapter().getItemCount());
        // Measuring and laying out the list by hand makes the RecyclerView create its row views;
        // without this, findViewByPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // The second row is used, and its NRC is read before deleting so the test can check that
        // this subject is gone.
        View row = list.getLayoutManager().findViewByPosition(1);
        String nrc = ((TextView) row.findViewById(R.id.nrc_value)).getText().toString();

        row.findViewById(R.id.button).performClick();
        confirm();
        // The delete ends asynchronously and brings the count from 4 to 3.
        StandIn.await(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(fragment.registroViewModel.materias.getValue().stream().noneMatch(m -> m.nrc.equals(nrc)));
    }

    @Test
    public void registeringTheFormsSubjectsAddsThemEvenAfterTheSessionExpired() {
        RegistroFragment fragment = openAndLoad();
        FormaFragment form = form(fragment);
        form.inputFields.get(0).setText("41530");
        // The university drops every session.
        app.server.setSessionsExpired(true);
        // The toast asserted below shows that the submit passed through session recovery after
        // this toggle.
        app.server.setSessionsExpired(false);

        form.requireView().findViewById(R.id.form_submit).performClick();
        // Four subjects plus the one submitted from the form makes 5.
        StandIn.await(() -> fragment.registroViewModel.materias.getValue().size() == 5);

        assertEquals(activity.getString(R.string.ts_recovering_session), ShadowToast.getTextOfLatestToast());
        assertTrue(fragment.registroViewModel.materias.getValue().stream().anyMatch(m -> m.nrc.equals("41530") && m.active));
    }

    @Test
    public void theWebRegistrationLoadsThePageWithTheFormsSubjects() {
        RegistroFragment fragment = openAndLoad();
        FormaFragment form = form(fragment);
        form.inputFields.get(0).setText("41530");

        shadowOf(activity).clickMenuItem(R.id.web_view);
        ShadowLooper.idleMainLooper();
        SfpregwFragment web = (SfpregwFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ShadowWebView shadow = shadowOf(web.webView);

        assertEquals("http://siiauescolar.ixtavel.udg.mx/wus/", shadow.getLastLoadDataWithBaseURL().baseUrl);
        // The frame's query carries the student's pidm and a majr value.
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("<frame src=\"/wal/sfpregw.inicio?pidmp=1487203&majrp="));
        Object bridge = shadow.getJavascriptInterface("Udeapp");
        // The bridge registered under the name "Udeapp" hands the form's inputs to the page by
        // index.
        assertEquals("41530", ((app.registro.NrcBridge) bridge).getNrc(0));
        // The shadow WebView never loads pages, so the client's onPageFinished is called by hand;
        // it must inject the view model's script.
        web.webView.getWebViewClient().onPageFinished(web.webView, "http://siiauescolar.ixtavel.udg.mx/wal/sfpregw.inicio");
        assertEquals(web.webViewModel.script, shadow.getLastEvaluatedJavascript());
        assertTrue(web.webViewModel.script.contains("Udeapp"));
        web.requireView().findViewById(R.id.registro_web_refresh).performClick();
        // The refresh button reloads the page exactly once.
        assertEquals(1, shadow.getReloadInvocations());

        web.requireView().findViewById(R.id.registro_web_registrar).performClick();
        ShadowLooper.idleMainLooper();
        // The registrar button goes back to the registration screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RegistroFragment);
    }

    @Test
    public void offlineTheWebRegistrationShowsTheOfflinePanel() {
        RegistroFragment fragment = openAndLoad();
        // The network is marked down before the web screen opens, so it starts offline.
        fragment.mainViewModel.networkAvailable.setValue(false);

        shadowOf(activity).clickMenuItem(R.id.web_view);
        ShadowLooper.idleMainLooper();
        SfpregwFragment web = (SfpregwFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        assertEquals(View.VISIBLE, web.stateLayout.getVisibility());
        assertEquals(activity.getString(R.string.web_mode_offline_headline), web.stateHeadline.getText().toString());
        assertTrue(shows(R.string.sb_disconnected));
        // No page was loaded while offline.
        assertEquals(null, shadowOf(web.webView).getLastLoadDataWithBaseURL());
    }
}
