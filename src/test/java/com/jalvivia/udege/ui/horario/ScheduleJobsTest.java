/*
 * Robolectric tests of the week schedule, each run against a fresh UniversityServer on port 80.
 * The server is fed the sample students with their 2023-B dates rewritten around today. Before
 * each test the database singleton is cleared and the server started; start() then stores a
 * student, launches the app as a launcher would and reports the network, so the first fetch runs.
 * Helpers wait for drawn cards, count rows through UsersTable's database and fire the connectivity
 * callbacks directly. The tests cover refresh, the offline and pending surveys cases, session
 * recovery, cycle and period switching, the saved page, the subject detail with professor contact,
 * and recolouring. Launcher.closeAll and server.stop in tearDown keep one test's activities and
 * port from reaching the next.
 */
package com.jalvivia.udege.ui.horario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvivia.udege.Launcher;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.MainScreens;
import com.jalvivia.udege.data.Core;
import com.jalvivia.udege.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.jalvivia.udege.ui.webview.WebFragment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.files.CacheFiles;
import app.session.AppState;
import app.session.CoursePalette;
import app.database.DatabaseHelper;
import app.database.UsersTable;
import sgp.StandIn;
import stubs.server.UniversityServer;

/** The week schedule of a stored, signed-in student (218345671, INCO), its cycles, periods, detail and colours. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {
    /**
     * The Robolectric application cast to Core; the tests use it for per-user preferences, a
     * second onCreate call and the UsersTable database.
     */
    private final Core core = (Core) RuntimeEnvironment.getApplication();
    private UniversityServer server;

    @Before
    public void setUp() throws Exception {
        // Nulls the static DatabaseHelper instance so the database object of an earlier test is
        // not carried into this one.
        DatabaseHelper.instance = null;
        StandIn.start().stop();
        // The sample students, with the 2023-B classes moved around today, so this week is within its periods.
        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        LocalDate today = LocalDate.now();
        // Each original date is replaced by one relative to today, in the same dd-MM-yyyy form:
        // the two starts lie 60 and 55 days back and the two ends 55 and 60 days ahead. For
        // example, with today on 15-06-2025 the first start becomes 16-04-2025 and the first end
        // 09-08-2025. The 5-day gaps produce the separate periods checked in the period test.
        String data = Files.readString(Paths.get("stubs/server/sample-students.txt"))
                .replace("14-08-2023", today.minusDays(60).format(format))
                .replace("19-08-2023", today.minusDays(55).format(format))
                .replace("02-12-2023", today.plusDays(55).format(format))
                .replace("09-12-2023", today.plusDays(60).format(format));
        // The rewritten text is passed as a stream, so the server reads the shifted dates rather
        // than the file on disk.
        server = UniversityServer.start(80, new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)),
                Path.of("stubs/server"));
    }

    @After
    public void tearDown() {
        Launcher.closeAll();
        server.stop();
    }

    /** The stored student's app started as a launcher does, then the device reports its network. */
    private WeekFragment start() {
        MainScreens.storeStudent();
        // Stores the activity in the field read by network, shown and the tests' assertions.
        activity = (MainActivity) Launcher.launch();
        MainScreens.network(activity, true);
        // The cast assumes the week fragment is the first screen placed in the content frame after
        // launch.
        return (WeekFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Set by start or by a test that launches the app itself; it stays null until one of them
     * runs.
     */
    private MainActivity activity;

    /**
     * Sums the children of all day cells; this is zero until the week has been drawn.
     */
    private static int cards(WeekFragment week) {
        int n = 0;
        for (ViewGroup cell : week.slotCells) n += cell.getChildCount();
        return n;
    }

    /**
     * Reads the text of the card's child at that position; in the assertions, child 0 is the
     * course title and children 1 and 2 are the two location parts.
     */
    private static String text(View card, int child) {
        return ((TextView) ((ViewGroup) card).getChildAt(child)).getText().toString();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private WeekFragment startDrawn() {
        WeekFragment week = start();
        // Also waiting for refreshing to be FALSE means the later steps start with no fetch still
        // running.
        StandIn.await(() -> cards(week) > 0 && Boolean.FALSE.equals(week.viewModel.refreshing.getValue()));
        return week;
    }

    private void network(boolean available) {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Calls every registered callback with onAvailable or onLost for the active network. It
        // then idles the main looper so the screen's posted reactions run before the test goes on.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if (available) callback.onAvailable(connectivity.getActiveNetwork());
            else callback.onLost(connectivity.getActiveNetwork());
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs a one-row query and returns its first column as an int, closing the cursor itself. For
     * SELECT color it returns the stored palette index. If the query returned no rows, moveToFirst
     * would be false and getInt would throw.
     */
    private int count(String sql, String... args) {
        Cursor cursor = new UsersTable(core).getDatabase().rawQuery(sql, args);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    @Test
    public void theFirstConnectionFetchesStoresAndDrawsTheWeek() {
        WeekFragment week = startDrawn();

        // Mon..Sat: this week's dates, today's mark.
        Calendar now = Calendar.getInstance();
        assertEquals(6, week.dayDates.size());
        assertEquals(week.viewModel.dayLabels.get(0), week.dayDates.get(0).getText().toString());
        // DAY_OF_WEEK is 1 for Sunday and 2 for Monday, so Monday maps to index 0 and Saturday to
        // 5. On Sunday the result is -1 and no mark is checked.
        int today = now.get(Calendar.DAY_OF_WEEK) - 2;
        if (today >= 0) assertEquals(View.VISIBLE, week.dayIndicators.get(today).getVisibility());
        // Monday: Programacion 07-09 (DUCT1 A005) and Ecuaciones diferenciales 13-15.
        ViewGroup monday = week.slotCells.get(0);
        assertEquals(2, monday.getChildCount());
        assertEquals("Programacion", text(monday.getChildAt(0), 0));
        assertEquals("DUCT1", text(monday.getChildAt(0), 1));
        assertEquals("A005", text(monday.getChildAt(0), 2));
        // The first schedule entry is the Monday class shown in the first card, so the card's
        // background must carry that entry's colour.
        assertEquals(week.viewModel.scheduleEntries.get(0).getColor(activity),
                ((GradientDrawable) monday.getChildAt(0).getBackground()).getColor().getDefaultColor());
        // Hours 7..15 listed, the indicator at the current time.
        assertEquals(9, week.timeList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, week.timeIndicator.getVisibility());
        // Minutes since 07:00; for example, 10:30 gives 3 * 60 + 30 = 210, which dpToPx turns into
        // the expected offset.
        int minutes = (now.get(Calendar.HOUR_OF_DAY) - 7) * 60 + now.get(Calendar.MINUTE);
        float y = week.timeIndicator.getTranslationY();
        // (set when the screen resumed, a minute ago at most)
        assertTrue(y == week.viewModel.dpToPx(minutes) || y == week.viewModel.dpToPx(minutes - 1));
        assertEquals("Horario 2023-B", week.mainViewModel.title.getValue());
        assertTrue(week.mainViewModel.subtitle.getValue(), week.mainViewModel.subtitle.getValue().startsWith("últ. act. hoy"));
    }

    @Test
    public void theTitleColourSettingColoursTheCourseTitles() {
        // The student chose always light titles: the light course colours get light titles too.
        long id = MainScreens.storeStudent();
        // Preferences are stored per user id, and commit writes them synchronously. core.onCreate
        // then runs again after the write and before the launch.
        core.getSharedPreferences("user_" + id, Context.MODE_PRIVATE).edit()
                .putString(core.getString(R.string.pref_title_color_mode_k), "1").commit();
        core.onCreate();
        activity = (MainActivity) Launcher.launch();
        MainScreens.network(activity, true);
        WeekFragment week = (WeekFragment) shown();
        StandIn.await(() -> cards(week) > 0);
        TextView title = (TextView) ((ViewGroup) week.slotCells.get(0).getChildAt(0)).getChildAt(0);
        assertEquals(CoursePalette.lightText, title.getCurrentTextColor());
    }

    @Test
    public void refreshFetchesAgainStoresAndRedrawsTheWeek() {
        WeekFragment week = startDrawn();
        // Kept to show that the refresh draws new card views rather than reusing this one.
        View before = week.slotCells.get(0).getChildAt(0);

        shadowOf(activity).clickMenuItem(R.id.refresh);
        // The flag is already TRUE right after the click, before the fetch ends.
        assertEquals(Boolean.TRUE, week.viewModel.refreshing.getValue());
        StandIn.await(() -> Boolean.FALSE.equals(week.viewModel.refreshing.getValue()));
        ShadowLooper.idleMainLooper();

        assertTrue(week.slotCells.get(0).getChildAt(0) != before);
        assertEquals("Programacion", text(week.slotCells.get(0).getChildAt(0), 0));
        // The subjects are stored after the redraw, so the count is first awaited above zero and
        // then expected to reach all five.
        StandIn.await(() -> count("SELECT COUNT(*) FROM Materias WHERE ciclo = ?", "2023-B") > 0);
        assertEquals(5, count("SELECT COUNT(*) FROM Materias WHERE ciclo = ?", "2023-B"));
    }

    @Test
    public void refreshOfflineWithSurveysPendingAndAfterAnExpiredSession() {
        WeekFragment week = startDrawn();

        // Offline: the snackbar, nothing fetched.
        network(false);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        ShadowLooper.idleMainLooper();
        // With the network lost, the click never starts a fetch: refreshing stays FALSE and only
        // the snackbar reports it.
        assertEquals(Boolean.FALSE, week.viewModel.refreshing.getValue());
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.sb_disconnected), snackbar.getText().toString());
        // Restored before the next step so the surveys case reaches the server.
        network(true);

        // Surveys pending: the state panel says so.
        server.setSurveysPending(true);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        StandIn.await(() -> Boolean.FALSE.equals(week.viewModel.refreshing.getValue()));
        assertEquals(View.VISIBLE, week.stateContainer.getVisibility());
        assertEquals(activity.getString(R.string.state_pending_surveys), week.stateHeadline.getText().toString());
        // Cleared so the next refresh is answered normally again.
        server.setSurveysPending(false);

        // Expired session: it signs in again and fetches again.
        server.setSessionsExpired(true);
        server.setSessionsExpired(false);
        // The current first card, compared below to see that the fetch after the toast redrew the
        // day.
        View before = week.slotCells.get(0).getChildAt(0);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        StandIn.await(() -> week.slotCells.get(0).getChildCount() > 0 && week.slotCells.get(0).getChildAt(0) != before
                && Boolean.FALSE.equals(week.viewModel.refreshing.getValue()));
        assertEquals(activity.getString(R.string.ts_recovering_session), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withSurveysPendingAtTheFirstConnectionRefreshFetchesTheWeekOnceTheyAreAnswered() {
        // Set before start, so the very first fetch already meets the pending surveys and no cards
        // are drawn.
        server.setSurveysPending(true);
        WeekFragment week = start();
        StandIn.await(() -> week.stateContainer.getVisibility() == View.VISIBLE
                && Boolean.FALSE.equals(week.viewModel.refreshing.getValue()));
        server.setSurveysPending(false);

        shadowOf(activity).clickMenuItem(R.id.refresh);
        StandIn.await(() -> cards(week) > 0 && Boolean.FALSE.equals(week.viewModel.refreshing.getValue()));
        // Once the week is drawn the panel is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, week.stateContainer.getVisibility());
    }

    @Test
    public void anotherCycleIsFetchedThenShownFromTheDatabase() {
        WeekFragment week = startDrawn();

        shadowOf(activity).clickMenuItem(R.id.cambiar_ciclo);
        // In the cycle list, item 1 is 2023-A; item 0, used later, is 2023-B.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals("2023-A", list.getAdapter().getItem(1));
        list.performItemClick(list.getChildAt(1), 1, 1);
        StandIn.await(() -> "Horario 2023-A".equals(week.mainViewModel.title.getValue())
                && Boolean.FALSE.equals(week.viewModel.refreshing.getValue()));
        ShadowLooper.idleMainLooper();
        ViewGroup monday = week.slotCells.get(0);
        // The 2023-A Monday has two classes, in the order checked below.
        assertEquals(2, monday.getChildCount());
        assertEquals("Matematicas Discretas", text(monday.getChildAt(0), 0));
        assertEquals("Fundamentos de Programacion", text(monday.getChildAt(1), 0));

        // Offline, 2023-B comes back from udb.
        StandIn.await(() -> count("SELECT COUNT(*) FROM Materias WHERE ciclo = ?", "2023-A") == 3);
        network(false);
        shadowOf(activity).clickMenuItem(R.id.cambiar_ciclo);
        list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 0 is 2023-B; with the network off it must come from the stored rows, which
        // still give four periods and the same-day update subtitle.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Horario 2023-B", week.mainViewModel.title.getValue());
        assertTrue(week.mainViewModel.subtitle.getValue().startsWith("últ. act. hoy"));
        assertEquals(4, week.viewModel.periodLabels.length);
        assertEquals("Programacion", text(week.slotCells.get(0).getChildAt(0), 0));
    }

    @Test
    public void thePeriodDropDownSwitchesPeriods() {
        WeekFragment week = startDrawn();

        assertEquals(View.VISIBLE, week.layout.getVisibility());
        String[] labels = week.viewModel.periodLabels;
        assertEquals("Esta semana", week.periodoAutoComplete.getText().toString());
        // This week, then the spans the classes' dates make (Taller de redes starts 5 days later and ends 5 earlier).
        assertEquals(4, labels.length);
        assertEquals(labels.length, week.periodoAutoComplete.getAdapter().getCount());
        // Saturday's Taller de redes runs in the second period only.
        week.periodoAutoComplete.getOnItemClickListener().onItemClick(null, null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("-", week.dayDates.get(0).getText().toString());
        assertEquals(0, week.slotCells.get(5).getChildCount());
        week.periodoAutoComplete.getOnItemClickListener().onItemClick(null, null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(1, week.slotCells.get(5).getChildCount());
    }

    @Test
    public void theSavedPageOpensInTheWebView() {
        WeekFragment week = startDrawn();
        // The saved 2023-B page is looked up under the current session's user id.
        File page = CacheFiles.userFile(core, AppState.instance.session.id, "horario_202320");
        StandIn.await(page::exists);

        shadowOf(activity).clickMenuItem(R.id.web_view);
        ShadowLooper.idleMainLooper();
        WebFragment web = (WebFragment) shown();
        StandIn.await(() -> shadowOf(web.webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web.webView).getLastLoadDataWithBaseURL().data.contains("PROGRAMACION"));
    }

    @Test
    public void tappingAClassOpensItsSubjectWithPeriodsAndProfessors() {
        WeekFragment week = startDrawn();
        // The clickable card is child 0 of the slot view, not the slot view itself.
        View card = ((ViewGroup) week.slotCells.get(0).getChildAt(0)).getChildAt(0);
        // Read before the click, so the detail screen's app bar can be compared with the grid
        // colour.
        int colour = week.viewModel.scheduleEntries.get(0).getColor(activity);

        card.performClick();
        ShadowLooper.idleMainLooper();
        MateriaFragment materia = (MateriaFragment) shown();
        StandIn.await(() -> materia.horariosLayout.getChildCount() > 0 && materia.profesoresLayout.getChildCount() > 0);
        View root = materia.requireView();
        assertEquals("Programacion", ((TextView) root.findViewById(R.id.fragment_title)).getText().toString());
        assertEquals("40211", ((TextView) root.findViewById(R.id.materia_nrc)).getText().toString());
        assertEquals(colour, ((ColorDrawable) root.findViewById(R.id.fragment_appBarLayout).getBackground()).getColor());
        assertEquals(1, materia.horariosLayout.getChildCount());
        assertEquals(1, materia.profesoresLayout.getChildCount());
        View professor = materia.profesoresLayout.getChildAt(0);
        assertEquals("Ramirez Soto Jorge", ((TextView) professor.findViewById(R.id.profesor_nombre)).getText().toString());
        // Sending is disabled while the professor has no stored mail.
        assertTrue(!professor.findViewById(R.id.profesor_send).isEnabled());

        // The professor's mail and phone are kept, then mail and chat open with them.
        professor.findViewById(R.id.profesor_edit).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's fields are found by walking its views; fields[0] takes the mail and
        // fields[1] the phone.
        EditText[] fields = editTexts((ViewGroup) edit.getWindow().getDecorView());
        fields[0].setText("jorge.ramirez@academicos.udg.mx");
        fields[1].setText("33 1234 5678");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row is rebuilt after saving, so the wait reads the send button from the current
        // child rather than the old row.
        StandIn.await(() -> materia.profesoresLayout.getChildCount() == 1
                && materia.profesoresLayout.getChildAt(0).findViewById(R.id.profesor_send).isEnabled());
        View row = materia.profesoresLayout.getChildAt(0);
        assertEquals("jorge.ramirez@academicos.udg.mx", ((TextView) row.findViewById(R.id.profesor_email)).getText().toString());
        row.findViewById(R.id.profesor_send).performClick();
        assertEquals("mailto:jorge.ramirez@academicos.udg.mx", shadowOf(activity).getNextStartedActivity().getData().toString());
        row.findViewById(R.id.profesor_wa).performClick();
        // The spaces typed into the phone are dropped in the chat address.
        assertEquals("https://wa.me/3312345678", shadowOf(activity).getNextStartedActivity().getData().toString());

        // The back button returns to the week grid.
        root.findViewById(R.id.fragment_navigate_back).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof WeekFragment);
    }

    /**
     * Collects every EditText under the group in depth-first order, so the array follows the order
     * of the views in the dialog.
     */
    private static EditText[] editTexts(ViewGroup group) {
        java.util.List<EditText> found = new java.util.ArrayList<>();
        collect(group, found);
        return found.toArray(new EditText[0]);
    }

    /**
     * An EditText is added without visiting its children; any other ViewGroup is searched child by
     * child.
     */
    private static void collect(View view, java.util.List<EditText> found) {
        if (view instanceof EditText) found.add((EditText) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
    }

    @Test
    public void aLongPressRecoloursTheCourseInTheGridAndItsDetail() {
        WeekFragment week = startDrawn();
        View card = ((ViewGroup) week.slotCells.get(0).getChildAt(0)).getChildAt(0);
        int before = week.viewModel.scheduleEntries.get(0).getColor(activity);
        // Once the fetched classes are stored (their colours are kept per stored subject).
        StandIn.await(() -> count("SELECT COUNT(*) FROM Custom") == 5);

        // A palette colour other than the course's own (the stored colours are picked at random).
        app.model.Course course = week.viewModel.scheduleEntries.get(0);
        // Adds one to the course's palette index and wraps at 10, so 9 gives 0. The result always
        // differs from palette[0], provided that index lies between 0 and 9.
        int colour = (course.palette[0] + 1) % 10;

        card.performLongClick();
        AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
        // The swatch id is looked up by name at runtime: "color" followed by the chosen index.
        panel.findViewById(activity.getResources().getIdentifier("color" + colour, "id", activity.getPackageName())).performClick();
        panel.findViewById(R.id.colorPanel_aplicar).performClick();
        ShadowLooper.idleMainLooper();

        int after = week.viewModel.scheduleEntries.get(0).getColor(activity);
        assertTrue(after != before);
        View redrawn = week.slotCells.get(0).getChildAt(0);
        assertEquals(after, ((GradientDrawable) redrawn.getBackground()).getColor().getDefaultColor());
        // The stored color column holds the palette index, so it is compared with colour itself,
        // not with the resolved colour value.
        StandIn.await(() -> count("SELECT color FROM Custom WHERE materia_id = ?", String.valueOf(course.materiaId)) == colour);

        ((ViewGroup) redrawn).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        MateriaFragment materia = (MateriaFragment) shown();
        // The detail screen opened from the redrawn card shows the new colour in its app bar as
        // well.
        assertEquals(after, ((ColorDrawable) materia.requireView().findViewById(R.id.fragment_appBarLayout).getBackground()).getColor());
    }
}
