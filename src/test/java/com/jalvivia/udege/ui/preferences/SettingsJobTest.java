/*
 * Drives the settings screens under Robolectric, starting from a student written straight into the
 * users database. setUp inserts the student row and two career rows, stores that row's id as the
 * current user and reruns the app's onCreate. Each test then launches MainActivity and opens
 * settings from the drawer. The helpers chain together: openSettings returns the activity,
 * settings finds the fragment in content_frame, screen finds that fragment's child tagged
 * ScreenFragment, and tap clicks a preference on that child. Checks read back the per-user
 * SharedPreferences file, the AppState singleton and the views, so each step that posts work is
 * followed by idling the main looper.
 */
package com.jalvivia.udege.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreference;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalvivia.udege.AppRun;
import com.jalvivia.udege.Launcher;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.MainScreens;
import com.jalvivia.udege.data.Core;
import com.jalvivia.udege.ui.horario.WeekFragment;
import com.jalvivia.udege.ui.logon.LogonActivity;
import com.jalvivia.udege.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.database.UsersTable;
import app.schedule.events.TimeAdapter;
import app.session.AppState;
import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import sgp.StandIn;

/**
 * The settings screens, opened from the drawer of the main screen of a stored, signed-in student.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    /**
     * The Robolectric application cast to Core, so setUp can rerun its onCreate once the database
     * rows and the current-user key exist.
     */
    private final Core core = (Core) RuntimeEnvironment.getApplication();
    @Rule
    public final AppRun app = new AppRun();
    /**
     * Row id from the Usuarios insert; it names the per-user preferences file and the picture
     * folder, and the removal test looks for it in the table.
     */
    private long userId;

    @Before
    public void setUp() throws Exception {
        var db = new UsersTable(core).getDatabase();
        ContentValues user = new ContentValues();
        user.put("codigo", "218345671");
        user.put("nip", "Sol2718");
        user.put("pidm", "1487203");
        user.put("nombre", "Diego Martinez");
        user.put("foto", "");
        user.put("tipo", 1);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, in which case every
        // later lookup by userId would miss.
        userId = db.insert("Usuarios", null, user);
        // The careers are inserted in order, INCO then LIFI, and the account test depends on that
        // order: with no stored choice the last one (index 1) is shown, and choosing "0" selects
        // INCO.
        for (String[] career : new String[][]{{"INCO", "Ingenieria En Computacion"}, {"LIFI", "Licenciatura En Fisica"}}) {
            ContentValues row = new ContentValues();
            row.put("user_id", userId);
            row.put("majr", career[0]);
            row.put("carrera", career[1]);
            row.put("situacion", "Activo");
            row.put("sistema", 1);
            row.put("centro", "CUCEI");
            db.insert("Carreras", null, row);
        }
        // Written to the default preferences file (package name plus "_preferences") with commit
        // rather than apply, so the write has finished before onCreate reads the current user.
        core.getSharedPreferences(core.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putLong(core.getString(R.string.app_pref_current_user_k), userId).commit();
        // Rerun after the rows and the key are in place so the app loads this student instead of
        // starting signed out.
        core.onCreate();
        // Signed in, as a fresh sign-in leaves the account.
        AppState.instance.session.loginStatus = 1;
    }

    private SharedPreferences userPrefs() {
        // Per-user settings live in a file named from the row id, e.g. id 1 gives "user_1"; the
        // tests check stored values here and not in the default file.
        return core.getSharedPreferences("user_" + userId, Context.MODE_PRIVATE);
    }

    /** Launches the app and picks the drawer's settings item. */
    private static MainActivity openSettings() {
        MainActivity activity = (MainActivity) Launcher.launch();
        // Calls the activity's navigation handler directly, without opening the drawer view.
        activity.onNavigationItemSelected(activity.navMenu.findItem(R.id.nav_settings));
        // The fragment transaction is only posted, so the looper must run before
        // settings(activity) can find the new fragment.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static SettingsFragment settings(MainActivity activity) {
        // Casts whatever sits in content_frame, so this throws ClassCastException when another
        // screen is shown.
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static PreferenceFragmentCompat screen(MainActivity activity) {
        // Nested screens replace one another in the child manager under a single tag, so this
        // returns whichever screen is on top, or null before any is added.
        return (PreferenceFragmentCompat) settings(activity).getChildFragmentManager().findFragmentByTag("ScreenFragment");
    }

    /** Taps the entry of the screen shown that has this key. */
    private static void tap(MainActivity activity, int key) {
        // findPreference returns null when the key is not on the shown screen, and the click below
        // then fails with a NullPointerException.
        Preference preference = screen(activity).findPreference(activity.getString(key));
        preference.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String toolbarTitle(MainActivity activity) {
        // The title is read from the settings fragment's own toolbar, not from the activity's;
        // String.valueOf turns a null title into "null".
        return String.valueOf(((MaterialToolbar) settings(activity).requireView().findViewById(R.id.fragment_toolbar)).getTitle());
    }

    @Test
    public void settingsOpenTheirScreensInsideAndBackPopsThemOneAtATime() {
        MainActivity activity = openSettings();

        assertTrue(screen(activity) instanceof MainScreen);
        assertEquals("Configuración", toolbarTitle(activity));

        tap(activity, R.string.pref_account_screen_k);
        assertTrue(screen(activity) instanceof AccountScreen);
        assertEquals("Cuenta", toolbarTitle(activity));

        // The first back press pops only the nested screen off the child back stack, leaving
        // settings open.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(activity) instanceof MainScreen);
        assertEquals("Configuración", toolbarTitle(activity));

        // The second back press leaves settings altogether and returns to the week grid behind it.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof WeekFragment);
    }

    @Test
    public void aNestedScreenSurvivesARotationAndAReturn() {
        // The controller is kept so the activity can be recreated later, the way a rotation
        // rebuilds it.
        ActivityController<MainActivity> controller = Launcher.controller(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        MainActivity activity = controller.get();
        activity.onNavigationItemSelected(activity.navMenu.findItem(R.id.nav_settings));
        ShadowLooper.idleMainLooper();
        tap(activity, R.string.pref_theme_screen_k);

        // recreate builds a new activity instance, so the reference must be taken again from the
        // controller; the old one is destroyed.
        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(activity) instanceof ThemeScreen);
        // Exactly one child fragment proves the restored screen was not stacked again on top of
        // itself.
        assertEquals(1, settings(activity).getChildFragmentManager().getFragments().size());

        // Away to another screen and back to the settings.
        activity.onNavigationItemSelected(activity.navMenu.findItem(R.id.nav_datos));
        ShadowLooper.idleMainLooper();
        // Back from the other screen brings settings back from the back stack, and it must reopen
        // on the nested screen.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(activity) instanceof ThemeScreen);
        assertEquals(1, settings(activity).getChildFragmentManager().getFragments().size());
    }

    @Test
    public void theAccountScreenShowsTheConnectionAndSwitchesTheCareer() {
        // Online, the week grid has asked for the shown career's schedule (the student has none in it).
        MainActivity activity = (MainActivity) Launcher.launch();
        MainScreens.network(activity, true);
        WeekFragment first = (WeekFragment) MainScreens.shown(activity);
        // Waits for the week grid's first refresh to end so that its request cannot overlap the
        // career switch made below.
        StandIn.await(() -> Boolean.FALSE.equals(first.viewModel.refreshing.getValue()));
        activity.onNavigationItemSelected(activity.navMenu.findItem(R.id.nav_settings));
        ShadowLooper.idleMainLooper();
        tap(activity, R.string.pref_account_screen_k);
        AccountScreen account = (AccountScreen) screen(activity);

        Preference status = account.findPreference(activity.getString(R.string.pref_connection_status_k));
        // The summary is built from the codigo inserted in setUp.
        assertEquals("Conectado como 218345671", String.valueOf(status.getSummary()));

        // With no stored choice the last career is shown; the student picks the first one in the list.
        ListPreference majr = account.findPreference(activity.getString(R.string.pref_majr_k));
        TextView headerCareer = activity.headerView.findViewById(R.id.header_carrera);
        // The summary joins majr and carrera with a hyphen, while the drawer header shows only
        // carrera.
        assertEquals("LIFI-Licenciatura En Fisica", String.valueOf(majr.getSummary()));
        assertEquals("Licenciatura En Fisica", headerCareer.getText().toString());
        choose(majr, "0");
        // AppState keeps the chosen index as an int, while the preference stores it as the string
        // "0".
        assertEquals(0, AppState.instance.majr);
        assertEquals("0", userPrefs().getString(activity.getString(R.string.pref_majr_k), null));
        assertEquals("Ingenieria En Computacion", headerCareer.getText().toString());

        SwitchPreference allowRemove = account.findPreference(activity.getString(R.string.pref_allow_remove_k));
        assertEquals(activity.getString(R.string.pref_allow_remove_s_enabled), String.valueOf(allowRemove.getSummary()));
        // performClick on a SwitchPreference flips it, persists the new value and runs its
        // listener, which rewrites the summary.
        allowRemove.performClick();
        assertEquals(activity.getString(R.string.pref_allow_remove_s_disabled), String.valueOf(allowRemove.getSummary()));
        // The default passed is true, so reading false proves the value was written.
        assertFalse(userPrefs().getBoolean(activity.getString(R.string.pref_allow_remove_k), true));

        // Back on the week grid, the schedule shown is the chosen career's.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        WeekFragment week = (WeekFragment) MainScreens.shown(activity);
        // Waits until the first slot column has child views, which happens only once the chosen
        // career's schedule has been loaded into the grid.
        StandIn.await(() -> week.slotCells.get(0).getChildCount() > 0);
        assertEquals("Horario 2023-B", week.mainViewModel.title.getValue());
    }

    @Test
    public void removingTheAccountErasesItAndReturnsToTheLogonScreens() {
        MainActivity activity = openSettings();
        tap(activity, R.string.pref_account_screen_k);

        tap(activity, R.string.pref_remove_account_k);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the removal; the erasing then runs asynchronously.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns the same one.
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(LogonActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A count of 0 shows the row was deleted; try-with-resources closes the cursor even if the
        // assertion fails.
        try (Cursor users = new UsersTable(core).getDatabase().rawQuery("SELECT COUNT(*) FROM Usuarios WHERE id = ?",
                new String[]{String.valueOf(userId)})) {
            users.moveToFirst();
            assertEquals(0, users.getInt(0));
        }
    }

    @Test
    public void thePictureButtonOpensThePickerOrGivesTheAccountPhotoBack() throws Exception {
        MainActivity activity = openSettings();
        tap(activity, R.string.pref_account_screen_k);
        AccountScreen account = (AccountScreen) screen(activity);

        // No picture of the student's own yet: the button opens the picker, saving under the account's folder.
        account.getListView().findViewById(R.id.picture_preference_fab).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        File folder = new File(core.getFilesDir(), "user_" + userId + "/custom_picture");
        // The folder is passed to the picker library through this extra, so it must be inside the
        // account's own files directory.
        assertEquals(folder.getAbsolutePath(), picker.getStringExtra("extra.save_directory"));

        // The picker hands back a picture (the main screen keeps it).
        folder.mkdirs();
        File picture = new File(folder, "picked.png");
        assertTrue(picture.createNewFile());
        // Delivers the picker's result to the activity as if the picker had returned, with a file
        // URI pointing at the picture created above.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();

        // Now the button offers the account photo back.
        account.getListView().findViewById(R.id.picture_preference_fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first list item restores the account photo.
        shadowOf(dialog.getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        // An empty string is how both AppState and storage mark "no custom picture".
        assertEquals("", AppState.instance.customPicture);
        assertEquals("", userPrefs().getString(activity.getString(R.string.pref_custom_picture_k), null));
        // The file is deleted asynchronously, so the test waits for it rather than checking at
        // once.
        StandIn.await(() -> !picture.exists());
    }

    @Test
    public void theThemeColourShowsTheAppAgainInItAndNightModeAppliesAtOnce() {
        MainActivity activity = openSettings();
        tap(activity, R.string.pref_theme_screen_k);
        ListPreference colour = screen(activity).findPreference(activity.getString(R.string.pref_theme_color_k));

        // The colour's change listener saves the value and restarts the activity, which is why the
        // old one is finishing.
        choose(colour, "red");
        assertEquals("red", userPrefs().getString(activity.getString(R.string.pref_theme_color_k), null));
        assertTrue(activity.isFinishing());
        // The intent for the restart; launching it yields the new activity, which is created in
        // the chosen theme.
        Intent again = shadowOf(activity).getNextStartedActivity();
        MainActivity shown = (MainActivity) Launcher.start(again);
        // The stored value "red" has to resolve to the Color_Rojo_Compat style.
        assertEquals(R.style.Color_Rojo_Compat, shown.getThemeResId());

        shown.onNavigationItemSelected(shown.navMenu.findItem(R.id.nav_settings));
        ShadowLooper.idleMainLooper();
        tap(shown, R.string.pref_theme_screen_k);
        ListPreference night = screen(shown).findPreference(shown.getString(R.string.pref_dark_mode_k));
        // Unlike the colour, night mode is applied without a restart: the stored "2" sets
        // AppCompatDelegate's default to MODE_NIGHT_YES.
        choose(night, "2");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("2", userPrefs().getString(shown.getString(R.string.pref_dark_mode_k), null));
    }

    @Test
    public void scheduleSettingsAreStoredAndTheWeekGridReadsThem() {
        MainActivity activity = openSettings();
        tap(activity, R.string.pref_horario_screen_k);
        PreferenceFragmentCompat horario = screen(activity);

        SwitchPreference timeFormat = horario.findPreference(activity.getString(R.string.pref_time_format_k));
        // The title is checked before the click; the switch starts off, since the click below
        // makes it store true.
        assertEquals("Formato de 12 horas", String.valueOf(timeFormat.getTitle()));
        timeFormat.performClick();
        choose(horario.findPreference(activity.getString(R.string.pref_title_color_mode_k)), "1");
        ((SwitchPreference) horario.findPreference(activity.getString(R.string.pref_time_indicator_k))).performClick();
        ((SwitchPreference) horario.findPreference(activity.getString(R.string.pref_title_marquee_k))).performClick();

        SharedPreferences stored = userPrefs();
        // Each default passed is the opposite of the value expected, so every assertion proves a
        // real write.
        assertTrue(stored.getBoolean(activity.getString(R.string.pref_time_format_k), false));
        assertEquals("1", stored.getString(activity.getString(R.string.pref_title_color_mode_k), null));
        assertFalse(stored.getBoolean(activity.getString(R.string.pref_time_indicator_k), true));
        assertFalse(stored.getBoolean(activity.getString(R.string.pref_title_marquee_k), true));
        // AppState mirrors the stored values at once, without a reload.
        assertEquals(1, AppState.instance.titleColorMode);
        assertFalse(AppState.instance.timeIndicator);
        assertFalse(AppState.instance.titleMarquee);

        // Back to the week grid, its hours follow the format chosen.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        WeekFragment week = (WeekFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The first hour label reads "7 AM" only when the grid, rebuilt after going back, applies
        // the 12-hour format.
        assertEquals("7 AM", ((TimeAdapter) week.timeList.getAdapter()).hours.get(0));
    }

    @Test
    public void privacyStoresTheAnalyticsChoiceAndOpensThePolicy() {
        MainActivity activity = openSettings();
        tap(activity, R.string.pref_privacy_screen_k);
        PreferenceFragmentCompat privacy = screen(activity);

        SwitchPreference analytics = privacy.findPreference(activity.getString(R.string.pref_allow_analytics_k));
        assertEquals(activity.getString(R.string.pref_allow_analytics_s_enabled), String.valueOf(analytics.getSummary()));
        analytics.performClick();
        assertEquals(activity.getString(R.string.pref_allow_analytics_s_disabled), String.valueOf(analytics.getSummary()));
        // AppState changes at once; reloading the settings from storage then proves the choice was
        // persisted and not only kept in memory.
        assertFalse(AppState.instance.analyticsAllowed);
        AppState.loadSettings(AppState.instance.session, core);
        assertFalse(AppState.instance.analyticsAllowed);

        tap(activity, R.string.pref_privacy_policy_k);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The policy opens as an ACTION_VIEW intent whose data is the URL from resources.
        assertEquals(activity.getString(R.string.privacy_policy_url), page.getDataString());

        // With no browser the failure is logged and the screen stays.
        shadowOf(core).checkActivities(true);
        tap(activity, R.string.pref_privacy_policy_k);
        // Nothing is recorded as started, and the privacy screen stays on top.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(screen(activity) instanceof PrivacyScreen);
    }

    /** Picks a value in a list preference's dialog, as the dialog does. */
    private static void choose(ListPreference list, String value) {
        // callChangeListener returns false when the listener rejects the value; setValue is
        // skipped in that case, as the dialog does, and idling then runs whatever the listener
        // posted.
        if (list.callChangeListener(value)) list.setValue(value);
        ShadowLooper.idleMainLooper();
    }
}
